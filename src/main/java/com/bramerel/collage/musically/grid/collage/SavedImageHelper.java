package com.bramerel.collage.musically.grid.collage;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import si.devappsmrstudio.ta3dil.photo.edtor.R;

/**
 * Saves finished images as JPEG into the app's picture folder and registers them in the media
 * store, so My collages lists them.
 */
public class SavedImageHelper {

	/**
	 * Set by saveImage. registerImage does nothing until an image has been saved in this process.
	 */
	private static Context appContext;

	/**
	 * Writes the bitmap into Pictures/directory/ under a new name; returns its path, or null.
	 */
	public static String saveImage(Context context, Bitmap bitmap) {
		// The application context, so the static field does not hold on to an activity.
		appContext = context.getApplicationContext();
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				context.getString(R.string.directory));
		// If the folder cannot be made, createTempFile throws and null is returned.
		dir.mkdirs();
		try {
			// createTempFile picks a new name each time, so an earlier collage is never
			// overwritten.
			File file = File.createTempFile("collage_", ".jpg", dir);
			FileOutputStream out = new FileOutputStream(file);
			try {
				// JPEG at quality 90. The stream is closed even if compress throws.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Saves the bitmap and opens the save screen on it.
	 */
	public static void showSaved(Activity activity, Bitmap bitmap) {
		Intent intent = new Intent(activity, SaveActivity.class);
		// May be null when writing failed; SaveActivity receives the null extra as it is.
		intent.putExtra("imagePath", saveImage(activity, bitmap));
		intent.putExtra("twitter_message",
				activity.getString(R.string.save_image_created) + " " + activity.getString(R.string.app_name));
		activity.startActivity(intent);
	}

	/**
	 * Adds a media store row for the path unless one is there.
	 */
	public static void registerImage(String path) {
		if (appContext == null) {
			return;
		}
		Cursor cursor = appContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=?",
				new String[] { path }, null);
		// A path already in the media store is skipped, so saving twice does not add duplicate
		// rows.
		boolean found = cursor.getCount() > 0;
		cursor.close();
		if (found) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, path);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		appContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}

}
