/*
 * Shows the photos of one interest point, passed in as the serializable extra "interest.point", in
 * a two-column grid. The menu adds photos from the camera or the gallery, opens a form to edit the
 * point's title and note, and sends the point back to the caller as RESULT_OK. Picked or captured
 * files are recorded as InterestPointPhoto rows through InterestPointDataset, added to the
 * in-memory point, and the point is then saved again. The camera target file is kept in
 * photoImageFile and stored in the saved instance state, so the path survives if the activity is
 * recreated before the camera result arrives.
 */
package com.sylarex.ctrac.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.TextInputEditText;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.sylarex.ctrac.R;
import com.sylarex.ctrac.adapter.InterestPointPhotoRecyclerViewAdapter;
import com.sylarex.ctrac.dataset.InterestPointDataset;
import com.sylarex.ctrac.model.InterestPoint;
import com.sylarex.ctrac.model.InterestPointPhoto;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

public class InterestPointPhotoActivity extends AppCompatActivity {

    private static final int REQCODE_CAMERA = 24;
    private static final int REQCODE_PHOTOS = 27;

    /**
     * Content URI from FileProvider for the file the camera should write to; the result handler
     * uses photoImageFile, not this URI.
     */
    private static Uri fileUri = null;

    private InterestPoint interestPoint;
    private InterestPointDataset dsInterest;
    private Toolbar toolbar;
    /**
     * Set by takePhoto and restored in onCreate, then read in onActivityResult for camera results.
     */
    private File photoImageFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interest_point_photo);

        // The path is stored under the same key in onSaveInstanceState.
        if (savedInstanceState != null && savedInstanceState.getString("photo.image.file") != null) {
            photoImageFile = new File(savedInstanceState.getString("photo.image.file"));
        }

        // The starting intent must carry the point under "interest.point", as both callers in
        // InterestPointActivity do.
        interestPoint = (InterestPoint) getIntent().getExtras().getSerializable("interest.point");
        dsInterest = new InterestPointDataset(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(interestPoint.getTitle());
        toolbar.setSubtitle("A list of photos in the interest point.");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        loadInterestPointPhotos();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (photoImageFile != null) outState.putString("photo.image.file", photoImageFile.getPath());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.interest_point_photo_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.miNewPhoto:
                choosePhotoFrom();
                break;
            case R.id.miViewNote:
                viewNote();
                break;
            // Every other item, including the Up arrow, returns the possibly edited point under
            // the same key with RESULT_OK and closes the screen.
            default:
                Bundle bundle = new Bundle();
                bundle.putSerializable("interest.point", interestPoint);
                Intent data = new Intent();
                data.putExtras(bundle);
                InterestPointPhotoActivity.this.setResult(RESULT_OK, data);
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_OK) return;

        String filename;

        switch (requestCode) {
            case REQCODE_CAMERA:
                // photoImageFile holds the path chosen in takePhoto, where the camera was told to
                // write its image.
                filename = photoImageFile.getPath();
                filename = rotatePhotoByOrientation(filename);
                // An empty name means the rotation step failed, and then no photo row is created.
                if (!filename.equals("")) newInterestPointPhoto(filename);
                break;
            case REQCODE_PHOTOS:
                Uri selectedImage = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                // Asks the media provider for the file-system path of the picked image through its
                // DATA column.
                Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null,null);
                String photoFilePath = null;
                if (cursor != null) {
                    try {
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        // The path stays null when the query returns no row or the column is
                        // missing.
                        if (cursor.moveToFirst() && columnIndex >= 0) photoFilePath = cursor.getString(columnIndex);
                    } finally {
                        cursor.close();
                    }
                }
                filename = photoFilePath == null ? "" : photoFilePath.replace("file://","");
                if (!filename.equals("")) newInterestPointPhoto(filename);
                break;
        }
    }

    /**
     * Rotates the image upright according to its EXIF orientation tag and overwrites the same file
     * with the result, returning the path, or "" on an I/O error.
     */
    private String rotatePhotoByOrientation(String filename) {
        int rotate = 0;
        try {
            ExifInterface exif = new ExifInterface(filename);
            // When the tag is missing the default 1 applies, which leaves rotate at 0, but the
            // file is still decoded and rewritten.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);

            switch (orientation) {
                case 8:
                    rotate = 270;
                    break;

                case 3:
                    rotate = 180;
                    break;

                case 6:
                    rotate = 90;
                    break;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(rotate);

            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at one quarter of the width and height, so a 4000x3000 photo is saved back
            // as 1000x750.
            options.inSampleSize = 4;

            Bitmap bmpSample = BitmapFactory.decodeFile(filename, options);

            Bitmap rotatedBitmap = Bitmap.createBitmap(bmpSample, 0, 0,
                    bmpSample.getWidth(), bmpSample.getHeight(), matrix, true);

            // Writing to the same path replaces the original camera image with the smaller,
            // rotated JPEG.
            FileOutputStream fos = new FileOutputStream( filename);
            rotatedBitmap.compress( Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();

            bmpSample.recycle();
            rotatedBitmap.recycle();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }

        return filename;
    }

    /**
     * Stores the photo under the point's id, adds it to the in-memory point so the point returned
     * to the caller includes it, and saves the point.
     */
    public void newInterestPointPhoto(String filename) {
        InterestPointPhoto interestPointPhoto = new InterestPointPhoto();
        interestPointPhoto.setInterestId(interestPoint.getId());
        interestPointPhoto.setFilename(filename);

        dsInterest.newInterestPointPhoto(interestPointPhoto);
        interestPoint.newInterestPointPhoto(interestPointPhoto);
        dsInterest.updateInterestPoint(interestPoint);

        // Re-reads the photos from the dataset so the grid shows the new entry.
        loadInterestPointPhotos();
    }

    /**
     * Edits the point's title and note in a form and saves them, keeping the toolbar title in step
     * with the saved title.
     */
    public void viewNote() {
        // Get interest point prompts view
        LayoutInflater li = LayoutInflater.from(InterestPointPhotoActivity.this);
        View promptsView = li.inflate(R.layout.interest_point_form, null);

        final TextInputEditText txtTitle =  promptsView.findViewById(R.id.txtTitle);
        final TextInputEditText txtNote =  promptsView.findViewById(R.id.txtNote);
        txtTitle.setText(interestPoint.getTitle());
        txtNote.setText(interestPoint.getNote());

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(promptsView);
        builder.setTitle("Interest Point Info.");
        builder.setIcon(R.drawable.ic_information_dialog);
        builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                interestPoint.setTitle(txtTitle.getText().toString());
                interestPoint.setNote(txtNote.getText().toString());

                toolbar.setTitle(interestPoint.getTitle());
                dsInterest.updateInterestPoint(interestPoint);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void loadInterestPointPhotos() {
        // Fetched fresh on every call; the delete handler below reads this list by adapter
        // position.
        final ArrayList<InterestPointPhoto> interestPointPhotos = dsInterest.getInterestPointPhotos(interestPoint.getId());

        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        mRecyclerView.setHasFixedSize(true);

        StaggeredGridLayoutManager mLayoutManager =
                new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);

        InterestPointPhotoRecyclerViewAdapter mAdapter = new InterestPointPhotoRecyclerViewAdapter(this, interestPointPhotos);
        mRecyclerView.setAdapter(mAdapter);

        mAdapter.setLongClickListener(new InterestPointPhotoRecyclerViewAdapter.ItemListener() {
            @Override
            public boolean onLongClick(View view, final int position) {
                new AlertDialog.Builder(InterestPointPhotoActivity.this)
                        .setTitle("Confirmation")
                        .setMessage("Do you really want to delete photo ?")
                        .setIcon(R.drawable.ic_question_dialog)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Deletes the photo at the pressed position, marks the point as
                                // needing sync, saves the point, and reloads the grid.
                                dsInterest.deleteInterestPointPhoto(interestPointPhotos.get(position));
                                interestPoint.setNeedSync();
                                dsInterest.updateInterestPoint(interestPoint);
                                loadInterestPointPhotos();
                            }})
                        .setNegativeButton(android.R.string.no, null).show();
                return false;
            }
        });
    }

    public void choosePhotoFrom() {
        final String[] option = {"Take Photo", "Choose from Gallery", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder( this);

        // which is the tapped row of option: 0 opens the camera, 1 opens the gallery picker, and 2
        // only closes the menu.
        builder.setTitle("Avatar Photo").setItems( option, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        // Take a Photo
                        takePhoto();
                        break;

                    case 1:
                        // Photo from gallery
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

    public void takePhoto() {
        // Photos are kept in a C-TRAC/Photos folder under the external storage root, and mkdirs
        // creates it if it is missing.
        String root = Environment.getExternalStorageDirectory().toString() + "/C-TRAC";
        String imageFolderPath = root + "/Photos";

        File imagesFolder = new File(imageFolderPath);
        imagesFolder.mkdirs();

        String imageName = generateFilename() + ".jpg";
        // The file is remembered before the camera starts because its result carries no path back.
        photoImageFile = new File(imageFolderPath, imageName);

        // The authority string must match a FileProvider declared by the app, or getUriForFile
        // fails.
        fileUri = FileProvider.getUriForFile(this, "com.sylarex.ctrac.provider", photoImageFile);

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Request quick capture mode
        takePictureIntent.putExtra("android.intent.extra.quickCapture", true);

        // With EXTRA_OUTPUT set, the camera writes the full image to this URI.
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

        this.startActivityForResult(takePictureIntent, REQCODE_CAMERA);
    }

    /**
     * Builds a 14-letter lowercase name as the file name for a new camera photo.
     */
    public String generateFilename() {
        // Generate Filename
        int leftLimit = 97; // letter 'a'
        int rightLimit = 122; // letter 'z'
        int targetStringLength = 14;
        StringBuilder buffer = new StringBuilder(targetStringLength);

        for (int i = 0; i < targetStringLength; i++) {
            // nextFloat is in [0, 1), so the offset runs from 0 to 25: 0.5 gives 97 + 13 = 110,
            // which is 'n', and the result never goes past 'z'.
            int randomLimitedInt = leftLimit + (int)
                    (new Random().nextFloat() * (rightLimit - leftLimit + 1));
            buffer.append((char) randomLimitedInt);
        }

        return buffer.toString();
    }

    private void photoFromGallery() {
        // The picked image's URI comes back in onActivityResult under REQCODE_PHOTOS.
        Intent photoFromGalleryIntent = new Intent( Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult( photoFromGalleryIntent, REQCODE_PHOTOS);
    }
}
