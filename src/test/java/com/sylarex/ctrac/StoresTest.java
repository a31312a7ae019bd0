package com.sylarex.ctrac;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.TextView;

import com.sylarex.ctrac.activity.ActivationAndNightSamplingActivity;
import com.sylarex.ctrac.activity.LuckyDrawActivity;
import com.sylarex.ctrac.activity.MainActivity;
import com.sylarex.ctrac.activity.MerchandiseActivity;
import com.sylarex.ctrac.activity.OrdersActivity;
import com.sylarex.ctrac.activity.OutletAssetActivity;
import com.sylarex.ctrac.activity.ReturnItemActivity;
import com.sylarex.ctrac.activity.SaleAndMerchandisingActivity;
import com.sylarex.ctrac.activity.SamplingActivity;
import com.sylarex.ctrac.activity.StoreActivity;
import com.sylarex.ctrac.activity.StoreInfoActivity;
import com.sylarex.ctrac.activity.StoreInventoryActivity;
import com.sylarex.ctrac.activity.StoreListForFindingActivity;
import com.sylarex.ctrac.activity.StoresActivity;
import com.sylarex.ctrac.activity.SurveyGroupActivity;
import com.sylarex.ctrac.dataset.CheckInsDataset;
import com.sylarex.ctrac.dataset.OrderDataset;
import com.sylarex.ctrac.dataset.StoreDataset;
import com.sylarex.ctrac.model.Order;
import com.sylarex.ctrac.model.OrderItem;
import com.sylarex.ctrac.model.StoreOtherInfo;
import com.sylarex.ctrac.model.Stores;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Work day, today's stores and find store, new outlet, check-in/out, store other info. */
public class StoresTest extends AppFixture {
    private static final String GOLDEN_STAR = "Shwe Kyal Kone Zone";

    @Test
    public void workDayRecordsEachStepAndOffersTheNext() {
        session.setCurrentLocation(16.81, 96.15);
        StoresActivity stores = openTile(loginAndDownload(), "Stores", StoresActivity.class);
        assertEquals("[Start Work]", workItems(stores));
        row(stores, R.id.recyclerView, R.id.txtTitle, GOLDEN_STAR).performClick();
        assertEquals("Please, Start work before do anything.", dialogMessage());

        assertEquals("Started Work.", confirm(stores, R.id.action_start_work));
        assertEquals("[Finish Work, Start Lunch, Wait for Transport]", workItems(stores));
        assertEquals("Lunch begin.", confirm(stores, R.id.action_start_lunch));
        assertEquals("[Finish Lunch]", workItems(stores));
        assertEquals("[-1 O 16.81, -3 N 16.81]", checkIns());
        assertEquals("Lunch ended.", confirm(stores, R.id.action_finish_lunch));
        assertEquals("[Finish Work]", workItems(stores));
        assertEquals("Finished Work.", confirm(stores, R.id.action_finish_work));
        assertEquals("[Re-work]", workItems(stores));
        row(stores, R.id.recyclerView, R.id.txtTitle, GOLDEN_STAR).performClick();
        assertEquals("Now ends work.\n To start the work again.\n Please make a rework.", dialogMessage());
        assertNull(shadowOf(stores).getNextStartedActivity());
        assertEquals("Reworking begin.", confirm(stores, R.id.action_re_work));
        assertEquals("[Finish Work]", workItems(stores));
        assertEquals("[-1 O 16.81, -3 O 16.81, -2 O 16.81, -4 O 16.81]", checkIns());
    }

    @Test
    public void todaysStoresListTheRouteAndAFoundStoreJoinsThem() {
        StoresActivity stores = startWork(loginAndDownload());
        assertEquals("Stores (3)", title(stores));
        row(stores, R.id.recyclerView, R.id.txtSectionName, "Route Today");
        assertEquals(4, listSize(stores));

        shadowOf(stores).clickMenuItem(R.id.action_find_store);
        StoreListForFindingActivity find = next(stores, StoreListForFindingActivity.class);
        assertEquals("Find Store (2)", title(find));
        Menu menu = ((Toolbar) find.findViewById(R.id.toolbar)).getMenu();
        ((SearchView) menu.findItem(R.id.action_find_store).getActionView()).setQuery("Mini", false);
        assertEquals("Find Store (1)", title(find));
        row(find, R.id.recyclerView, R.id.txtTitle, "Nay Htwet Mini Mart").performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Find Store (0)", title(find));
        assertTrue(ids(new StoreDataset(app).getCurrentVisitOutlet()).contains(10004));

        back(stores, find);
        assertEquals("Stores (4)", title(stores));
        row(stores, R.id.recyclerView, R.id.txtSectionName, "Off The Track");
        row(stores, R.id.recyclerView, R.id.txtTitle, "Nay Htwet Mini Mart");
    }

    @Test
    public void storesShowTodaysCheckInTimeAndCompletedOrderTotals() {
        MainActivity main = loginAndDownload();
        OrderDataset orders = new OrderDataset(app);
        Order completed = newOrder(10001);
        addItem(completed, "SELL", 36000.0);
        addItem(completed, "LUCKYDRAW", -500.0);
        addItem(completed, "DISCOUNT", -400.0);
        orders.completeOrder(completed.getId(), "signed");
        addItem(newOrder(10002), "SELL", 99999.0);

        StoresActivity stores = startWork(main);
        assertEquals("36,000.00", text(stores, R.id.txtTotalPrice));
        assertEquals("500.00", text(stores, R.id.txtTotalLuckyDraw));
        assertEquals("35,100.00", text(stores, R.id.txtNetCash));

        StoreActivity store = checkIn(stores, GOLDEN_STAR);
        back(stores, store);
        String inTime = new CheckInsDataset(app).getStoreChecked(10001).get("IN_DT").substring(11, 16);
        View row = row(stores, R.id.recyclerView, R.id.txtTitle, GOLDEN_STAR);
        assertEquals(View.VISIBLE, row.findViewById(R.id.txtInTime).getVisibility());
        assertEquals(inTime, ((TextView) row.findViewById(R.id.txtInTime)).getText().toString());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.txtOutTime).getVisibility());
    }

    @Test
    public void newOutletTakesTheFirstReservedIdOnlyWhenSaved() {
        StoresActivity stores = openTile(loginAndDownload(), "Stores", StoresActivity.class);
        shadowOf(stores).clickMenuItem(R.id.action_new_store);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Please enter name.", dialogMessage());
        assertEquals("[900101,900102,900103]", session.getValue("vendor.dummy", ""));

        shadowOf(stores).clickMenuItem(R.id.action_new_store);
        AlertDialog noRoute = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) noRoute.findViewById(R.id.edtName)).setText("Corner Shop");
        ((EditText) noRoute.findViewById(R.id.edtNameMM)).setText("Lan Daung Sai");
        ((EditText) noRoute.findViewById(R.id.edtRouteNo)).setText("");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Please enter route number.", dialogMessage());
        assertEquals("[900101,900102,900103]", session.getValue("vendor.dummy", ""));

        shadowOf(stores).clickMenuItem(R.id.action_new_store);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // lays the dialog out: its spinners report their selections
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtName)).setText("Corner Shop");
        ((EditText) dialog.findViewById(R.id.edtNameMM)).setText("Lan Daung Sai");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        ArrayList<Stores> created = new StoreDataset(app).getNewStore();
        assertEquals(1, created.size());
        Stores outlet = created.get(0);
        assertEquals(900101, outlet.getStoreId());
        assertEquals("Corner Shop / YANGON / Bahan / Yangon Region / Retail / Grocery / 0101 / 1",
                outlet.getStoreName() + " / " + outlet.getBranch() + " / " + outlet.getTownship() + " / " + outlet.getState()
                        + " / " + outlet.getChannel() + " / " + outlet.getOutletType() + " / " + outlet.getWayName() + " / " + outlet.getRouteNo());
        assertEquals("[900102,900103]", session.getValue("vendor.dummy", ""));
        assertTrue(ids(new StoreDataset(app).getCurrentVisitOutlet()).contains(900101));
        assertEquals("Stores (4)", title(stores));
        row(stores, R.id.recyclerView, R.id.txtTitle, "Lan Daung Sai");
    }

    @Test
    public void checkOutWaitsForTheNewOrderAndReCheckInOpensAnotherVisit() {
        session.setCurrentLocation(16.81, 96.15);
        StoreActivity store = checkIn(startWork(loginAndDownload()), GOLDEN_STAR);
        assertEquals("[-1 O 16.81, 10001 N 16.81]", checkIns());
        assertEquals("Check Out", tiles(store).get(0));

        Order order = newOrder(10001);
        tile(store, "Check Out");
        assertEquals("Some order is not complete.", dialogMessage());
        assertEquals("[-1 O 16.81, 10001 N 16.81]", checkIns());

        new OrderDataset(app).voidOrder(order.getId());
        tile(store, "Check Out");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Check-out successful.", dialogMessage());
        assertEquals("[-1 O 16.81, 10001 O 16.81]", checkIns());
        assertEquals("Re-Check In", tiles(store).get(0));

        tile(store, "Re-Check In");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Check-in successful.", dialogMessage());
        assertEquals("[-1 O 16.81, 10001 O 16.81, 10001 N 16.81]", checkIns());
        assertEquals("Check Out", tiles(store).get(0));
    }

    @Test
    public void storeTilesOpenTheirScreensWithTheStore() {
        StoreActivity store = checkIn(startWork(loginAndDownload()), GOLDEN_STAR);
        String[] names = {"Store Inventory", "Return Items", "Lucky Draw", "Sale Orders", "Outlet Survey", "Sampling", "Merchandise",
                "Sale & Merchandising", "Activation & Night Sampling", "Outlet Assets", "Store Information"};
        Class<?>[] screens = {StoreInventoryActivity.class, ReturnItemActivity.class, LuckyDrawActivity.class, OrdersActivity.class,
                SurveyGroupActivity.class, SamplingActivity.class, MerchandiseActivity.class, SaleAndMerchandisingActivity.class,
                ActivationAndNightSamplingActivity.class, OutletAssetActivity.class, StoreInfoActivity.class};
        assertEquals(names.length + 1, tiles(store).size());
        for (int i = 0; i < names.length; i++) {
            tile(store, names[i]);
            Intent started = shadowOf(store).getNextStartedActivity();
            assertEquals(names[i], screens[i].getName(), started.getComponent().getClassName());
            assertEquals(10001, ((Stores) started.getSerializableExtra("store.data")).getStoreId());
            if (i < names.length - 1) assertEquals(Boolean.TRUE, started.getSerializableExtra("store.isCurrentCheckIn"));
        }
    }

    @Test
    public void otherInfoIsOfferedWhileCheckedInAndSavedUnsynced() {
        StoresActivity stores = startWork(loginAndDownload());
        row(stores, R.id.recyclerView, R.id.txtTitle, GOLDEN_STAR).performClick();
        StoreActivity store = next(stores, StoreActivity.class);
        assertEquals(false, menuItemVisible(store, R.id.miStoreOtherInfo));
        tile(store, "Check In");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(true, menuItemVisible(store, R.id.miStoreOtherInfo));

        shadowOf(store).clickMenuItem(R.id.miStoreOtherInfo);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtAlSOP1)).setText("Golden Lager");
        ((EditText) dialog.findViewById(R.id.edtTableCount)).setText("12");
        ((EditText) dialog.findViewById(R.id.edtNote)).setText("Busy at night");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        ArrayList<StoreOtherInfo> unsynced = new StoreDataset(app).getStoreOtherInfoNeedSynced();
        assertEquals(1, unsynced.size());
        StoreOtherInfo info = unsynced.get(0);
        assertEquals("10001 Golden Lager 12 Busy at night",
                info.getVendorId() + " " + info.getSOPAlcohol1() + " " + info.getTableCount() + " " + info.getNote());
    }

    /** Clicks a menu item of the stores list and confirms its dialog; returns the message shown after. */
    private static String confirm(StoresActivity stores, int itemId) {
        shadowOf(stores).clickMenuItem(itemId);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        return dialogMessage();
    }

    /** The work-day items of the stores menu that are visible, in menu order. */
    private static String workItems(StoresActivity stores) {
        Menu menu = ((Toolbar) stores.findViewById(R.id.toolbar)).getMenu();
        List<String> shown = new ArrayList<>();
        for (int id : new int[]{R.id.action_start_work, R.id.action_finish_work, R.id.action_re_work, R.id.action_start_lunch,
                R.id.action_finish_lunch, R.id.action_wait_for_transport}) {
            if (menu.findItem(id).isVisible()) shown.add(menu.findItem(id).getTitle().toString());
        }
        return shown.toString();
    }

    private static boolean menuItemVisible(Activity activity, int itemId) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(itemId).isVisible();
    }

    /** Today's store_checkin rows: vendor id, flag and check-in latitude. */
    private String checkIns() {
        List<String> rows = new ArrayList<>();
        try (Cursor cursor = new CheckInsDataset(app).getReadableDatabase()
                .rawQuery("SELECT VENDOR_ID, FLAG, IN_LAT FROM store_checkin ORDER BY ID", null)) {
            while (cursor.moveToNext()) rows.add(cursor.getInt(0) + " " + cursor.getString(1) + " " + cursor.getDouble(2));
        }
        return rows.toString();
    }

    /** The store tiles shown, in order. */
    private static List<String> tiles(StoreActivity store) {
        RecyclerView list = store.findViewById(R.id.recyclerView);
        row(store, R.id.recyclerView, R.id.txtName, "Store Information"); // lays every tile out
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.txtName)).getText().toString());
        return names;
    }

    private static void tile(StoreActivity store, String name) {
        row(store, R.id.recyclerView, R.id.txtName, name).performClick();
    }

    /** Presses Back on a screen the stores list started, and hands its result to the list. */
    private static void back(StoresActivity stores, Activity child) {
        child.onBackPressed();
        giveBack(stores, child);
    }

    private Order newOrder(int vendorId) {
        StoreDataset dsStore = new StoreDataset(app);
        Stores vendor = dsStore.getVendorById(vendorId);
        vendor.setShipTos(dsStore.getStoreShipTos(vendorId));
        return new OrderDataset(app).newOrder(session.getUID(), vendor, 1, new Date(), "Cash");
    }

    private void addItem(Order order, String type, double totalPrice) {
        OrderItem item = new OrderItem();
        item.setInvId(order.getId());
        item.setType(type);
        item.setTotalPrice(totalPrice);
        new OrderDataset(app).newOrderItem(item);
    }

    private static String title(Activity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString();
    }

    private static int listSize(Activity activity) {
        return ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount();
    }
}
