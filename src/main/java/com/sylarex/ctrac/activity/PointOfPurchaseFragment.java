/*
 * Takes photos with the device camera app, rotates each saved image upright in place, and shows
 * the images as thumbnails in a two-column grid with a count title. takePhoto creates a randomly
 * named JPEG path under the external storage folder C-TRAC/Photos, shares it through a
 * FileProvider and starts the capture intent. onActivityResult then rewrites that file with the
 * correct rotation, adds its path to photos and calls loadPhotos to rebuild the grid. The pending
 * file path survives recreation through onSaveInstanceState and onCreate. The photo list itself
 * lives only in memory and starts empty each time the view is created.
 */
package com.sylarex.ctrac.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.sylarex.ctrac.R;
import com.sylarex.ctrac.adapter.PhotoThumbRecyclerViewAdapter;
import com.sylarex.ctrac.helper.SessionManager;
import com.sylarex.ctrac.model.Stores;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

public class PointOfPurchaseFragment extends Fragment {

    /**
     * Marks the capture request so that onActivityResult can tell its result apart from others.
     */
    private static final int REQCODE_CAMERA = 24;

    private Stores storeData;

    /**
     * The file the camera is asked to write into. takePhoto sets it and onActivityResult reads it
     * back.
     */
    private File photoImageFile;
    private ArrayList<String> photos;

    private TextView txtPhotoTitle;

    private SessionManager sharedPref;
    private String type;
    private int user_id;

    private Context ctx;
    private int uid;

    private static Uri fileUri = null;

    private RecyclerView mRecyclerView;

    public PointOfPurchaseFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the pending capture path, so a fragment that was recreated while the camera was
        // open still finds the file when the result arrives.
        String savedPhotoPath = savedInstanceState != null ? savedInstanceState.getString("photoImageFile") : null;
        if (savedPhotoPath != null) {
            photoImageFile = new File(savedPhotoPath);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (photoImageFile != null) {
            outState.putString("photoImageFile", photoImageFile.getPath());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.point_of_purchase_fragment, container, false);

        ctx = getContext();
        sharedPref = new SessionManager(ctx);
        uid = sharedPref.getUID();

        Button btnPOPTakePhoto = (Button) view.findViewById(R.id.btnPOPTakePhoto);
        btnPOPTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takePhoto();
            }
        });

        // A new empty list each time the view is created, so earlier thumbnails are not kept once
        // the view is rebuilt.
        photos = new ArrayList<String>();

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        txtPhotoTitle = (TextView) view.findViewById(R.id.txtPhotoTitle);

        loadPhotos();

        return view;
    }

    public void loadPhotos() {

        // The title shows the current count; for example, three captured photos give "Photos (3)".
        txtPhotoTitle.setText("Photos (" + String.valueOf(photos.size()) + ")");

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));

        // A new adapter is built on every call, so adding one photo redraws the whole grid.
        PhotoThumbRecyclerViewAdapter mAdapter = new PhotoThumbRecyclerViewAdapter(getActivity(), photos);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setLongClickListener(new PhotoThumbRecyclerViewAdapter.ItemListener() {
            @Override
            public boolean onLongClick(View view, int position) {
                return false;
            }
        });

    }

    /**
     * Reads the EXIF orientation, decodes the image at a quarter of its width and height, rotates
     * it, and overwrites the same file as a quality-100 JPEG. It returns the filename on success
     * and an empty string on an IOException. Because Bitmap.compress writes no EXIF data, the
     * rewritten file carries no orientation tag that would make a viewer rotate it a second time.
     */
    private String rotatePhotoByOrientation(String filename) {
        int rotate = 0;

        try {

            ExifInterface exif = new ExifInterface(filename);

            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            // Any other orientation, including normal, undefined or mirrored, leaves rotate at 0,
            // so the image is only downsampled and re-encoded.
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
            // Each side is divided by 4; for example, a 4000x3000 photo decodes to 1000x750, which
            // keeps the bitmap small in memory.
            options.inSampleSize = 4;

            Bitmap sourceBitmap = BitmapFactory.decodeFile(filename, options);
            Bitmap rotatedBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);

            FileOutputStream fos = new FileOutputStream(filename);
            rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

            fos.close();

            sourceBitmap.recycle();
            rotatedBitmap.recycle();

            return filename;

        } catch (IOException e) {

            e.printStackTrace();
            return "";

        }
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed capture adds nothing to the list.
        if(resultCode != Activity.RESULT_OK) { return; }
        if(requestCode == REQCODE_CAMERA) {

            // This relies on photoImageFile being set by takePhoto or restored in onCreate.
            String filename = photoImageFile.getPath();
            filename = rotatePhotoByOrientation(filename);

            // An empty string is the failure signal from rotatePhotoByOrientation, so unreadable
            // files are not listed.
            if(!filename.equals("")) {
                photos.add(filename);
                loadPhotos();
            }

        }
    }

    public void takePhoto() {

        String root = Environment.getExternalStorageDirectory().toString() + "/C-TRAC";

        String imageFolderPath = root + "/Photos";
        File imagesFolder = new File(imageFolderPath);
        // mkdirs also returns false when the folder already exists, which is why its result is not
        // checked.
        imagesFolder.mkdirs();

        String imageName = generateFilename() + ".jpg";

        photoImageFile = new File(imageFolderPath, imageName);
        // The authority string must match a FileProvider that the app declares, or getUriForFile
        // throws.
        fileUri = FileProvider.getUriForFile(getActivity(), "com.sylarex.ctrac.provider", photoImageFile);

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        takePictureIntent.putExtra("android.intent.extra.quickCapture", true);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

        startActivityForResult(takePictureIntent, REQCODE_CAMERA);
    }

    /**
     * Builds a random 14-letter lowercase name. nextFloat is in [0, 1), and multiplying it by 26
     * gives an offset from 0 to 25 that is added to 97. For example, 0.5 gives an offset of 13,
     * which is character 110, 'n'. No check is made against names that already exist.
     */
    public String generateFilename() {

        int leftLimit = 97; // letter 'a'
        int rightLimit = 122; // letter 'z'
        int targetStringLength = 14;

        StringBuilder buffer = new StringBuilder(targetStringLength);

        for (int i = 0; i < targetStringLength; i++) {
            int randomLimitedInt = leftLimit + (int)(new Random().nextFloat() * (rightLimit - leftLimit + 1));
            buffer.append((char) randomLimitedInt);
        }

        return buffer.toString();
    }

}
