/*
 * Static helpers for the app: lenient string-to-number parsing with fallback values, a modal alert
 * dialog, photo handling and a month lookup. The image helpers fit a bitmap inside a square bound
 * using one shared ratio, may apply a Matrix, and return JPEG bytes as Base64 text. getOrientation
 * turns a photo's EXIF orientation tag into degrees that such a Matrix can rotate by. No state is
 * kept between calls.
 */
package com.sylarex.ctrac.utilities;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.support.v7.app.AlertDialog;
import android.util.Base64;

import com.sylarex.ctrac.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

public class CommonUtils {

	/**
	 * Integer.parseInt throws NumberFormatException for null, empty, non-numeric or
	 * out-of-int-range text, so each of those yields intDef; e.g. ("12", 5) gives 12 and ("12a",
	 * 5) gives 5.
	 */
	public static int strtoint(String strNumber, int intDef) {
		try {
			int intNumber = Integer.parseInt(strNumber);
			return intNumber;

		} catch (NumberFormatException nfe) {
			return intDef;

		}
	}

	public static void MessageDialog(Context context, String titleDialog, String message) {
		// Only a title exactly equal to "Information" gets the information icon; any other title,
		// including other letter case, gets the warning icon. The dialog is not cancelable, so
		// back-press and outside taps leave it open and only Ok closes it.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.Ctrac_AlertDialog);
		// set title
		alertDialogBuilder.setTitle(titleDialog).setMessage(message).setCancelable(false)
				.setIcon(titleDialog.equals("Information") ? R.drawable.ic_information_dialog : R.drawable.ic_warning_dialog)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();

	}

	public static String getStringImage(Bitmap bmp, Matrix matrix, int maxsize) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		// The smaller ratio makes the longer side equal maxsize and keeps the aspect; e.g.
		// 4000x3000 with maxsize 1000 gives ratio 0.25 and a 1000x750 bitmap. A picture smaller
		// than maxsize is enlarged.
		float ratio = Math.min((float) maxsize / bmp.getWidth(), (float) maxsize / bmp.getHeight());
		int width = Math.round(ratio * bmp.getWidth());
		int height = Math.round(ratio * bmp.getHeight());

		Bitmap newBitmap = Bitmap.createScaledBitmap(bmp, width, height, true);
		// The matrix is applied after scaling, so a 90-degree rotation turns 1000x750 into
		// 750x1000; filtering is on in both steps.
		newBitmap = Bitmap.createBitmap(newBitmap, 0, 0, width, height, matrix, true);

		newBitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
		// Base64.DEFAULT wraps its output with line breaks; the JPEG quality of 80 trades detail
		// for size.
		String encodedImage = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);

		return encodedImage;
	}


	public static String getStringImageByFileName(String filename) {
		BitmapFactory.Options options = new BitmapFactory.Options();

		// The file is decoded at full resolution with default options; decodeFile gives null for a
		// missing or unreadable image, and that null is returned to the caller.
		Bitmap bmp = BitmapFactory.decodeFile(filename, options);
		if (bmp == null) {
			return null;
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		// Unlike getStringImage there is no scaling and quality is 100, so the text can be much
		// larger.
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);

		String encodedImage = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);

		return encodedImage;
	}



	public static Bitmap scaleDown(Bitmap realImage, float maxImageSize, boolean filter) {

		// Same fit-inside-a-square ratio as getStringImage; filter chooses smooth filtering for
		// createScaledBitmap.
		float ratio = Math.min((float) maxImageSize / realImage.getWidth(), (float) maxImageSize / realImage.getHeight());
		int width = Math.round((float) ratio * realImage.getWidth());
		int height = Math.round((float) ratio * realImage.getHeight());

		Bitmap newBitmap = Bitmap.createScaledBitmap(realImage, width, height, filter);
		return newBitmap;
	}



	public static float getOrientation(String PhotoFilename) {
		int orientation = 0;
		try {
			ExifInterface ei = null;
			ei = new ExifInterface(PhotoFilename);
			// A missing tag reads as ORIENTATION_UNDEFINED, which lands in the default branch.
			orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
		} catch (IOException e) {
			// A file that cannot be read reports 0 degrees instead of throwing.
			e.printStackTrace();
			return 0;
		}

		switch (orientation) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			return 90;
		case ExifInterface.ORIENTATION_ROTATE_180:
			return 180;
		case ExifInterface.ORIENTATION_ROTATE_270:
			return 270;
		case ExifInterface.ORIENTATION_NORMAL:

			return 0;
		// Mirrored and transposed orientations also come out as 0.
		default:
			return 0;
		}

	}

	public static int getMonth(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Calendar.MONTH counts from 0, so January gives 1 and December 12; the date is read in
		// the device's default time zone.
		return cal.get(Calendar.MONTH) + 1;
	}


	/**
	 * Same behaviour as strtoint with a fixed fallback of 0.
	 */
	public static int strToInt(String strInt){
		try{
			return Integer.parseInt(strInt);
		} catch(NumberFormatException nfe) {
			return 0; // Default value
		}
	}


	/**
	 * Double.parseDouble also accepts forms such as "1e3" and "NaN"; malformed text gives 0.0.
	 */
	public static double strToDouble(String strDouble){
		try{
			return Double.parseDouble(strDouble);
		} catch(NumberFormatException nfe) {
			return 0.0; // Default value
		}
	}

}
