package com.sylarex.ctrac;

import android.content.DialogInterface;
import android.widget.EditText;

import com.sylarex.ctrac.activity.ConsumerActivity;
import com.sylarex.ctrac.activity.LuckyDrawActivity;
import com.sylarex.ctrac.activity.MainActivity;
import com.sylarex.ctrac.activity.ProductQtyUnitActivity;
import com.sylarex.ctrac.activity.SelectProductActivity;
import com.sylarex.ctrac.dataset.OrderDataset;
import com.sylarex.ctrac.model.Order;
import com.sylarex.ctrac.model.OrderItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The consumer (walk-in) sale from the main menu's "Consumer Sales" tile. */
public class ConsumerTest extends AppFixture {

    @Test
    public void consumerSaleWithItemsAndLuckyDraw() {
        MainActivity main = loginAndDownload();
        ConsumerActivity consumer = openTile(main, "Consumer Sales", ConsumerActivity.class);
        shadowOf(consumer).clickMenuItem(R.id.miNewItem);
        // "OK and next item" goes straight back to the product list.
        addItem(consumer, "Golden Lager 640ml", "2", R.id.btnOkAndNextItem);
        // Listed at once, so it shows even if the next product list is left without a pick.
        row(consumer, R.id.recyclerView, R.id.txtItemLabel, "Golden Lager 640ml");
        addItem(consumer, "Sparkling Water 500ml", "3", R.id.btnOk);
        luckyDraw(consumer, "Golden Lager Crown Cap", "2");

        row(consumer, R.id.recyclerView, R.id.txtItemLabel, "Sparkling Water 500ml");
        assertEquals("-1,000.00", text(consumer, R.id.txtTotalLuckyDraw));
        assertEquals("76,700.00", text(consumer, R.id.txtTotalPrice));
        Order order = new OrderDataset(app).getConsumerOrder(session.getUID(), new Date());
        assertEquals(-10, order.getVendorId());
        assertEquals(Arrays.asList("SELL 101 2 43200.0", "SELL 104 3 34500.0", "LUCKYDRAW 1 2 -1000.0"), lines(order));

        // One consumer order per user and day: the tile opens the same order again.
        ConsumerActivity again = openTile(main, "Consumer Sales", ConsumerActivity.class);
        assertEquals("76,700.00", text(again, R.id.txtTotalPrice));
    }

    @Test
    public void longPressActsOnTheSellLineAfterALuckyDrawLine() {
        ConsumerActivity consumer = openTile(loginAndDownload(), "Consumer Sales", ConsumerActivity.class);
        luckyDraw(consumer, "Golden Lager Crown Cap", "1");
        shadowOf(consumer).clickMenuItem(R.id.miNewItem);
        addItem(consumer, "Golden Lager 640ml", "2", R.id.btnOk);

        itemAction(consumer, "Golden Lager 640ml", 0);
        ProductQtyUnitActivity edit = next(consumer, ProductQtyUnitActivity.class);
        assertEquals("2", ((EditText) edit.findViewById(R.id.edtQuantity)).getText().toString());
        ((EditText) edit.findViewById(R.id.edtQuantity)).setText("");
        edit.findViewById(R.id.btnOk).performClick();
        assertEquals("Please Enter Quantity.", dialogMessage());
        ((EditText) edit.findViewById(R.id.edtQuantity)).setText("5");
        edit.findViewById(R.id.btnOk).performClick();
        giveBack(consumer, edit);
        assertEquals("107,500.00", text(consumer, R.id.txtTotalPrice));

        itemAction(consumer, "Golden Lager 640ml", 1);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("-500.00", text(consumer, R.id.txtTotalPrice));
        assertEquals(Arrays.asList("LUCKYDRAW 1 1 -500.0"), lines(new OrderDataset(app).getConsumerOrder(session.getUID(), new Date())));
    }

    /** In the product list the consumer screen opened last: picks the product, enters a quantity (first unit) and taps the button. */
    private static void addItem(ConsumerActivity consumer, String product, String quantity, int button) {
        SelectProductActivity select = next(consumer, SelectProductActivity.class);
        row(select, R.id.recyclerView, R.id.txtPoNo, product).performClick();
        ProductQtyUnitActivity qty = next(select, ProductQtyUnitActivity.class);
        ((EditText) qty.findViewById(R.id.edtQuantity)).setText(quantity);
        qty.findViewById(button).performClick();
        giveBack(select, qty);
        giveBack(consumer, select);
    }

    /** Lucky Draw menu: enters the money amount of one draw and leaves the draw screen. */
    private static void luckyDraw(ConsumerActivity consumer, String draw, String amount) {
        shadowOf(consumer).clickMenuItem(R.id.miNewLuckyDraw);
        LuckyDrawActivity lucky = next(consumer, LuckyDrawActivity.class);
        row(lucky, R.id.recyclerView, R.id.txtName, draw).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.amountMoney)).setText(amount);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        shadowOf(lucky).clickMenuItem(android.R.id.home);
        giveBack(consumer, lucky);
    }

    /** Long-presses the line showing the label and picks Edit (0) or Delete (1). */
    private static void itemAction(ConsumerActivity consumer, String label, int which) {
        row(consumer, R.id.recyclerView, R.id.txtItemLabel, label).performLongClick();
        chooseListItem(which);
    }

    /** Picks an entry of the list dialog shown last. */
    private static List<String> lines(Order order) {
        List<String> lines = new ArrayList<>();
        for (OrderItem item : order.getAllOrderItems()) {
            lines.add(item.getType() + " " + item.getProductId() + " " + item.getQuantity() + " " + item.getTotalPrice());
        }
        return lines;
    }
}
