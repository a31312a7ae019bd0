/*
 * Lets the user attach photos to one expense that was passed in, either by taking a new picture
 * with the camera app or by picking an existing image from the gallery. The toolbar menu opens
 * choosePhotoFrom, which starts one of two activities for result. onActivityResult then turns the
 * result into a file path, linked to the expense id, and stores it through ExpenseDataset. Camera
 * shots go first into a file named by generateFilename, and are rotated upright and shrunk in
 * place before they are saved. The camera file path is kept across activity recreation through the
 * saved instance state.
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
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.satsuware.usefulviews.LabelledSpinner;
import com.sylarex.ctrac.R;
import com.sylarex.ctrac.dataset.ExpenseDataset;
import com.sylarex.ctrac.dataset.SQLiteHandler;
import com.sylarex.ctrac.helper.SessionManager;
import com.sylarex.ctrac.model.Expense;
import com.sylarex.ctrac.model.ExpensePhoto;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

public class ExpenseActivity extends AppCompatActivity {

    private static String TAG = ExpenseActivity.class.getSimpleName();
    private SessionManager sharedPref;
    private SQLiteHandler dsUser;
    private ExpenseDataset dsExpense;

    private Expense expense;
    private ArrayList<ExpensePhoto> photos;

    private TextInputEditText txtTitle;
    private TextInputEditText txtAmount;
    private TextInputEditText txtDescription;

    private LabelledSpinner spnType;

    //File for the Camera output
    private File photoImageFile;

    /**
     * Request codes that tell onActivityResult whether a result came from the camera or from the
     * gallery picker.
     */
    private static final int REQCODE_CAMERA = 0x18;
    private static final int REQCODE_PHOTOS = 0x1b;

    /**
     * Content URI given to the camera as EXTRA_OUTPUT, built by FileProvider from photoImageFile
     * in takePhoto.
     */
    private static Uri fileUri = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expense);

        // Restores the pending camera file path so onActivityResult can still find the picture if
        // the activity was recreated while the camera app was open.
        if (savedInstanceState != null && savedInstanceState.getString("photoImageFile") != null)
            photoImageFile = new File(savedInstanceState.getString("photoImageFile"));

        sharedPref = new SessionManager(this);
        dsUser = new SQLiteHandler(this);

        // The caller must pass a serialized Expense under the "expense" extra; its id links every
        // saved photo to that expense.
        expense = (Expense) getIntent().getExtras().getSerializable("expense");

        dsExpense = new ExpenseDataset(this);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle("Expense");
        mToolbar.setSubtitle("Entry Expense Information");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txtTitle = (TextInputEditText) findViewById(R.id.txtTitle);
        txtAmount = (TextInputEditText) findViewById(R.id.txtAmount);
        txtDescription = (TextInputEditText) findViewById(R.id.txtDescription);

        spnType = (LabelledSpinner) findViewById(R.id.spnType);

        // The order here matches the type-to-position mapping used when editing in
        // ExpensesActivity (Gasoline 0, Hotel 1, Cash Deposit 2).
        CharSequence[] types = {"Gasoline", "Hotel", "Cash Deposit"};

        //set it to the spinner
        spnType.setItemsArray(types);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a path is saved, and only once takePhoto has created the target file.
        if (photoImageFile != null)
            outState.putString("photoImageFile", photoImageFile.getPath());
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        // Any item other than the photo action finishes the activity, and that includes the
        // toolbar up arrow.
        switch (item.getItemId()) {
            default:
                finish();
                break;

            case R.id.miNewExpensePhoto:
                choosePhotoFrom();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.expense_photo_menu, menu);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed capture or pick stores nothing.
        if (resultCode != RESULT_OK)
            return;

        String upload_file = "";
        ExpensePhoto photo = new ExpensePhoto();
        // The photo row is tied to the expense received in onCreate before the source is known.
        photo.setExpenseId(expense.getId());

        switch (requestCode) {
            case REQCODE_CAMERA:  // CAPTURE IMAGE

                // The camera app wrote the image to photoImageFile, which takePhoto set before it
                // launched the camera.
                upload_file = photoImageFile.getPath();
                // The file is rotated and rewritten in place. An empty result means the rewrite
                // failed, so the filename is left unset.
                upload_file = rotatePhotoByOrientation(upload_file);

                if (!upload_file.equals("")) {
                    photo.setFilename(upload_file);
                }

                break;

            case REQCODE_PHOTOS:  // Picked from Gallery

                Uri selectedImage = data.getData();
                // Asks MediaStore for the DATA column, which holds the image's file path, because
                // the picker returns only a content URI.
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                String photoFilePath = null;
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        if (columnIndex >= 0)
                            photoFilePath = cursor.getString(columnIndex);
                    }
                    cursor.close();
                }
                // An image with no file path is not saved.
                if (photoFilePath == null)
                    return;
                upload_file = photoFilePath.replace("file://", "");

                //Check if File Selected
                if (!upload_file.equals("")) {
                    photo.setFilename(upload_file);
                }

                break;
        }

        //Save to Database
        File file = new File(photo.getFilename());

        // A row is written only when the resolved path points at a file that exists on disk.
        if (file.exists()) {
            //Save to Database
            dsExpense.newExpensePhoto(photo);
        }
    }

    /**
     * Reads the EXIF orientation of the JPEG at path, rotates the pixels to match, and overwrites
     * the same file. Returns path on success and "" if an IOException occurs.
     */
    private String rotatePhotoByOrientation(String path) {

        try {
            ExifInterface EI = null;
            EI = new ExifInterface(path);

            int orientation = EI.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            int rotate = 0;

            // Orientations not listed here, such as mirrored ones, leave rotate at 0, so the image
            // is re-encoded without turning.
            switch (orientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                    rotate = 0;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
            }

            //rotate the bitmap
            Matrix matrix = new Matrix();
            matrix.postRotate(rotate);

            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at a quarter of the width and height. For example, a 4000x3000 photo becomes
            // 1000x750, which keeps the bitmap memory small.
            options.inSampleSize = 4;

            Bitmap bitmapOriginal = BitmapFactory.decodeFile(path, options);
            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmapOriginal, 0, 0, bitmapOriginal.getWidth(), bitmapOriginal.getHeight(), matrix, true);
            // Writes over the original file as JPEG at quality 100, so the stored photo is the
            // rotated, downsampled version.
            FileOutputStream fos = new FileOutputStream(path);
            rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();

            //Clear data
            bitmapOriginal.recycle();
            rotatedBitmap.recycle();

            return path;

        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reached only after an IOException. The caller treats "" as failure.
        return "";
    }

    /**
     * Shows a three-item chooser. Index 0 starts the camera, 1 starts the gallery picker, and 2
     * just dismisses the dialog.
     */
    public void choosePhotoFrom() {
        final CharSequence[] option = {"Take Photo", "Choose from Gallery", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        //set icon
        builder.setIcon(R.drawable.ic_question_dialog);
        builder.setTitle("Take a Expense Photo").setItems(option, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {

                    case 0:

                        // Capture Photo
                        takePhoto();

                        break;

                    case 1:

                        // Choose photos from gallery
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
     * Creates the target file path before the camera starts, because the camera writes straight
     * into it and onActivityResult reads it back from photoImageFile.
     */
    public void takePhoto() {

        // Photos taken by the camera are stored in C-TRAC/Photos on external storage.
        String root = Environment.getExternalStorageDirectory().toString() + "/C-TRAC";
        String imageFolderPath = root + "/Photos";
        File imagesFolder = new File(imageFolderPath);
        // mkdirs creates C-TRAC and Photos as needed and does nothing if they already exist.
        imagesFolder.mkdirs();
        String imageName = generateFilename() + ".jpg";
        photoImageFile = new File(imageFolderPath, imageName);

        // The authority string must match a FileProvider declared for this app, or getUriForFile
        // throws.
        fileUri = FileProvider.getUriForFile(this, "com.sylarex.ctrac.provider", photoImageFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra("android.intent.extra.quickCapture", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        startActivityForResult(intent, REQCODE_CAMERA);
    }

    /**
     * Builds a random 14-letter lowercase name, used as the camera file name before ".jpg" is
     * added.
     */
    public String generateFilename() {
        int leftLimit = 97; // letter 'a'
        int rightLimit = 122; // letter 'z'
        int targetStringLength = 14;

        StringBuilder buffer = new StringBuilder(targetStringLength);
        for (int i = 0; i < targetStringLength; i++) {
            // nextFloat is in [0,1), and multiplying by 26 gives 0 to 25, so the result is 97 to
            // 122 ('a' to 'z'). For example, 0.5 gives 97 + 13 = 110, which is 'n'.
            int randomLimitedInt = leftLimit + (int)
                    (new Random().nextFloat() * (rightLimit - leftLimit + 1));
            buffer.append((char) randomLimitedInt);
        }
        return buffer.toString();
    }

    private void photoFromGallery() {
        // Opens the system picker over external image storage. The chosen item's URI comes back in
        // onActivityResult under REQCODE_PHOTOS.
        Intent photoFromGalleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(photoFromGalleryIntent, REQCODE_PHOTOS);
    }
}
