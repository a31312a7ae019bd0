package com.sylarex.ctrac;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.sylarex.ctrac.activity.ExchangeItemActivity;
import com.sylarex.ctrac.activity.ProductQtyUnitActivity;
import com.sylarex.ctrac.activity.ReturnItemActivity;
import com.sylarex.ctrac.activity.SelectProductActivity;
import com.sylarex.ctrac.activity.StoreActivity;
import com.sylarex.ctrac.activity.StoreInventoryActivity;
import com.sylarex.ctrac.dataset.InventoryTransactionDataset;
import com.sylarex.ctrac.dataset.OrderDataset;
import com.sylarex.ctrac.dataset.StoreInventoryDataset;
import com.sylarex.ctrac.model.ExchangeItem;
import com.sylarex.ctrac.model.InventoryTransaction;
import com.sylarex.ctrac.model.ReturnItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Return items and exchange items, from the store menu after check-in at Golden Star Grocery (10001). */
public class ReturnAndExchangeTest extends AppFixture {
    private static final int STORE_ID = 10001;

    private StoreActivity checkedInStore() {
        return checkIn(startWork(loginAndDownload()), "Shwe Kyal Kone Zone");
    }

    @SuppressWarnings("unchecked")
    private static void select(Spinner spinner, String item) {
        spinner.setSelection(((ArrayAdapter<String>) spinner.getAdapter()).getPosition(item));
    }

    /** On the quantity screen: unit, quantity, OK. */
    private static void enterQuantity(ProductQtyUnitActivity screen, String unit, int quantity) {
        select(screen.findViewById(R.id.spnUnit), unit);
        ((EditText) screen.findViewById(R.id.edtQuantity)).setText(String.valueOf(quantity));
        screen.findViewById(R.id.btnOk).performClick();
    }

    /** Today's RETURN stock rows (status C) of the product, as "quantity unit". */
    private ArrayList<String> returnStock(int productId) {
        ArrayList<String> rows = new ArrayList<>();
        for (InventoryTransaction row : new InventoryTransactionDataset(app).getCurrentBalanceDetail(new Date(), session.getUID(), productId))
            if (row.getSource().equals("RETURN")) rows.add(row.getQuantity() + " " + row.getUnit());
        return rows;
    }

    /** Taps the return row of the product and chooses the action of the list dialog. */
    private static void returnRowAction(ReturnItemActivity screen, String product, int action) {
        row(screen, R.id.recyclerView, R.id.txtProductName, product).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, action, action);
    }

    @Test
    public void returnCaseOfLagerThenEditAndDelete() {
        ReturnItemActivity returns = openTile(checkedInStore(), "Return Items", ReturnItemActivity.class);
        shadowOf(returns).clickMenuItem(R.id.miNewReturnItem);
        SelectProductActivity picker = next(returns, SelectProductActivity.class);
        row(picker, R.id.recyclerView, R.id.txtPoNo, "Golden Lager 640ml").performClick();
        ProductQtyUnitActivity quantity = next(picker, ProductQtyUnitActivity.class);
        enterQuantity(quantity, "Case", 1);
        giveBack(picker, quantity);
        giveBack(returns, picker);

        ArrayList<ReturnItem> items = new OrderDataset(app).getReturnItems(session.getUID(), STORE_ID);
        assertEquals(1, items.size());
        assertEquals("Case", items.get(0).getUnit());
        assertEquals(18000.0, items.get(0).getPrice(), 0.001);
        assertEquals(18000.0, items.get(0).getTotalPrice(), 0.001);
        assertEquals("18,000.00", ((TextView) returns.findViewById(R.id.txtGrandTotal)).getText().toString());
        // A Case of a 12-bottle product goes back into stock as 12 bottles (the base unit).
        assertEquals("[-12 Bottle]", returnStock(101).toString());

        returnRowAction(returns, "Golden Lager 640ml", 0);
        ProductQtyUnitActivity edit = next(returns, ProductQtyUnitActivity.class);
        enterQuantity(edit, "Case", 2);
        giveBack(returns, edit);
        assertEquals(36000.0, new OrderDataset(app).getReturnItems(session.getUID(), STORE_ID).get(0).getTotalPrice(), 0.001);
        assertEquals("36,000.00", ((TextView) returns.findViewById(R.id.txtGrandTotal)).getText().toString());
        assertEquals("[-24 Bottle]", returnStock(101).toString());

        returnRowAction(returns, "Golden Lager 640ml", 1);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, new OrderDataset(app).getReturnItems(session.getUID(), STORE_ID).size());
        assertEquals("D", new OrderDataset(app).getNeedSyncReturnItems().get(0).getSynced());
        assertEquals("[]", returnStock(101).toString());
        assertEquals("0.00", ((TextView) returns.findViewById(R.id.txtGrandTotal)).getText().toString());
        // An order that takes up today's returns (OrderActivity) leaves the deleted one deleted.
        new OrderDataset(app).setUsedReturnItem(session.getUID(), STORE_ID);
        assertEquals("D", new OrderDataset(app).getNeedSyncReturnItems().get(0).getSynced());
    }

    @Test
    public void exchangeDamagedLagerForStout() {
        StoreInventoryActivity inventory = openTile(checkedInStore(), "Store Inventory", StoreInventoryActivity.class);
        shadowOf(inventory).clickMenuItem(R.id.miExchange);
        ExchangeItemActivity exchange = next(inventory, ExchangeItemActivity.class);

        pick(exchange, R.id.imgFromItem, "Golden Lager 640ml");
        pick(exchange, R.id.imgToItem, "Black Stout 640ml");

        ((EditText) exchange.findViewById(R.id.edtFromItemQty)).setText("3");
        ((Spinner) exchange.findViewById(R.id.spnExchangeType)).setSelection(2);
        exchange.findViewById(R.id.btnSaveExchangeItem).performClick();
        giveBack(inventory, exchange);

        ArrayList<ExchangeItem> rows = new StoreInventoryDataset(app).getExchangeItems(session.getUID(), STORE_ID, new Date());
        assertEquals(1, rows.size());
        assertEquals(101, rows.get(0).getFromProductId());
        assertEquals(103, rows.get(0).getToProductId());
        assertEquals(3, rows.get(0).getFromQty());
        assertEquals(3, rows.get(0).getToQty());
        assertEquals("DAMAGE", rows.get(0).getType());
        View exchangeRow = row(inventory, R.id.recyclerView, R.id.txtToProductName, "Black Stout 640ml");
        assertEquals("Golden Lager 640ml", ((TextView) exchangeRow.findViewById(R.id.txtFromProductName)).getText().toString());
    }

    /** The To unit is the From unit by name, though the two products list their units in other orders. */
    @Test
    public void exchangeToAProductWithOtherUnitsKeepsTheFromUnit() {
        StoreInventoryActivity inventory = openTile(checkedInStore(), "Store Inventory", StoreInventoryActivity.class);
        shadowOf(inventory).clickMenuItem(R.id.miExchange);
        ExchangeItemActivity exchange = next(inventory, ExchangeItemActivity.class);
        Spinner fromUnit = exchange.findViewById(R.id.spnFromItemUnit);
        Spinner toUnit = exchange.findViewById(R.id.spnToItemUnit);

        pick(exchange, R.id.imgFromItem, "Energy Drink 250ml");
        select(fromUnit, "Can");
        shadowOf(Looper.getMainLooper()).idle();
        pick(exchange, R.id.imgToItem, "Golden Lager Can 330ml");
        assertEquals("Can", toUnit.getSelectedItem());
        for (String unit : new String[]{"Case", "Can"}) {
            select(fromUnit, unit);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Can", toUnit.getSelectedItem());

        exchange.findViewById(R.id.btnSaveExchangeItem).performClick();
        ExchangeItem saved = new StoreInventoryDataset(app).getExchangeItems(session.getUID(), STORE_ID, new Date()).get(0);
        assertEquals(105, saved.getFromProductId());
        assertEquals("Can", saved.getFromUnit());
        assertEquals(102, saved.getToProductId());
        assertEquals("Can", saved.getToUnit());
    }

    /** On the exchange screen: the From or To picture, then the product in the picker, handed back. */
    private static void pick(ExchangeItemActivity exchange, int side, String product) {
        exchange.findViewById(side).performClick();
        SelectProductActivity picker = next(exchange, SelectProductActivity.class);
        row(picker, R.id.recyclerView, R.id.txtPoNo, product).performClick();
        giveBack(exchange, picker);
    }
}
