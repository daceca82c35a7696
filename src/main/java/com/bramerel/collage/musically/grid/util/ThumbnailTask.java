package com.bramerel.collage.musically.grid.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bramerel.collage.musically.grid.gallery.GalleryItem;
import com.bramerel.collage.musically.grid.task.CustomAsyncTask;

import java.lang.ref.WeakReference;

/**
 * Decodes a gallery item's file at a given size, turned by its orientation, and sets it on the
 * image view if the view still belongs to this task.
 */
public class ThumbnailTask extends CustomAsyncTask<Long, Void, Bitmap> {

	/**
	 * Held weakly so a running task does not keep a dropped or reused view alive.
	 */
	private final WeakReference<ImageView> imageRef;
	private final GalleryItem item;
	private final int size;
	/**
	 * Stays 0 until doInBackground runs; cancelPotentialWork reads 0 as "not started yet".
	 */
	private long loadedId = 0;

	/**
	 * Placeholder drawable that ties an image view to the task loading into it.
	 */
	public static class AsyncDrawable extends BitmapDrawable {
		/**
		 * Weak so the placeholder on a view does not keep a finished task alive.
		 */
		private final WeakReference<ThumbnailTask> taskRef;

		public AsyncDrawable(Resources res, Bitmap bitmap, ThumbnailTask task) {
			super(res, bitmap);
			taskRef = new WeakReference<ThumbnailTask>(task);
		}

		public ThumbnailTask getTask() {
			return taskRef.get();
		}
	}

	public ThumbnailTask(Context context, ImageView imageView, GalleryItem item, boolean fullscreen, int size) {
		imageRef = new WeakReference<ImageView>(imageView);
		this.item = item;
		this.size = size;
	}

	@Override
	protected Bitmap doInBackground(Long... params) {
		// The id must be passed as the first execute() argument.
		loadedId = params[0];
		return BitmapUtils.decode(item.getPath(), size, item.orientation);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		ImageView imageView = imageRef.get();
		if (isCancelled() || bitmap == null || imageView == null) {
			return;
		}
		// The view may since have been handed to another task, as list rows are reused; only the
		// task whose placeholder is still on it may set the bitmap.
		if (getTask(imageView) == this) {
			imageView.setImageBitmap(bitmap);
		}
	}

	/**
	 * Returns true when a new load should start: a task of another id on the view is cancelled,
	 * one of the same id is left running.
	 */
	public static boolean cancelPotentialWork(long id, ImageView imageView) {
		ThumbnailTask task = getTask(imageView);
		if (task != null) {
			// An unstarted task (id 0) is cancelled even for the same id, and a new load starts.
			if (task.loadedId == 0 || task.loadedId != id) {
				task.cancel(true);
			} else {
				return false;
			}
		}
		return true;
	}

	private static ThumbnailTask getTask(ImageView imageView) {
		Drawable drawable = imageView.getDrawable();
		// Any other drawable, e.g. a loaded bitmap, means no task is tied to the view.
		if (drawable instanceof AsyncDrawable) {
			return ((AsyncDrawable) drawable).getTask();
		}
		return null;
	}

}
