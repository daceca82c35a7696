/*
 * Resolves the image Uri carried by a result Intent into a filesystem path. A file Uri gives its
 * path directly, while any other Uri is queried through the content resolver for its DATA column.
 * Callers read selectedImagePath once onImageLoaded fires.
 */
package com.bramerel.collage.musically.grid.helper;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Turns a picked image's Uri into a file path and tells the listener.
 */
public class ImageLoader {

	public interface ImageLoadListener {
		void onImageLoaded();
	}

	Activity activity;
	ImageLoadListener listener;
	public String selectedImagePath;

	public ImageLoader(Activity activity) {
		this.activity = activity;
	}

	public void setImageLoadListener(ImageLoadListener listener) {
		this.listener = listener;
	}

	public void handleGalleryResult(Intent data) {
		Uri uri = data.getData();
		if ("file".equals(uri.getScheme())) {
			selectedImagePath = uri.getPath();
		} else {
			selectedImagePath = null;
			Cursor cursor = activity.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA },
					null, null, null);
			if (cursor.moveToFirst()) {
				selectedImagePath = cursor.getString(0);
			}
			cursor.close();
		}
		// When the query returns no row, the path stays null and the listener is not called.
		if (selectedImagePath != null) {
			listener.onImageLoaded();
		}
	}

}
