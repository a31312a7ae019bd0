package com.sylarex.ctrac;

import android.content.DialogInterface;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.sylarex.ctrac.activity.PurchaseOrderActivity;
import com.sylarex.ctrac.activity.PurchaseOrderItemActivity;
import com.sylarex.ctrac.activity.ShipOrderActivity;
import com.sylarex.ctrac.activity.ShipOrderItemsActivity;
import com.sylarex.ctrac.dataset.PurchaseOrderDataset;
import com.sylarex.ctrac.dataset.ShipOrderDataset;
import com.sylarex.ctrac.model.InvOrder;
import com.sylarex.ctrac.model.PurchaseOrder;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Shipping of the downloaded ship orders and purchase orders, from the main menu tiles. */
public class ShippingAndPurchasingTest extends AppFixture {

    /** Taps a line of the order and answers the "Shipped Quantity" dialog. */
    private static void ship(ShipOrderItemsActivity items, String line, String quantity) {
        row(items, R.id.recyclerView, R.id.txtItemLabel, line).performClick();
        ((EditText) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.custom)).getChildAt(0)).setText(quantity);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    private static InvOrder shipOrder(ArrayList<InvOrder> orders, String invNo) {
        for (InvOrder order : orders) if (order.getInvNo().equals(invNo)) return order;
        throw new AssertionError("no ship order " + invNo);
    }

    @Test
    public void shipPartOfTodaysOrder() {
        ShipOrderActivity shipping = openTile(loginAndDownload(), "Shipping", ShipOrderActivity.class);
        assertEquals("Shipping (2)", ((Toolbar) shipping.findViewById(R.id.toolbar)).getTitle().toString());
        View order = row(shipping, R.id.recyclerView, R.id.txtPoNo, "7001");
        assertEquals("Shwe Kyal Kone Zone", text(order, R.id.txtOutletName));
        assertEquals("109,200", text(order, R.id.txtNetPay));
        order.performClick();
        ShipOrderItemsActivity items = next(shipping, ShipOrderItemsActivity.class);

        ship(items, "Golden Lager 640ml", "6");
        assertEquals("You can't deliver the product, rather than the order.", dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        ship(items, "Golden Lager 640ml", "3");
        assertEquals("3", text(items, R.id.txtTotalShipQty));
        assertEquals("54,000.00", text(items, R.id.txtTotalShipPrice));
        assertEquals("5 > 3", text(row(items, R.id.recyclerView, R.id.txtItemLabel, "Golden Lager 640ml"), R.id.txtShipQty));

        shadowOf(items).clickMenuItem(android.R.id.home);
        giveBack(shipping, items);
        assertEquals("Shipped", text(row(shipping, R.id.recyclerView, R.id.txtPoNo, "7001"), R.id.txtStatus));
        InvOrder stored = shipOrder(new ShipOrderDataset(app).getShipOrderList(new Date()), "7001");
        assertEquals("SHIPPED", stored.getStatus());
        assertEquals(3, stored.getOrderItems().get(0).getShipQuantity());
        assertEquals(54000.0, stored.getOrderItems().get(0).getTotalShipPrice(), 0.001);
        assertEquals(0, stored.getOrderItems().get(1).getShipQuantity());
    }

    @Test
    public void newPurchaseOrderAtWholesaler() {
        PurchaseOrderActivity purchasing = openTile(loginAndDownload(), "Purchasing Items", PurchaseOrderActivity.class);
        shadowOf(purchasing).clickMenuItem(R.id.miNewOrder);
        ListView outlets = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(1, outlets.getAdapter().getCount());
        assertEquals("Lucky Wholesale", outlets.getAdapter().getItem(0));
        outlets.performItemClick(null, 0, 0);
        PurchaseOrderItemActivity items = next(purchasing, PurchaseOrderItemActivity.class);
        assertEquals("Kan Kaung Lat Kar", ((Toolbar) items.findViewById(R.id.toolbar)).getTitle().toString());

        shadowOf(items).clickMenuItem(android.R.id.home);
        giveBack(purchasing, items);
        ArrayList<PurchaseOrder> orders = new PurchaseOrderDataset(app).getPurchaseOfDay(new Date(), session.getUID());
        assertEquals(1, orders.size());
        assertEquals(10003, orders.get(0).getVendorId());
        assertEquals("NEW", orders.get(0).getStatus());
        assertEquals("0.00", text(row(purchasing, R.id.recyclerView, R.id.txtStatus, "NEW"), R.id.txtTotalPrice));
    }
}
