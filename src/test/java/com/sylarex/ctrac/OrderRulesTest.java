package com.sylarex.ctrac;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;

import com.sylarex.ctrac.activity.OrderActivity;
import com.sylarex.ctrac.activity.ProductQtyUnitActivity;
import com.sylarex.ctrac.dataset.OrderDataset;

import org.junit.Test;

import java.util.Collections;
import java.util.List;

import static com.sylarex.ctrac.OrderTest.GOLDEN_STAR;
import static com.sylarex.ctrac.OrderTest.HAPPY_BEER;
import static com.sylarex.ctrac.OrderTest.choose;
import static com.sylarex.ctrac.OrderTest.enter;
import static com.sylarex.ctrac.OrderTest.newOrder;
import static com.sylarex.ctrac.OrderTest.openOrders;
import static com.sylarex.ctrac.OrderTest.pick;
import static com.sylarex.ctrac.OrderTest.query;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The rules an order rests on: discount and free-gift lines after each change, rental paid by item. */
public class OrderRulesTest extends AppFixture {

    @Test
    public void discountAndGiftLinesAreRebuiltOnEachChangeOncePerDiscount() {
        OrderActivity order = newOrder(openOrders(this, GOLDEN_STAR));
        // A second tier of the gift discount on 101 (every 5 cases, 2 bottles): the gift is still given once.
        SQLiteDatabase db = new OrderDataset(app).getWritableDatabase();
        db.execSQL("INSERT INTO product_discount_criterias (ID, DISCOUNT_ID, CRITERIA, VALUE_FROM, VALUE_TO, DISCOUNT_TYPE, DISCOUNT_VALUE) VALUES (?, ?, ?, ?, ?, ?, ?)",
                new Object[]{32, 3, "GTE", 50, 0, "GIFT", "{}"});

        pick(order, false, "Golden Lager 640ml", "Case", 5);
        assertEquals(asList("DISCOUNT|5|-1000.0", "FREEGIFT|2|0.0", "SELL|5|90000.0"), lines());

        itemAction(order, "Edit");
        ProductQtyUnitActivity qtyUnit = next(order, ProductQtyUnitActivity.class);
        enter(qtyUnit, "Case", 10, R.id.btnOk);
        giveBack(order, qtyUnit);
        assertEquals(asList("DISCOUNT|10|-5000.0", "FREEGIFT|4|0.0", "SELL|10|180000.0"), lines());
        assertEquals("175,000.00", text(order, R.id.txtTotalPrice));

        itemAction(order, "Delete");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Collections.emptyList(), lines());
        assertEquals("0.00", text(order, R.id.txtTotalPrice));
    }

    @Test
    public void rentalPaidByItemAddsTheChosenFocProduct() {
        OrderActivity order = newOrder(openOrders(this, HAPPY_BEER));
        shadowOf(order).clickMenuItem(R.id.miRentalPayment);
        choose("Outdoor Umbrella (x2)");
        choose("Black Stout 640ml");

        String paymentId = query("SELECT ID FROM vendor_rental_payment").get(0);
        assertEquals(asList("2|10002|ITEM|103|2|Bottle|COMPLETED"),
                query("SELECT PERMANENT_ID, VENDOR_ID, PAY_TYPE, FOC_PRODUCT_ID, FOC_AMOUNT, FOC_UNIT, STATUS FROM vendor_rental_payment"));
        assertEquals(asList("RENTAL_ITEM|103|Black Stout 640ml (x2)|2|Bottle|0.0|" + paymentId),
                query("SELECT TYPE, PRODUCT_ID, ITEM_LABEL, QUANTITY, UNIT, TOTAL_PRICE, REF_ID FROM order_items"));
    }

    /** Long-presses the order's Golden Lager line and picks the action. */
    private static void itemAction(OrderActivity order, String action) {
        row(order, R.id.recyclerView, R.id.txtItemLabel, "Golden Lager 640ml").performLongClick();
        choose(action);
    }

    private static List<String> lines() {
        return query("SELECT TYPE, QUANTITY, TOTAL_PRICE FROM order_items ORDER BY TYPE");
    }
}
