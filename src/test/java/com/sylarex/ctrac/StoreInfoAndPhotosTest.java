package com.sylarex.ctrac;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.sylarex.ctrac.activity.StoreActivity;
import com.sylarex.ctrac.activity.StoreFullPhotoActivity;
import com.sylarex.ctrac.activity.StoreInfoActivity;
import com.sylarex.ctrac.activity.StorePhotosActivity;
import com.sylarex.ctrac.activity.StoresActivity;
import com.sylarex.ctrac.dataset.StoreDataset;
import com.sylarex.ctrac.dataset.StorePhotoDataset;
import com.sylarex.ctrac.model.OutletPhotoModel;
import com.sylarex.ctrac.model.Stores;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Store information (fields, map, navigation) and store photos (grid, camera, gallery, full photo). */
public class StoreInfoAndPhotosTest extends AppFixture {

    /** Outlet 10001 "Golden Star Grocery", shown as "Shwe Kyal Kone Zone"; the server holds photos 5001 and 5002. */
    private static final String STORE = "Shwe Kyal Kone Zone";

    @Test
    public void storeInformationShowsTheStoreAndOpensMapAndNavigation() {
        StoreInfoActivity info = openStoreInfo();
        assertEquals("Golden Star Grocery", ((EditText) info.findViewById(R.id.edtName)).getText().toString());
        assertEquals("Bahan", ((EditText) info.findViewById(R.id.spnTownship)).getText().toString());
        assertEquals("Retail", ((EditText) info.findViewById(R.id.spnChannel)).getText().toString());

        info.findViewById(R.id.btnMap).performClick();
        Intent map = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("http://maps.google.com/maps?q=loc:16.8105,96.1562", map.getDataString());

        session.setCurrentLocation(16.8, 96.15);
        info.findViewById(R.id.btnNavigation).performClick();
        assertEquals("http://maps.google.com/maps?saddr=16.8,96.15&daddr=16.8105,96.1562",
                shadowOf(info).getNextStartedActivity().getDataString());

        // Up hands the store back to StoreActivity (request 1144)
        shadowOf(info).clickMenuItem(android.R.id.home);
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
        assertEquals(10001, ((Stores) shadowOf(info).getResultIntent().getSerializableExtra("store.data")).getStoreId());
    }

    @Test
    public void mapAndNavigationAreRefusedForAStoreWithoutLocation() {
        Intent intent = storeInfoIntent();
        Stores noLocation = (Stores) intent.getSerializableExtra("store.data");
        noLocation.setLatitude(0.0);
        intent.putExtra("store.data", noLocation);
        StoreInfoActivity info = Robolectric.buildActivity(StoreInfoActivity.class, intent).setup().get();

        for (int button : new int[]{R.id.btnMap, R.id.btnNavigation}) {
            info.findViewById(button).performClick();
            assertEquals("This store is not have location.", dialogMessage());
            assertNull(shadowOf(info).getNextStartedActivity());
        }
    }

    @Test
    public void storePhotosGridCameraAndGalleryPhotosAndFullPhoto() throws Exception {
        StoreInfoActivity info = openStoreInfo();
        info.findViewById(R.id.btnPhoto).performClick();
        StorePhotosActivity photos = next(info, StorePhotosActivity.class);
        assertEquals(2, grid(photos).getAdapter().getItemCount());

        session.setCurrentLocation(16.81, 96.15);
        String path = takePhoto(photos, R.id.mmNewPhoto);

        assertEquals(Arrays.asList("5001", "5002", path), new StoreDataset(app).getOutletPhoto(10001));
        List<OutletPhotoModel> rows = new StorePhotoDataset(app).getOutletPhotos(1);
        assertEquals(1, rows.size());
        assertEquals(10001, rows.get(0).getVendorId());
        assertEquals(path, rows.get(0).getPhotoFilename());
        assertEquals("N", rows.get(0).getFlag());

        // from the gallery: the picked image's file path (MediaStore DATA) is stored
        shadowOf(photos).clickMenuItem(R.id.mmNewPhoto);
        chooseListItem(1);
        Intent pick = shadowOf(photos).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        ContentValues image = new ContentValues();
        image.put(MediaStore.Images.Media.DISPLAY_NAME, "shop.jpg");
        image.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri picked = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        Cursor gallery = app.getContentResolver().query(picked, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        gallery.moveToFirst();
        String galleryPath = gallery.getString(0);
        gallery.close();
        shadowOf(photos).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(galleryPath, new StoreDataset(app).getOutletPhoto(10001).get(3));
        assertEquals(2, new StorePhotoDataset(app).getOutletPhotos(1).size());

        assertEquals(4, grid(photos).getAdapter().getItemCount());
        cell(photos, 0).performClick();
        StoreFullPhotoActivity full = next(photos, StoreFullPhotoActivity.class);
        assertEquals("Golden Star Grocery", full.getIntent().getStringExtra("store.name"));
        assertEquals("5001", full.getIntent().getStringExtra("store.photo"));

        // the photo taken on the device shows in its cell and full size
        ImageView cellImage = cell(photos, 2).findViewById(R.id.imgStorePhoto);
        waitFor(() -> cellImage.getDrawable() != null);
        cell(photos, 2).performClick();
        StoreFullPhotoActivity taken = next(photos, StoreFullPhotoActivity.class);
        assertEquals(path, taken.getIntent().getStringExtra("store.photo"));
        ImageView fullImage = taken.findViewById(R.id.imgFullPhoto);
        waitFor(() -> fullImage.getDrawable() != null);
    }

    /**
     * Main → Stores → Start Work → the store (no check-in needed) → its "Store Information" tile:
     * the intent StoreActivity starts for request 1144.
     */
    private Intent storeInfoIntent() {
        StoresActivity stores = startWork(loginAndDownload());
        row(stores, R.id.recyclerView, R.id.txtTitle, STORE).performClick();
        StoreActivity store = next(stores, StoreActivity.class);
        row(store, R.id.recyclerView, R.id.txtName, "Store Information").performClick();
        Intent intent = shadowOf(store).getNextStartedActivity();
        assertEquals(StoreInfoActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private StoreInfoActivity openStoreInfo() {
        return Robolectric.buildActivity(StoreInfoActivity.class, storeInfoIntent()).setup().get();
    }

    private static RecyclerView grid(Activity activity) {
        return activity.findViewById(R.id.recyclerView);
    }

    /** The laid-out cell at the given position of the screen's photo grid. */
    static View cell(Activity activity, int position) {
        RecyclerView grid = grid(activity);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 1080, 20000);
        return grid.getLayoutManager().findViewByPosition(position);
    }

    /** Taps the given item of the list dialog shown last. */
    /**
     * The screen's new-photo menu item, then "Take Photo"; plays the camera: writes a small JPEG
     * to the file behind the FileProvider output URI and returns RESULT_OK. Returns the file's path.
     */
    static String takePhoto(Activity screen, int menuItem) throws Exception {
        shadowOf(screen).clickMenuItem(menuItem);
        chooseListItem(0);
        Intent camera = shadowOf(screen).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.sylarex.ctrac.provider", output.getAuthority());
        File photo = new File(Environment.getExternalStorageDirectory() + "/C-TRAC/Photos", output.getLastPathSegment());
        try (OutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        return photo.getPath();
    }
}
