/*
 * Shows the photos saved for one store and adds new ones taken with the camera or picked from the
 * gallery. onCreate reads the store from the intent and calls loadStorePhotos, which fills a
 * two-column grid from StoreDataset. The menu opens callAddOutletPhoto; takePhoto and
 * photoFromGallery start other activities, and their results come back through onActivityResult.
 * That method needs a stored current location, records the photo path in two datasets with the
 * user id and coordinates, then reloads the grid. Pressing Home returns the changed store object
 * to the caller.
 */
package com.sylarex.ctrac.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sylarex.ctrac.Interface.ItemClickListener;
import com.sylarex.ctrac.R;
import com.sylarex.ctrac.adapter.StorePhotosRecyclerViewAdapter;
import com.sylarex.ctrac.dataset.SQLiteHandler;
import com.sylarex.ctrac.dataset.StoreDataset;
import com.sylarex.ctrac.dataset.StorePhotoDataset;
import com.sylarex.ctrac.helper.SessionManager;
import com.sylarex.ctrac.model.Stores;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

public class StorePhotosActivity extends AppCompatActivity {
    private StoreDataset dsStore;
    private StorePhotosRecyclerViewAdapter mAdapter;
    private RecyclerView mRecyclerView;

    private Stores storeData;
    protected Location currentLocation;
    private SessionManager sharedPref;

    /**
     * Set by takePhoto before the camera starts and read back in onActivityResult, so it must keep
     * its value across that round trip.
     */
    private File photoImageFile;

    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on them to tell a
     * camera result from a gallery result.
     */
    private final static int CAMERA_IMAGE_REQUEST = 1;
    private final static int GALLERY_IMAGE_REQUEST = 2;
    private static Uri fileUri = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_photos);
        // The launching intent must carry a Serializable Stores under "store.data"; without it
        // getExtras or the cast fails before the screen is built.
        storeData = (Stores) getIntent().getExtras().getSerializable("store.data");

        sharedPref = new SessionManager(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(storeData.getStoreNameMM());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        dsStore = new StoreDataset(this);
        loadStorePhotos();
    }

    /**
     * Re-reads the store's photo paths from the database and rebuilds the grid; onCreate calls it,
     * and so does each photo that is saved.
     */
    public void loadStorePhotos() {
        ArrayList<String> photos = dsStore.getOutletPhoto(storeData.getStoreId());
        // Stores the same list on storeData that the adapter shows, so a grid position also
        // indexes storeData.getStorePhotos in the click handler below.
        storeData.setAllPhotos(photos);

        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));

        mAdapter = new StorePhotosRecyclerViewAdapter(this, photos);
        mRecyclerView.setAdapter(mAdapter);

        mAdapter.setOnClickListener(new ItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                Intent intentFullPhoto = new Intent(StorePhotosActivity.this, StoreFullPhotoActivity.class);
                intentFullPhoto.putExtra("store.name", storeData.getStoreName());
                intentFullPhoto.putExtra("store.photo", storeData.getStorePhotos(position));
                startActivity(intentFullPhoto);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.store_photo_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // Up/Home puts the possibly changed storeData (new photo list and coordinates) into a
            // RESULT_OK intent before finishing, so the caller can pick up the changes.
            case android.R.id.home:
                Bundle bundle = new Bundle();
                bundle.putSerializable("store.data", storeData);
                Intent data = new Intent();
                data.putExtras(bundle);
                setResult(RESULT_OK, data);
                finish();
                break;
            case R.id.mmNewPhoto:
                callAddOutletPhoto();
                break;
        }

        // The superclass handler still runs after either case is handled.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The location check comes before the result code is looked at, so with no location in the
        // session this alert appears even for a cancelled pick, and the photo is not recorded.
        if (getCurrentLocation() == null){
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle("Alert");
            alertDialog.setMessage("C-TRAC Not found current location. Please contact administrator.");
            alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            alertDialog.show();
            return;
        }

        int vndrId = 0;
        String vndrPhotoPath = "";
        vndrId = storeData.getStoreId();
        // Cancelled or failed results skip all saving.
        if(resultCode == RESULT_OK) {
            boolean hasPhoto = false;
            switch (requestCode) {
                case CAMERA_IMAGE_REQUEST:
                    hasPhoto = true;
                    // takePhoto sets this file; if it is null there is no file to read, so nothing
                    // is saved.
                    if(photoImageFile == null){
                        hasPhoto = false;
                        break;
                    }
                    vndrPhotoPath =  photoImageFile.getPath();
                    // Rewrites the captured file in place, upright and downscaled; an empty string
                    // means the rewrite failed and the photo is dropped.
                    vndrPhotoPath = rotatePhotoByOrientation(vndrPhotoPath);
                    if (vndrPhotoPath.isEmpty()) {
                        hasPhoto = false;
                    }
                    break;
                case GALLERY_IMAGE_REQUEST:
                    hasPhoto = true;
                    Uri selectedImage = data.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};

                    // Asks the MediaStore for the DATA column of the picked image to get a file
                    // path rather than a content URI.
                    Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);

                    // A column index below zero means the provider has no DATA column; the null
                    // path then cancels the save.
                    String photoFilePath = columnIndex >= 0 ? cursor.getString(columnIndex) : null;
                    cursor.close();
                    if (photoFilePath == null) {
                        hasPhoto = false;
                        break;
                    }
                    photoFilePath = photoFilePath.replace("file://", "");
                    vndrPhotoPath = photoFilePath;
                    break;
                default:
                    Toast.makeText(this, "Something went wrong...", Toast.LENGTH_SHORT).show();
                    break;
            }
            if(hasPhoto) {
                // This call also refreshes the currentLocation field, which is then read for the
                // photo record below.
                Location cLocation = this.getCurrentLocation();
                if (cLocation == null) {
                    this.MessageDialog("Warning", "Wait a moment. Location Service is not started.");
                    return;
                }

                // Coordinates go onto storeData so they reach the caller through the Home result.
                storeData.setLatitude(cLocation.getLatitude());
                storeData.setLongitude(cLocation.getLongitude());

                // The path is written twice: once to the store's photo list that the grid shows,
                // and once as a photo record carrying the user id and the location.
                dsStore.newOutletPhoto(storeData.getStoreId(), vndrPhotoPath);

                SQLiteHandler userDatset = new SQLiteHandler(getApplicationContext());
                // The user id is stored as text; a value that is not numeric makes parseInt throw
                // NumberFormatException here.
                int uid = Integer.parseInt(userDatset.getUserDetails().get("uid"));

                StorePhotoDataset storePhoto = new StorePhotoDataset(getApplicationContext());
                storePhoto.newOutletPhoto(uid, storeData.getStoreId(), currentLocation.getLatitude(), currentLocation.getLongitude(),
                        vndrPhotoPath);

                // Rebuilds the grid so the new photo appears right away.
                loadStorePhotos();
            }
        }
    }


    /**
     * Replaces the cached copy of a store inside the JSON list kept in the session under
     * "stores_data". It returns false when nothing is cached or no entry has the same store id.
     */
    private boolean updateStoreData(Stores store) {
        String storesDataString = sharedPref.getValue("stores_data", "");
        if (storesDataString.equals("")) {
            return false;
        }
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        // Parses with the same date pattern used when the list is read; only the first entry with
        // a matching id is replaced, and the whole list is written back.
        ArrayList<Stores> storesData = gson.fromJson(storesDataString, new TypeToken<ArrayList<Stores>>(){}.getType());
        for (int index = 0; index < storesData.size(); index++) {
            if (store.getStoreId() == storesData.get(index).getStoreId()) {
                storesData.set(index, store);
                sharedPref.setValue("stores_data", new Gson().toJson(storesData, new TypeToken<ArrayList<Stores>>(){}.getType()));
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the last location saved in the session and caches it in currentLocation, which
     * onActivityResult reads later.
     */
    private Location getCurrentLocation() {
        currentLocation = sharedPref.getCurrentLocation();
        return currentLocation;
    }


    /**
     * Offers camera, gallery or cancel. The switch in the listener depends on the order of the
     * option array, so reorder both together.
     */
    public void callAddOutletPhoto() {
        final String[] option = new String[] { "Take Photo", "Choose from Gallery", "Cancel" };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("New Store Photo").setItems(option, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        takePhoto();
                        break;
                    case 1:
                        photoFromGallery();
                        break;
                    case 2:
                        dialog.dismiss();
                        break;
                }
            }
        });

        builder.create();
        builder.show();
    }

    /**
     * Builds a random 14-letter lowercase name for a new camera file, drawing each letter from the
     * codes 97 to 122.
     */
    public String generateFilename(){
        int leftLimit = 97; // letter 'a'
        int rightLimit = 122; // letter 'z'
        int targetStringLength = 14;
        StringBuilder buffer = new StringBuilder(targetStringLength);
        for (int i = 0; i < targetStringLength; i++) {
            // nextFloat is in [0, 1), so the offset runs from 0 to 25 and never reaches 123. For
            // example, 0.5 * 26 = 13 gives 97 + 13 = 110, the letter 'n'.
            int randomLimitedInt = leftLimit + (int)(new Random().nextFloat() * (rightLimit - leftLimit + 1));
            buffer.append((char) randomLimitedInt);
        }
        return buffer.toString();
    }

    /**
     * Creates the C-TRAC/Photos folder in external storage, picks a random .jpg name there, and
     * asks the camera app to write the full image to that file.
     */
    public void takePhoto(){
        String root = Environment.getExternalStorageDirectory().toString() + "/C-TRAC";
        String imageFolderPath = root + "/Photos";
        File imagesFolder = new File(imageFolderPath);
        // mkdirs returns false when the folder already exists; the result is ignored and the code
        // goes on either way.
        imagesFolder.mkdirs();
        String imageName = generateFilename() + ".jpg";
        photoImageFile = new File(imageFolderPath, imageName);

        // The file is shared with the camera app through a FileProvider content URI, and the
        // authority string must match the provider declared for the app.
        fileUri = FileProvider.getUriForFile(this, "com.sylarex.ctrac.provider", photoImageFile);

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        startActivityForResult(takePictureIntent, CAMERA_IMAGE_REQUEST);
    }

    /**
     * Shows a styled alert that cannot be cancelled; only its Ok button closes it.
     */
    private void MessageDialog(String titleDialog, String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.Ctrac_AlertDialog);
        alertDialogBuilder.setTitle(titleDialog)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }


    /**
     * Reads the EXIF orientation, decodes the image at reduced size, rotates the pixels to match,
     * and overwrites the same file as JPEG. It returns the path on success or an empty string on
     * IOException.
     */
    private String rotatePhotoByOrientation(String vndrPhotoPath) {
        String filename = vndrPhotoPath;
        int rotate = 0;
        try {

            ExifInterface exif = new ExifInterface(filename);
            // A missing tag counts as normal, and so does any value other than the three rotations
            // handled below, so rotate stays 0.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }

            Matrix matrix = new Matrix();
            matrix.postRotate(rotate);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 4 divides each dimension by 4. For example, a 4000x3000 photo
            // decodes to 1000x750, and a 90-degree turn then makes it 750x1000.
            options.inSampleSize = 4;
            Bitmap sourceBitmap = BitmapFactory.decodeFile(filename, options);

            // Passing true filters the pixels while the matrix turns them; with a rotation of 0
            // this is only a copy.
            Bitmap rotatedBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(),
                    matrix, true);

            // Writes over the original file, so the full-size image and its EXIF data are replaced
            // by the smaller upright JPEG.
            FileOutputStream fos = new FileOutputStream(filename);

            rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

            fos.close();

            sourceBitmap.recycle();
            rotatedBitmap.recycle();
        } catch (IOException e) {
            e.printStackTrace();
            filename = "";
        }
        return filename;
    }

    /**
     * Opens the system picker for images in external storage; onActivityResult gets the choice
     * with GALLERY_IMAGE_REQUEST.
     */
    private void photoFromGallery() {

        Intent photoFromGalleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(photoFromGalleryIntent, GALLERY_IMAGE_REQUEST);

    }

    /**
     * Compresses the bitmap to JPEG at quality 100 and returns it as Base64 text; the DEFAULT flag
     * wraps the output into lines.
     */
    public String getStringImage(Bitmap bmp){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] imageBytes = baos.toByteArray();
        String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        return encodedImage;
    }
}
