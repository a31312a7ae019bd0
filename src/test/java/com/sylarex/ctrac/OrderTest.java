package com.sylarex.ctrac;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.sylarex.ctrac.activity.CustomerSigningActivity;
import com.sylarex.ctrac.activity.OrderActivity;
import com.sylarex.ctrac.activity.OrdersActivity;
import com.sylarex.ctrac.activity.ProductQtyUnitActivity;
import com.sylarex.ctrac.activity.SelectProductActivity;
import com.sylarex.ctrac.dataset.OrderDataset;
import com.sylarex.ctrac.dataset.StoreLuckyDrawDataset;
import com.sylarex.ctrac.helper.SessionManager;
import com.sylarex.ctrac.model.ReturnItem;
import com.sylarex.ctrac.model.StoreLuckyDraw;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An outlet's orders, building an order, rental payment, completing, voiding and deleting it. */
public class OrderTest extends AppFixture {
    static final String GOLDEN_STAR = "Shwe Kyal Kone Zone";   // outlet 10001, Cash, Retail Grocery
    static final String HAPPY_BEER = "Pyaw Shwin Bi Yar Sai";  // outlet 10002, Credit, On Trade

    @Test
    public void ordersListShowsTodaysOrdersAndOpensOneForViewing() {
        OrdersActivity orders = openOrders(this, GOLDEN_STAR);
        OrderActivity order = newOrder(orders);
        pick(order, false, "Golden Lager 640ml", "Case", 1);
        shadowOf(order).clickMenuItem(android.R.id.home);
        giveBack(orders, order);

        String invNo = text(order, R.id.txtPoNo);
        View row = row(orders, R.id.recyclerView, R.id.txtPoNo, invNo);
        assertEquals(new SimpleDateFormat("d/M/yyyy").format(new Date()), text(row, R.id.txtInvDate));
        assertEquals("18,000.00", text(row, R.id.txtTotalPrice));
        TextView status = row.findViewById(R.id.txtStatus);
        assertEquals("NEW", status.getText().toString());
        assertEquals(app.getResources().getColor(R.color.lime), status.getCurrentTextColor());

        row.performClick();
        OrderActivity viewed = next(orders, OrderActivity.class);
        assertEquals("view", viewed.getIntent().getStringExtra("order.mode"));
        assertEquals("18,000.00", text(row(viewed, R.id.recyclerView, R.id.txtItemLabel, "Golden Lager 640ml"), R.id.txtTotalPrice));
    }

    @Test
    public void orderGetsItsLinesDiscountsFreeGiftsLuckyDrawAndReturnAndTotals() {
        OrdersActivity orders = openOrders(this, GOLDEN_STAR);
        returnItem();
        luckyDraw();

        OrderActivity order = newOrder(orders);
        assertEquals(new SimpleDateFormat("yyMMdd").format(new Date()) + "001", text(order, R.id.txtPoNo));
        assertEquals("Invoice", order.getSupportActionBar().getSubtitle().toString());
        pick(order, true, "Golden Lager 640ml", "Case", 5);
        pick(order, true, "Black Stout 640ml", "Case", 3);
        pick(order, false, "Golden Lager Can 330ml", "Case", 1);
        choose("Promotion T-Shirt");

        assertEquals(asList("DISCOUNT|1|5|Case|-1000.0", "DISCP|2|1|Case|-480.0",
                "FREEGIFT|101|2|Bottle|0.0", "FREEGIFT|502|1|Piece|0.0", "LUCKYDRAW|1|3|Piece|-1650.0",
                "RETURN|-1|1|Piece|-3200.0", "SELL|101|5|Case|90000.0", "SELL|102|1|Case|24000.0",
                "SELL|103|3|Case|63000.0"),
                query("SELECT TYPE, PRODUCT_ID, QUANTITY, UNIT, TOTAL_PRICE FROM order_items ORDER BY TYPE, PRODUCT_ID"));
        assertEquals(asList("INVOICE|Cash"), query("SELECT TYPE, PAYMENT_METHOD FROM orders"));
        assertEquals("177,000.00", text(order, R.id.txtTotalPurchase));
        assertEquals("-4,680.00", text(order, R.id.txtTotalDiscount));
        assertEquals("-1,650.00", text(order, R.id.txtTotalLuckyDraw));
        assertEquals("170,670.00", text(order, R.id.txtTotalPrice));
        assertEquals(asList("Y"), query("SELECT USED FROM return_items"));
        assertEquals(asList("Y"), query("SELECT USED FROM store_luckydraws"));
    }

    @Test
    public void orderInfoSetsShipToShipDateAndPermitAndNumbersWrapAfter999() {
        OrdersActivity orders = openOrders(this, HAPPY_BEER);
        session.setValue("KEY.PRV.ORDERID", "999");
        OrderActivity order = newOrder(orders);
        assertEquals(new SimpleDateFormat("yyMMdd").format(new Date()) + "001", text(order, R.id.txtPoNo));
        assertEquals("Sale Order", order.getSupportActionBar().getSubtitle().toString());

        shadowOf(order).clickMenuItem(R.id.miChangePriceList);
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Spinner) info.findViewById(R.id.spnShipTo)).setSelection(1);
        ((EditText) info.findViewById(R.id.edtShipDate)).setText("20/1/2031");
        ((Switch) info.findViewById(R.id.swtRequireLicense)).setChecked(true);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        assertEquals(asList("SALE_ORDER|Credit|2|100022|2031-01-20|Y|N"),
                query("SELECT TYPE, PAYMENT_METHOD, PRICE_ID, SHIP_TO_ID, SHIP_DATE, REQUIRE_LICENSE, SYNCED FROM orders"));
        assertEquals("Yangon On Trade", text(order, R.id.txtPriceList));
        assertEquals("Warehouse, Tamwe Market Lane", text(order, R.id.txtShipTo));
        assertEquals("20/1/2031", text(order, R.id.txtShipDate));
        assertEquals(View.VISIBLE, order.findViewById(R.id.imgTransportPermit).getVisibility());
    }

    @Test
    public void rentalPaidInCashOncePerMonth() {
        OrderActivity order = newOrder(openOrders(this, GOLDEN_STAR));
        shadowOf(order).clickMenuItem(R.id.miRentalPayment);
        choose("Beer Cooler 2-Door (x2)");
        assertEquals("Rental payment complete.", dialogMessage());

        List<String> payment = query("SELECT ID, PERMANENT_ID, VENDOR_ID, PAY_TYPE, RENTAL_AMOUNT, STATUS FROM vendor_rental_payment");
        String paymentId = payment.get(0).split("\\|")[0];
        assertEquals(asList(paymentId + "|1|10001|MMK|10000.0|COMPLETED"), payment);
        assertEquals(asList("RENTAL_MMK|Pay with Cash (x2)|1|-10000.0|" + paymentId),
                query("SELECT TYPE, ITEM_LABEL, QUANTITY, TOTAL_PRICE, REF_ID FROM order_items"));
        assertEquals("-10,000.00", text(order, R.id.txtTotalDiscount));

        shadowOf(order).clickMenuItem(R.id.miRentalPayment);
        choose("Beer Cooler 2-Door (x2)");
        assertEquals("It's not time to pay rental.", dialogMessage());
        assertEquals(1, query("SELECT ID FROM vendor_rental_payment").size());

        // A payment in this month of last year does not count.
        new OrderDataset(app).getWritableDatabase().execSQL("UPDATE vendor_rental_payment SET PAID_DT = DATETIME(PAID_DT, '-1 year')");
        shadowOf(order).clickMenuItem(R.id.miRentalPayment);
        choose("Beer Cooler 2-Door (x2)");
        assertEquals("Rental payment complete.", dialogMessage());
    }

    @Test
    public void completeWithSignatureMovesStockInBaseUnitAndVoidReversesIt() {
        OrdersActivity orders = openOrders(this, GOLDEN_STAR);
        returnItem();
        luckyDraw();
        OrderActivity order = newOrder(orders);
        pick(order, false, "Golden Lager 640ml", "Case", 5);

        order.findViewById(R.id.btnFinish).performClick();
        Intent signing = shadowOf(order).getNextStartedActivity();
        assertEquals(CustomerSigningActivity.class.getName(), signing.getComponent().getClassName());
        shadowOf(order).receiveResult(signing, Activity.RESULT_OK, new Intent().putExtra("customer.signature", "<svg/>"));
        assertTrue(order.isFinishing());
        assertEquals(asList("COMPLETED|<svg/>"), query("SELECT STATUS, SIGNATURE FROM orders"));
        assertEquals(asList("ORDER.FREEGIFT|101|-2|Bottle|C", "ORDER.ITEM|101|-60|Bottle|C"),
                query("SELECT SOURCE, PRODUCT_ID, QUANTITY, UNIT, STATUS FROM inventory_transactions ORDER BY SOURCE"));

        giveBack(orders, order);
        View row = row(orders, R.id.recyclerView, R.id.txtStatus, "COMPLETED");
        assertEquals(app.getResources().getColor(R.color.blue), ((TextView) row.findViewById(R.id.txtStatus)).getCurrentTextColor());
        row.performClick();
        OrderActivity viewed = next(orders, OrderActivity.class);
        shadowOf(viewed).clickMenuItem(R.id.miDeleteOrder);
        assertEquals("Do you really want to void order ?", dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        assertEquals(asList("VOIDED|N"), query("SELECT STATUS, SYNCED FROM orders"));
        assertEquals(asList("V", "V"), query("SELECT STATUS FROM inventory_transactions"));
        assertEquals(asList("N"), query("SELECT USED FROM return_items"));
        assertEquals(asList("N"), query("SELECT USED FROM store_luckydraws"));
    }

    @Test
    public void deletingNewOrderRemovesItsRowsAndReleasesReturns() {
        OrdersActivity orders = openOrders(this, GOLDEN_STAR);
        returnItem();
        OrderActivity order = newOrder(orders);
        pick(order, false, "Golden Lager 640ml", "Case", 1);
        shadowOf(order).clickMenuItem(R.id.miRentalPayment);
        choose("Beer Cooler 2-Door (x2)");

        shadowOf(order).clickMenuItem(R.id.miDeleteOrder);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(order.isFinishing());
        assertEquals(0, query("SELECT ID FROM orders UNION ALL SELECT ID FROM order_items UNION ALL SELECT ID FROM vendor_rental_payment").size());
        assertEquals(asList("N"), query("SELECT USED FROM return_items"));
    }

    // ---- shared steps (OrderRulesTest and PrintOrderTest use them too) ----

    /** From the app's start: login and download, Start Work, check in at the outlet, its "Sale Orders" tile. */
    static OrdersActivity openOrders(AppFixture test, String storeName) {
        return openTile(test.checkIn(test.startWork(test.loginAndDownload()), storeName), "Sale Orders", OrdersActivity.class);
    }

    static OrderActivity newOrder(OrdersActivity orders) {
        shadowOf(orders).clickMenuItem(R.id.miNewOrder);
        return next(orders, OrderActivity.class);
    }

    /** The product picker the order opened (Add Item, or OK & next): product, unit, quantity, then OK & next or OK. */
    static void pick(OrderActivity order, boolean andNext, String product, String unit, int qty) {
        if (shadowOf(order).peekNextStartedActivity() == null) order.findViewById(R.id.btnNewItem).performClick();
        SelectProductActivity select = next(order, SelectProductActivity.class);
        row(select, R.id.recyclerView, R.id.txtPoNo, product).performClick();
        ProductQtyUnitActivity qtyUnit = next(select, ProductQtyUnitActivity.class);
        enter(qtyUnit, unit, qty, andNext ? R.id.btnOkAndNextItem : R.id.btnOk);
        giveBack(select, qtyUnit);
        giveBack(order, select);
    }

    /** On the unit and quantity screen: picks the unit, types the quantity, taps the button. */
    @SuppressWarnings("unchecked")
    static void enter(ProductQtyUnitActivity qtyUnit, String unit, int qty, int buttonId) {
        Spinner units = qtyUnit.findViewById(R.id.spnUnit);
        units.setSelection(((ArrayAdapter<String>) units.getAdapter()).getPosition(unit));
        ((EditText) qtyUnit.findViewById(R.id.edtQuantity)).setText(String.valueOf(qty));
        qtyUnit.findViewById(buttonId).performClick();
    }

    /** Hands the finished child's result back to the activity that started it. */
    /** Taps the entry showing {@code text} in the list dialog shown last. */
    static void choose(String text) {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().equals(text)) {
                list.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no entry " + text);
    }

    /** Today's return of 2 bottles of 101 at 1600 at outlet 10001, as ReturnItemActivity stores it. */
    static void returnItem() {
        ReturnItem item = new ReturnItem();
        item.setUserId(new SessionManager(RuntimeEnvironment.getApplication()).getUID());
        item.setStoreId(10001);
        item.setProductId(101);
        item.setUnit("Bottle");
        item.setQuantity(2);
        item.setPrice(1600.0);
        item.calcTotalPrice();
        new OrderDataset(RuntimeEnvironment.getApplication()).newReturnItem(item);
    }

    /** Today's lucky draw 1 (price 500, 10% commission) counted 3 times at outlet 10001, as LuckyDrawActivity stores it. */
    static void luckyDraw() {
        StoreLuckyDrawDataset luckyDraws = new StoreLuckyDrawDataset(RuntimeEnvironment.getApplication());
        StoreLuckyDraw crownCaps = new StoreLuckyDraw(10001, new SessionManager(RuntimeEnvironment.getApplication()).getUID(),
                luckyDraws.getLuckyDrawById(1));
        crownCaps.setAmount(3);
        luckyDraws.storeDataStoreLuckyDraws(crownCaps);
    }

    /** The rows of a query on the app's database, columns joined with "|". */
    static List<String> query(String sql) {
        SQLiteDatabase db = new OrderDataset(RuntimeEnvironment.getApplication()).getReadableDatabase();
        List<String> rows = new ArrayList<>();
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            StringBuilder row = new StringBuilder();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                row.append(i == 0 ? "" : "|").append(cursor.getType(i) == Cursor.FIELD_TYPE_FLOAT ? String.valueOf(cursor.getDouble(i)) : cursor.getString(i));
            }
            rows.add(row.toString());
        }
        cursor.close();
        return rows;
    }
}
