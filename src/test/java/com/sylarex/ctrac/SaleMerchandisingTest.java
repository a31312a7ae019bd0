package com.sylarex.ctrac;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sylarex.ctrac.activity.LuckyDrawFragment;
import com.sylarex.ctrac.activity.OtherFragment;
import com.sylarex.ctrac.activity.PointOfPurchaseFragment;
import com.sylarex.ctrac.activity.SaleAndMerchandisingActivity;
import com.sylarex.ctrac.activity.SalePriceFragment;
import com.sylarex.ctrac.activity.SalesItemFragment;
import com.sylarex.ctrac.dataset.ProductDataset;
import com.sylarex.ctrac.dataset.StoreDataset;
import com.sylarex.ctrac.model.MerchandisingInfo;
import com.sylarex.ctrac.model.SaleItem;
import com.sylarex.ctrac.model.SalePrice;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Sale price, sales volume, merchandising info, POP photos and lucky-draw count, from the store and main menus. */
public class SaleMerchandisingTest extends AppFixture {
    private static final int STORE_ID = 10001;

    private SaleAndMerchandisingActivity fromStoreMenu() {
        return openTile(checkIn(startWork(loginAndDownload()), "Shwe Kyal Kone Zone"), "Sale & Merchandising", SaleAndMerchandisingActivity.class);
    }

    /** Shows the tab and returns its fragment's view. */
    private static View tab(SaleAndMerchandisingActivity screen, int position, Class<? extends Fragment> type) {
        ((ViewPager) screen.findViewById(R.id.viewPager)).setCurrentItem(position);
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments())
            if (type.isInstance(fragment)) return fragment.getView();
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    /** Taps the product's row of a list tab and answers its number dialog (null keeps the pre-filled text). */
    private static void enterNumber(View tab, String product, String number) {
        row(tab, R.id.recyclerView, R.id.txtProductName, product).performClick();
        EditText input = ShadowDialog.getLatestDialog().findViewById(R.id.edtPrice);
        if (number != null) input.setText(number);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    private static double price(ProductDataset products, int storeId, int uid, int productId) {
        for (SalePrice price : products.getProductSalePrices(storeId, uid))
            if (price.getProductId() == productId) return price.getPrice();
        throw new AssertionError("no product " + productId);
    }

    private static String shown(View tab, String product) {
        return ((TextView) row(tab, R.id.recyclerView, R.id.txtProductName, product).findViewById(R.id.txtPrice)).getText().toString();
    }

    @Test
    public void salePriceAndVolumeFromTheStoreMenu() {
        SaleAndMerchandisingActivity screen = fromStoreMenu();
        View prices = tab(screen, 0, SalePriceFragment.class);
        enterNumber(prices, "Golden Lager 640ml", "17500");
        enterNumber(prices, "Rival Lager 640ml", "16000");
        enterNumber(prices, "Golden Lager 640ml", "."); // not a number: kept as it was
        assertEquals("17,500.0", shown(prices, "Golden Lager 640ml"));
        ProductDataset products = new ProductDataset(app);
        assertEquals(17500.0, price(products, STORE_ID, session.getUID(), 101), 0.001);
        assertEquals(16000.0, price(products, STORE_ID, session.getUID(), 201), 0.001);

        View volumes = tab(screen, 1, SalesItemFragment.class);
        enterNumber(volumes, "Golden Lager 640ml", "5");
        // Reopened, the dialog shows "5.0"; OK keeps 5.
        enterNumber(volumes, "Golden Lager 640ml", null);
        enterNumber(volumes, "Golden Lager 640ml", ".");
        assertEquals("5", shown(volumes, "Golden Lager 640ml"));
        int stored = -1;
        for (SaleItem item : products.getProductSaleItems(STORE_ID, session.getUID()))
            if (item.getProductId() == 101) stored = (int) item.getQty();
        assertEquals(5, stored);
    }

    @Test
    public void merchandisingPopPhotoAndLuckyDrawCount() throws IOException {
        SaleAndMerchandisingActivity screen = fromStoreMenu();
        View other = tab(screen, 3, OtherFragment.class);
        ((EditText) other.findViewById(R.id.edtTableCount)).setText("4");
        ((Spinner) other.findViewById(R.id.spnShopSign)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        MerchandisingInfo info = new StoreDataset(app).getMerchandisingInfo(STORE_ID, session.getUID(), new Date());
        assertEquals(4, info.getTableCount());
        assertEquals(4, info.getShopSign());

        View pop = tab(screen, 2, PointOfPurchaseFragment.class);
        pop.findViewById(R.id.btnPOPTakePhoto).performClick();
        Intent camera = shadowOf(screen).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory() + "/C-TRAC/Photos", output.getLastPathSegment()))) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals("Photos (1)", ((TextView) pop.findViewById(R.id.txtPhotoTitle)).getText().toString());

        View count = tab(screen, 4, LuckyDrawFragment.class);
        ((EditText) count.findViewById(R.id.edtNewCountCap)).setText("120");
        count.findViewById(R.id.btnSave).performClick();
        assertEquals("120", session.getValue("LKDC_" + STORE_ID, ""));
        assertEquals("120", ((EditText) count.findViewById(R.id.edtPrevCountCap)).getText().toString());
    }

    @Test
    public void mainMenuTileOffersTodaysOutlets() {
        SaleAndMerchandisingActivity screen = openTile(loginAndDownload(), "Sale & Merchandising", SaleAndMerchandisingActivity.class);
        ListView outlets = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(3, outlets.getAdapter().getCount());
        int wholesaler = 0;
        while (!outlets.getAdapter().getItem(wholesaler).toString().equals("Kan Kaung Lat Kar")) wholesaler++;
        outlets.performItemClick(null, wholesaler, wholesaler);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Kan Kaung Lat Kar", ((Toolbar) screen.findViewById(R.id.toolbar)).getTitle().toString());
        enterNumber(tab(screen, 0, SalePriceFragment.class), "Golden Lager 640ml", "16200");
        assertEquals(16200.0, price(new ProductDataset(app), 10003, session.getUID(), 101), 0.001);
    }
}
