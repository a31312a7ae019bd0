package com.sylarex.ctrac;

import android.app.Activity;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.sylarex.ctrac.activity.ProductQtyActivity;
import com.sylarex.ctrac.activity.SelectProductActivity;
import com.sylarex.ctrac.activity.StoreActivity;


import static org.robolectric.Shadows.shadowOf;

/** Steps shared by the stock and field-work tests: a store tile after check-in, quantity screens, results, list dialogs. */
abstract class FieldWorkFixture extends AppFixture {
    static final int GOLDEN_STAR = 10001;

    /** From the app's start: login, Start Work, check-in at Golden Star Grocery, then the store tile. */
    protected <T extends Activity> T openStoreTile(String tile, Class<T> screen) {
        StoreActivity store = checkIn(startWork(loginAndDownload()), "Shwe Kyal Kone Zone");
        row(store, R.id.recyclerView, R.id.txtName, tile).performClick();
        return next(store, screen);
    }

    /** A product-adding menu item → product picker → unit and quantity, the results handed back as Android does. */
    static void addProduct(Activity screen, int menuItem, String product, String unit, int qty) {
        shadowOf(screen).clickMenuItem(menuItem);
        SelectProductActivity picker = next(screen, SelectProductActivity.class);
        row(picker, R.id.recyclerView, R.id.txtPoNo, product).performClick();
        ProductQtyActivity qtyScreen = next(picker, ProductQtyActivity.class);
        enterQty(qtyScreen, unit, qty);
        giveBack(picker, qtyScreen);
        giveBack(screen, picker);
    }

    @SuppressWarnings("unchecked")
    static void enterQty(ProductQtyActivity qtyScreen, String unit, int qty) {
        Spinner spnUnit = qtyScreen.findViewById(R.id.spnUnit);
        spnUnit.setSelection(((ArrayAdapter<String>) spnUnit.getAdapter()).getPosition(unit));
        ((EditText) qtyScreen.findViewById(R.id.edtQuantity)).setText(String.valueOf(qty));
        qtyScreen.findViewById(R.id.btnOk).performClick();
    }
}
