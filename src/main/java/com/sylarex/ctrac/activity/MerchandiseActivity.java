/*
 * Runs the merchandise screen for one store, with a list of merchandise usage quantities and a
 * two-column grid of merchandise photos, both read from MerchandiseDataset for the store and the
 * current date. Editing quantities and adding photos are only possible when the intent's
 * "store.isCurrentCheckIn" flag is true. A new photo comes either from the camera, which writes
 * into a file created by takePhoto, or from a gallery pick resolved to a file path.
 * onActivityResult turns either one into a Merchandise record, and updateMerchandisePhoto saves it
 * and rebuilds the grid.
 */
package com.sylarex.ctrac.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sylarex.ctrac.R;
import com.sylarex.ctrac.adapter.MercUsingRecyclerViewAdapter;
import com.sylarex.ctrac.adapter.MerchandisePhotosRecyclerViewAdapter;
import com.sylarex.ctrac.dataset.MerchandiseDataset;
import com.sylarex.ctrac.helper.SessionManager;
import com.sylarex.ctrac.helper.SimpleDividerItemDecoration;
import com.sylarex.ctrac.model.MercUsing;
import com.sylarex.ctrac.model.MercUsingList;
import com.sylarex.ctrac.model.Merchandise;
import com.sylarex.ctrac.model.Stores;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

public class MerchandiseActivity extends AppCompatActivity {
    /**
     * Request codes that onActivityResult uses to tell a camera result from a gallery pick.
     */
    private static final int REQCODE_CAMERA = 24;
    private static final int REQCODE_PHOTOS = 27;

    private static Uri fileUri = null;

    private Stores storeData;
    private Boolean isCurrentCheckIn;
    private MerchandiseDataset dsMerchadise;
    private MerchandisePhotosRecyclerViewAdapter mAdapter;
    private ArrayList<Merchandise> merchandises;

    private SessionManager sharedPref;

    /**
     * Target file for the camera app. It must survive until onActivityResult, so
     * onSaveInstanceState and onCreate carry its path across activity recreation.
     */
    private File photoImageFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchandise);

        sharedPref = new SessionManager(this);

        // Restores the pending camera file if the activity was destroyed while the camera app was
        // in front.
        if (savedInstanceState != null && savedInstanceState.getString("photoImageFile") != null) {
            photoImageFile = new File(savedInstanceState.getString("photoImageFile"));
        }

        // Both extras are required: storeData is dereferenced right away, and isCurrentCheckIn is
        // unboxed in several checks.
        Bundle intentBundle = getIntent().getExtras();
        storeData = (Stores) intentBundle.getSerializable("store.data");
        isCurrentCheckIn = intentBundle.getBoolean("store.isCurrentCheckIn");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(storeData.getStoreNameMM());
        toolbar.setSubtitle("Merchandise Photos");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        dsMerchadise = new MerchandiseDataset(this);

        loadMercUsing();
        loadMerchandisePhotos();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (photoImageFile != null) {
            outState.putString("photoImageFile", photoImageFile.getPath());
        }
    }

    /**
     * Rebuilds the usage list from the dataset on every call, including after each saved quantity,
     * so the shown values always come from storage rather than from the edited objects.
     */
    public void loadMercUsing(){
        final ArrayList<MercUsingList> mercUsingLists = dsMerchadise.getMercUsingList(storeData.getStoreId(), new Date());
        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.recyclerViewMercUsing);
        mRecyclerView.setHasFixedSize(true);
        // The adapter is only null on the first call, so the divider is added once and repeated
        // reloads do not stack extra dividers.
        if (mRecyclerView.getAdapter() == null) {
            mRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(this));
        }
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        MercUsingRecyclerViewAdapter mAdapter = new MercUsingRecyclerViewAdapter(this, mercUsingLists);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        mAdapter.setClickListener(new MercUsingRecyclerViewAdapter.ItemListener() {
            @Override
            public void onClick(View view, int position) {
                // Outside a current check-in the list is read-only, and taps are ignored.
                if(!isCurrentCheckIn) return;
                final MercUsingList mercUsingList = mercUsingLists.get(position);

                AlertDialog.Builder alert = new AlertDialog.Builder(MerchandiseActivity.this);
                alert.setTitle("Input Quantity");
                alert.setIcon(R.drawable.ic_information_dialog);

// Set an EditText view to get user input
                final EditText input = new EditText(MerchandiseActivity.this);
                input.setInputType(InputType.TYPE_CLASS_NUMBER);
                input.setRawInputType(Configuration.KEYBOARD_12KEY);
                // Pre-fills the dialog with the current quantity so the user edits rather than
                // retypes it.
                input.setText(String.valueOf(mercUsingList.getQuantity()));
                alert.setView(input);

                alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // A fresh MercUsing carries only the product id, vendor id and quantity.
                        // Store and date are not set here and are left to storeMercUsing.
                        MercUsing mercUsing = new MercUsing();
                        mercUsing.setProductId(mercUsingList.getProductId());
                        mercUsing.setVendorId(mercUsingList.getVendorId());
                        int quantity;
                        try {
                            quantity = Integer.parseInt(input.getText().toString());
                        } catch (NumberFormatException e) {
                            // Empty or non-numeric input, or a number outside int range, closes
                            // the dialog without saving anything.
                            return;
                        }
                        mercUsing.setQuantity(quantity);

                        dsMerchadise.storeMercUsing(mercUsing);

                        // Reloads the list so the new quantity appears, which also attaches a new
                        // adapter and click listener.
                        loadMercUsing();

                    }
                });

                alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Canceled.
                    }
                });

                alert.show();

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The add-photo menu exists only during a current check-in, so callAddOutletPhoto cannot
        // be reached otherwise.
        if(isCurrentCheckIn) {
            getMenuInflater().inflate(R.menu.merchandise_menu, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // default sits before the home case, so any item id not listed below also finishes the
            // activity.
            default:
            case android.R.id.home:
                finish();
                break;
            case R.id.miNewPhoto:
                callAddOutletPhoto();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results are ignored, and filename stays "" unless a branch fills it in.
        if(resultCode == Activity.RESULT_OK) {
            Merchandise merchandise = new Merchandise();
            merchandise.setStoreId(storeData.getStoreId());

            String filename = "";
            if(requestCode == REQCODE_CAMERA){
                // Camera results carry no data intent; the photo is in the file chosen in
                // takePhoto, which is rotated and downsized in place.
                filename = photoImageFile.getPath();
                filename = rotatePhotoByOrientation(filename);
            }else
            if(requestCode == REQCODE_PHOTOS){
                Uri selectedImage = data.getData();
                // Asks the media provider for the picked image's file path through the DATA
                // column, so only images that have a path there can be added.
                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                Cursor cursor = getContentResolver().query(selectedImage,
                        filePathColumn, null, null, null);
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                            // A missing column or null path leaves filename empty, and the pick is
                            // then skipped.
                            String photoFilePath = columnIndex >= 0 ? cursor.getString(columnIndex) : null;
                            if (photoFilePath != null) {
                                filename = photoFilePath.replace("file://","");
                            }
                        }
                    } finally {
                        cursor.close();
                    }
                }
            }

            // A failed rotation or unresolved gallery pick leaves filename empty, so no record is
            // written.
            if(!filename.equals("")){
                merchandise.setFilename(filename);
                updateMerchandisePhoto(merchandise);
            }
        }

    }

    /**
     * Creates a new adapter on each call with the store's photos for the current date, laid out as
     * a two-column vertical staggered grid.
     */
    public void loadMerchandisePhotos(){
        ArrayList<Merchandise> merchandisePhotos = dsMerchadise.getMerchandiseOfOutlets(storeData.getStoreId(), new Date());
        RecyclerView mRecyclerView = (RecyclerView)findViewById(R.id.recyclerView);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        mAdapter = new MerchandisePhotosRecyclerViewAdapter(this, merchandisePhotos);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnLongClickListener(new MerchandisePhotosRecyclerViewAdapter.ItemLongClickListener() {
            @Override
            public boolean onLongClick(View view, int position) {
                // Returning false means the long press is not consumed and does nothing here.
                return false;
            }
        });
    }

    /**
     * Works on a JSON list kept in SessionManager under "merchandise_phots", not on
     * MerchandiseDataset. It removes the entry at the given index and writes the list back, then
     * reloads the grid from the dataset.
     */
    public void deleteMerchandisePhotoItem(int deleteItemIndex){
        String merchandiseJsonString = sharedPref.getValue("merchandise_phots", "");
        merchandises = new Gson().fromJson(merchandiseJsonString, new TypeToken<ArrayList<Merchandise>>(){}.getType());
        merchandises.remove(deleteItemIndex);
        sharedPref.setValue("merchandise_phots", new Gson().toJson(merchandises, new TypeToken<ArrayList<Merchandise>>() {}.getType()));

        loadMerchandisePhotos();
    }

    /**
     * Saves the record, then reloads the grid so the new photo appears.
     */
    public void updateMerchandisePhoto(Merchandise merchandise){
        dsMerchadise.newMerchandise(merchandise);

        loadMerchandisePhotos();
    }

    /**
     * Reads the EXIF orientation, rotates the image upright, and overwrites the same file as a
     * JPEG. It returns the filename on success and "" on an IOException.
     */
    private String rotatePhotoByOrientation(String filename){
        try {
            ExifInterface exif = new ExifInterface(filename);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            int rotate = 0;
            // Only the three pure rotation values are handled; any other orientation, including
            // mirrored ones, leaves rotate at 0.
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
            // Decodes at a quarter of the width and height to limit memory, e.g. 4000x3000 becomes
            // 1000x750. The file written back is therefore smaller than the camera output.
            options.inSampleSize = 4;
            Bitmap sourceBitmap = BitmapFactory.decodeFile(filename, options);
            Bitmap rotatedBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0,
                    sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);

            // Writes over the original file, so after this the stored path points to the upright,
            // downsized image.
            FileOutputStream fos = new FileOutputStream(filename);
            rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();

            // Both bitmaps are released once the JPEG is written, since neither is used
            // afterwards.
            sourceBitmap.recycle();
            rotatedBitmap.recycle();

        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        return filename;
    }

    /**
     * Offers camera, gallery or cancel. Each choice starts its own activity for result and ends in
     * onActivityResult.
     */
    public void callAddOutletPhoto(){
        final String[] option = {"Take Photo", "Choose from Gallery", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Merchandise Photo").setItems(option, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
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
    public  void takePhoto(){
        // Photos go to C-TRAC/Photos on external storage, and mkdirs creates the folder on first
        // use.
        String root = Environment.getExternalStorageDirectory().toString() + "/C-TRAC";
        String imageFolderPath = root + "/Photos";
        File imagesFolder = new File(imageFolderPath);
        imagesFolder.mkdirs();

        // A random 14-letter name makes collisions with existing photos unlikely, but nothing
        // checks for them.
        String imageName = generateFilename() + ".jpg";
        photoImageFile = new File(imageFolderPath, imageName);
        // The camera app gets a content URI from the FileProvider with this authority, which must
        // match the provider declared for the app, rather than a raw file path.
        fileUri = FileProvider.getUriForFile(this, "com.sylarex.ctrac.provider", photoImageFile);
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

        startActivityForResult(takePictureIntent, REQCODE_CAMERA);
    }

    /**
     * Builds a 14-character string of random lowercase letters a to z.
     */
    public String generateFilename(){
        int leftLimit = 97; // letter 'a'
        int rightLimit = 122; // letter 'z'
        int targetStringLength = 14;
        Random random = new Random();
        StringBuilder buffer = new StringBuilder(targetStringLength);
        for (int i = 0; i < targetStringLength; i++) {
            // nextFloat is in [0,1), and scaling by 26 and truncating gives 0 to 25. For example
            // 0.5 gives 13, and 97 + 13 = 110 is 'n'. 122 + 1 is never reached.
            int randomLimitedInt = leftLimit + (int)
                    (random.nextFloat() * (rightLimit - leftLimit + 1));
            buffer.append((char) randomLimitedInt);
        }
        return buffer.toString();
    }

    private void photoFromGallery(){
        Intent photoFromGalleryIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(photoFromGalleryIntent, REQCODE_PHOTOS);
    }

    /**
     * Compresses the bitmap to full-quality JPEG and returns the bytes as Base64 text, with line
     * breaks from Base64.DEFAULT.
     */
    public String getStringImage(Bitmap bmp){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] imageBytes = baos.toByteArray();
        String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        return encodedImage;
    }

}
