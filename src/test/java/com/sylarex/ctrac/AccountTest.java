package com.sylarex.ctrac;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.sylarex.ctrac.activity.ConsumerActivity;
import com.sylarex.ctrac.activity.ExpensesActivity;
import com.sylarex.ctrac.activity.InterestPointActivity;
import com.sylarex.ctrac.activity.InventoryActivity;
import com.sylarex.ctrac.activity.LoginActivity;
import com.sylarex.ctrac.activity.MainActivity;
import com.sylarex.ctrac.activity.PurchaseOrderActivity;
import com.sylarex.ctrac.activity.SaleAndMerchandisingActivity;
import com.sylarex.ctrac.activity.SaleToolsActivity;
import com.sylarex.ctrac.activity.SettingActivity;
import com.sylarex.ctrac.activity.ShipOrderActivity;
import com.sylarex.ctrac.activity.StoresActivity;
import com.sylarex.ctrac.activity.WorkAtPointsActivity;
import com.sylarex.ctrac.dataset.ProductDataset;
import com.sylarex.ctrac.dataset.SQLiteHandler;
import com.sylarex.ctrac.dataset.StoreDataset;
import com.sylarex.ctrac.dataset.StoreLuckyDrawDataset;
import com.sylarex.ctrac.model.Stores;
import com.sylarex.ctrac.service.NewLocationService;
import com.sylarex.ctrac.service.StoreData2ServerService;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in / log out, the daily download and Reload, the main menu, from the app's start. */
public class AccountTest extends AppFixture {

    @Test
    public void logInStoresTheUserAndLogOutClearsIt() {
        LoginActivity login = fillLogin(USER, PASSWORD);
        waitFor(() -> session.isLoggedIn());
        assertEquals(1, session.getUID());
        assertEquals(server.mainUrl(), session.getMainURL());
        assertEquals("SALE", session.getValue("user_type", ""));
        assertEquals("1", new SQLiteHandler(app).getUserDetails().get("uid"));
        MainActivity main = next(login, MainActivity.class);
        assertEquals("Aung Aung", ((TextView) main.findViewById(R.id.txtUsername)).getText().toString());

        while (shadowOf(main).getNextStoppedService() != null) ; // the stops of the first start's logout
        shadowOf(main).clickMenuItem(R.id.miLogout);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Set<String> stopped = new HashSet<>();
        for (Intent intent; (intent = shadowOf(main).getNextStoppedService()) != null; )
            stopped.add(intent.getComponent().getClassName());
        assertTrue(stopped.contains(NewLocationService.class.getName()));
        assertTrue(stopped.contains(StoreData2ServerService.class.getName()));
        assertFalse(session.isLoggedIn());
        assertTrue(new SQLiteHandler(app).getUserDetails().isEmpty());
        next(main, LoginActivity.class);
        assertTrue(main.isFinishing());
    }

    @Test
    public void refusedOrEmptyCredentialsStayOnTheLoginScreen() {
        LoginActivity login = fillLogin(USER, "wrong");
        waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        assertEquals("Incorrect username or password.", dialogMessage());
        assertFalse(session.isLoggedIn());

        ((EditText) login.findViewById(R.id.edtPassword)).setText("");
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("Please enter user name and password.", dialogMessage());
        assertFalse(session.isLoggedIn());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(new SQLiteHandler(app).getUserDetails().isEmpty());
    }

    @Test
    public void downloadFillsTheDatasetsAndReloadFetchesAgain() {
        MainActivity main = loginAndDownload();
        StoreDataset stores = new StoreDataset(app);
        assertEquals("Golden Star Grocery", stores.getVendorById(10001).getStoreName());
        assertEquals("[10001, 10002, 10003]", ids(stores.getCurrentVisitOutlet()).toString());
        assertEquals("Golden Lager 640ml", new ProductDataset(app).getProductById(101).getName());
        assertEquals(3, new StoreLuckyDrawDataset(app).getLuckyDraws().size());
        assertEquals("0101", session.getWay());
        assertEquals("1", session.getRouteNo());
        assertEquals("[900101,900102,900103]", session.getValue("vendor.dummy", ""));
        assertTrue(session.getValue("store.menus", "").contains("\"CHECK-IN\""));

        stores.clearCurrentVisitOutlet();
        session.setValue("main_menus", "");
        shadowOf(main).clickMenuItem(R.id.miReload);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> stores.getCurrentVisitOutlet().size() == 3 && !session.getValue("main_menus", "").equals(""));
        assertFalse(main.deservingSyncData());

        // A download the server can't answer closes its progress dialogs and leaves the day's data as it was;
        // the next start downloads again.
        session.setStoreDate(new Date(System.currentTimeMillis() - 86400000L));
        session.setMainURL(server.mainUrl() + "missing/");
        shadowOf(main).clickMenuItem(R.id.miReload);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        assertEquals(3, stores.getCurrentVisitOutlet().size());
        assertTrue(main.deservingSyncData());
    }

    @Test
    public void tilesAreTheServersMenuAndOpenTheirScreens() {
        MainActivity main = loginAndDownload();
        assertEquals("0101(1)", ((TextView) main.findViewById(R.id.txtWayName)).getText().toString());
        String[] names = {"Stores", "Consumer Sales", "Expenses", "Purchasing Items", "Van Stock", "Sale Tools", "Settings",
                "Shipping", "Interest Points", "Work at Points", "Sale & Merchandising"};
        Class<?>[] screens = {StoresActivity.class, ConsumerActivity.class, ExpensesActivity.class, PurchaseOrderActivity.class,
                InventoryActivity.class, SaleToolsActivity.class, SettingActivity.class, ShipOrderActivity.class,
                InterestPointActivity.class, WorkAtPointsActivity.class, SaleAndMerchandisingActivity.class};
        RecyclerView tiles = main.findViewById(R.id.recyclerView);
        assertEquals(names.length, tiles.getAdapter().getItemCount());
        for (int i = 0; i < names.length; i++) {
            row(main, R.id.recyclerView, R.id.txtName, names[i]).performClick();
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(names[i], screens[i].getName(), started.getComponent().getClassName());
        }
    }
}
