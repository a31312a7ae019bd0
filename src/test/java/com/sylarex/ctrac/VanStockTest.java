package com.sylarex.ctrac;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sylarex.ctrac.activity.InventoryActivity;
import com.sylarex.ctrac.activity.MainActivity;
import com.sylarex.ctrac.activity.InventoryTransactionDetailActivity;
import com.sylarex.ctrac.activity.RequestInventoryFragment;
import com.sylarex.ctrac.activity.RequestVanInventoryItemActivity;
import com.sylarex.ctrac.activity.TodayInventoryFragment;
import com.sylarex.ctrac.dataset.InventoryDataset;
import com.sylarex.ctrac.dataset.InventoryTransactionDataset;
import com.sylarex.ctrac.dataset.LocationDataset;
import com.sylarex.ctrac.dataset.MobileActionDataset;
import com.sylarex.ctrac.dataset.ProductDataset;
import com.sylarex.ctrac.model.InventoryTransaction;
import com.sylarex.ctrac.model.VanInventory;
import com.sylarex.ctrac.model.VanInventoryItem;
import com.sylarex.ctrac.service.StoreData2ServerService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class VanStockTest extends FieldWorkFixture {
    private ActivityController<InventoryActivity> vanStock;

    @Test
    public void requestReceiveAndShowTodaysStock() {
        openVanStock(loginAndDownload());
        InventoryActivity screen = vanStock.get();
        ((ViewPager) screen.findViewById(R.id.viewPager)).setCurrentItem(1);
        shadowOf(screen).clickMenuItem(R.id.miNewRequest);
        shadowOf(screen).clickMenuItem(R.id.miNewRequest);
        shadowOf(screen).clickMenuItem(R.id.miPurchaseItem);
        chooseListItem(0);
        InventoryDataset dsInv = new InventoryDataset(app);
        ArrayList<VanInventory> requests = dsInv.getRequestLatest(session.getUID(), new Date());
        assertEquals(2, requests.size());
        assertEquals(-1, requests.get(0).getSourceId());
        assertEquals(10003, requests.get(1).getSourceId());

        RequestVanInventoryItemActivity items = openRequest("Harborview Drinks");
        addProduct(items, R.id.miRequestFromInv, "Golden Lager 640ml", "Case", 2);
        addProduct(items, R.id.miRequestFromInv, "Sparkling Water 500ml", "Case", 3);
        items.findViewById(R.id.btnSubmitted).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        vanStock.pause().resume();
        items = openRequest("Harborview Drinks");
        row(items, R.id.recyclerView, R.id.txtLabel, "Sparkling Water 500ml").performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.txtQty)).setText("8");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        ArrayList<VanInventoryItem> lines = dsInv.getRequestInvItems(requests.get(0).getId());
        assertEquals(3, lines.get(1).getAcceptQty());
        assertEquals("SOME", dsInv.getRequestLatest(session.getUID(), new Date()).get(0).getStatus());

        shadowOf(items).clickMenuItem(R.id.miFullFill);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("FINISHED", dsInv.getRequestLatest(session.getUID(), new Date()).get(0).getStatus());
        assertEquals(2, dsInv.getRequestInvItems(requests.get(0).getId()).get(0).getAcceptQty());
        assertNull(((Toolbar) items.findViewById(R.id.toolbar)).getMenu().findItem(R.id.miFullFill));

        vanStock.pause().resume();
        View today = fragment(TodayInventoryFragment.class).getView();
        View lager = row(today, R.id.recyclerView, R.id.txtLabel, "Golden Lager 640ml");
        assertEquals("24", ((TextView) lager.findViewById(R.id.txtBalanceQty)).getText().toString());
        assertEquals("Bottle", ((TextView) lager.findViewById(R.id.txtUnit)).getText().toString());
        row(today, R.id.recyclerView, R.id.txtLabel, "Sparkling Water 500ml");
        lager.performClick();
        InventoryTransactionDetailActivity detail = next(screen, InventoryTransactionDetailActivity.class);
        View receive = row(detail, R.id.recyclerView, R.id.txtLabel, "Receive");
        assertEquals("24", ((TextView) receive.findViewById(R.id.txtQty)).getText().toString());
        assertEquals(6, ((android.support.v7.widget.RecyclerView) detail.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    /** Today's balance: received stock less completed order lines, in the base unit; voided lines don't count. */
    @Test
    public void balanceIsReceivedLessCompletedOrders() {
        InventoryTransactionDataset dsTran = new InventoryTransactionDataset(app);
        openVanStock(loginAndDownload());
        dsTran.newInventoryTransaction(movement("RECEIVE", "901", 2, "Case"));
        dsTran.newInventoryTransaction(movement("ORDER.ITEM", "801", -1, "Case"));
        dsTran.newInventoryTransaction(movement("ORDER.ITEM", "802", -6, "Bottle"));
        dsTran.voidInventoryTransaction(new Date(), session.getUID(), "802", 101, "ORDER.ITEM");

        vanStock.pause().resume();
        View lager = row(fragment(TodayInventoryFragment.class).getView(), R.id.recyclerView, R.id.txtLabel, "Golden Lager 640ml");
        assertEquals("12", ((TextView) lager.findViewById(R.id.txtBalanceQty)).getText().toString());
        assertEquals("24", ((TextView) lager.findViewById(R.id.txtTotalQty)).getText().toString());
        lager.performClick();
        InventoryTransactionDetailActivity detail = next(vanStock.get(), InventoryTransactionDetailActivity.class);
        assertEquals("12", ((TextView) detail.findViewById(R.id.txtBalanceQty)).getText().toString());
        View sold = row(detail, R.id.recyclerView, R.id.txtLabel, "Selling Item");
        assertEquals("-12", ((TextView) sold.findViewById(R.id.txtQty)).getText().toString());
    }

    /** Receive All is refused on a request dated another day. */
    @Test
    public void receiveAllOnlyOnTheRequestDay() {
        InventoryDataset dsInv = new InventoryDataset(app);
        openVanStock(loginAndDownload());
        dsInv.newRequestVanInventory(session.getUID(), new Date(System.currentTimeMillis() + 86400000L), -1);
        VanInventory tomorrow = dsInv.getRequestLatest(session.getUID(), new Date()).get(0);
        tomorrow.Submitted();
        dsInv.changeStatusRequestVanInventory(tomorrow);

        vanStock.pause().resume();
        RequestVanInventoryItemActivity items = openRequest("Harborview Drinks");
        shadowOf(items).clickMenuItem(R.id.miFullFill);
        assertEquals("Please, accept item on same date.", dialogMessage());
        assertEquals("SUBMITTED", dsInv.getRequestLatest(session.getUID(), new Date()).get(0).getStatus());
    }

    /** sales2's request 9001 from the server, received whole and uploaded, stays received after Reload. */
    @Test
    public void aReceivedServerRequestStaysReceivedAfterReload() throws Exception {
        MainActivity main = loginAndDownload("sales2", "sales2pass");
        openVanStock(main);
        InventoryDataset dsInv = new InventoryDataset(app);
        RequestVanInventoryItemActivity items = openRequest("Harborview Drinks");
        shadowOf(items).clickMenuItem(R.id.miFullFill);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // the tables NewLocationService makes when tracking starts, which the upload pass reads first
        new LocationDataset(app).createLocationDataset();
        new MobileActionDataset(app).createMobileActionDataset();
        ServiceController<StoreData2ServerService> upload = Robolectric.buildService(StoreData2ServerService.class).create().startCommand(0, 1);
        waitFor(() -> dsInv.getNeedSyncList().isEmpty());
        upload.destroy();

        session.setValue("main_menus", "");
        shadowOf(main).clickMenuItem(R.id.miReload);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> !session.getValue("main_menus", "").equals("") && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));

        assertEquals("FINISHED", dsInv.getRequestLatest(session.getUID(), new Date()).get(0).getStatus());
        vanStock.pause().resume();
        View lager = row(fragment(TodayInventoryFragment.class).getView(), R.id.recyclerView, R.id.txtLabel, "Golden Lager 640ml");
        assertEquals("240", ((TextView) lager.findViewById(R.id.txtBalanceQty)).getText().toString());
    }

    private void openVanStock(MainActivity main) {
        row(main, R.id.recyclerView, R.id.txtName, "Van Stock").performClick();
        vanStock = Robolectric.buildActivity(InventoryActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    private <T extends Fragment> T fragment(Class<T> type) {
        for (Fragment fragment : vanStock.get().getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Taps the request shown at the given place on the Request tab. */
    private RequestVanInventoryItemActivity openRequest(String place) {
        row(fragment(RequestInventoryFragment.class).getView(), R.id.recyclerView, R.id.txtPlace, place).performClick();
        return next(vanStock.get(), RequestVanInventoryItemActivity.class);
    }

    /** A van-stock movement of Golden Lager converted to its base unit, as the receiving and order screens write it. */
    private InventoryTransaction movement(String source, String refId, int qty, String unit) {
        ProductDataset dsProduct = new ProductDataset(app);
        String baseUnit = dsProduct.getProductBaseUnitName(101);
        InventoryTransaction transaction = new InventoryTransaction();
        transaction.setUserId(session.getUID());
        transaction.setSource(source);
        transaction.setProductId(101);
        transaction.setRefId(refId);
        transaction.setQuantity(dsProduct.convertQuantityByUnit(101, qty, unit, baseUnit));
        transaction.setUnit(baseUnit);
        transaction.setStatus("C");
        return transaction;
    }
}
