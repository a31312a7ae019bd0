package com.sylarex.ctrac;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.sylarex.ctrac.activity.ProductQtyActivity;
import com.sylarex.ctrac.activity.StoreInventoryActivity;
import com.sylarex.ctrac.dataset.StoreInventoryDataset;
import com.sylarex.ctrac.dataset.StoreInventorySOPDataset;
import com.sylarex.ctrac.model.Inventory;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class StoreInventoryTest extends FieldWorkFixture {

    @Test
    public void countStockAndSaveSop() {
        StoreInventoryActivity screen = openStoreTile("Store Inventory", StoreInventoryActivity.class);
        addProduct(screen, R.id.miNewInventoryItem, "Golden Lager 640ml", "Case", 5);
        addProduct(screen, R.id.miNewInventoryItem, "Black Stout 640ml", "Bottle", 7);

        row(screen, R.id.recyclerView, R.id.txtSectionTitle, "Store Inventory (2)");
        ArrayList<Inventory> rows = new StoreInventoryDataset(app).getStoreInventory(GOLDEN_STAR, new Date());
        assertEquals(2, rows.size());
        assertEquals(session.getUID(), rows.get(0).getUserId());
        assertEquals("Case", rows.get(0).getUnit());
        assertEquals(5, rows.get(0).getQty());
        assertEquals("Bottle", rows.get(1).getUnit());
        assertEquals(7, rows.get(1).getQty());

        shadowOf(screen).clickMenuItem(R.id.miSOP);
        AlertDialog sop = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) sop.findViewById(R.id.edtSOPAlcohol)).setText("Lager at eye level");
        ((EditText) sop.findViewById(R.id.edtSOPNoneAlcohol)).setText("Water by the till");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Lager at eye level", new StoreInventorySOPDataset(app).getStoreInventorySOP(GOLDEN_STAR, new Date()).getAlcohol());
    }

    /** An edit or a delete sends the whole day's count of the store again (forceSyncAll by user). */
    @Test
    public void editAndDeleteResendTheDaysCount() {
        StoreInventoryActivity screen = openStoreTile("Store Inventory", StoreInventoryActivity.class);
        addProduct(screen, R.id.miNewInventoryItem, "Golden Lager 640ml", "Case", 5);
        addProduct(screen, R.id.miNewInventoryItem, "Black Stout 640ml", "Bottle", 7);
        StoreInventoryDataset dsInv = new StoreInventoryDataset(app);
        ArrayList<Integer> sent = new ArrayList<>();
        for (Inventory inventory : dsInv.getNeedSync()) sent.add(inventory.getId());
        dsInv.setSynced(sent);

        row(screen, R.id.recyclerView, R.id.txtLabel, "Black Stout 640ml").performClick();
        chooseListItem(0);
        ProductQtyActivity edit = next(screen, ProductQtyActivity.class);
        enterQty(edit, "Bottle", 9);
        giveBack(screen, edit);
        assertEquals(2, dsInv.getNeedSync().size());
        assertEquals(9, dsInv.getStoreInventory(GOLDEN_STAR, new Date()).get(1).getQty());

        dsInv.setSynced(sent);
        row(screen, R.id.recyclerView, R.id.txtLabel, "Golden Lager 640ml").performClick();
        chooseListItem(1);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        row(screen, R.id.recyclerView, R.id.txtSectionTitle, "Store Inventory (1)");
        assertEquals(1, dsInv.getNeedSync().size());
    }
}
