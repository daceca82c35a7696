/*
 * Grid adapter that shows one category's StickerItem2 array, giving each cell an image and a
 * selection overlay that is visible while selectionCount is above 0. Resource images are decoded
 * at half size on a background task. Meanwhile each cell shows a placeholder AsyncDrawable that
 * weakly references its task, so getLoadTask can tell which load currently owns an ImageView.
 * loadImage, cancelPotentialLoad and onPostExecute use this link to skip duplicate loads, cancel
 * stale ones and drop results meant for recycled cells. The fragment swaps categories through
 * setItems and reads items directly to toggle selections.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bramerel.collage.musically.grid.task.CustomAsyncTask;

import java.lang.ref.WeakReference;

import si.devappsmrstudio.ta3dil.photo.edtor.R;

public class StickerGridAdapter extends BaseAdapter {

	Context context;
	StickerItem2[] items;
	/**
	 * Stored in each inflated cell's tag, so recycled cells skip findViewById.
	 */
	static class ViewHolder {
		ImageView selectedView;
		ImageView imageView;
	}
	/**
	 * Shared by every decode; the constructor sets inSampleSize to 2.
	 */
	BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
	LayoutInflater inflater;
	GridView gridView;
	Bitmap placeholderBitmap;
	ViewHolder holder;
	
	
	/**
	 * Placeholder drawable that ties an ImageView to the task filling it. The weak reference lets
	 * a finished or abandoned task be garbage-collected.
	 */
	static class AsyncDrawable extends BitmapDrawable {
	    private final WeakReference<LoadImageTask> taskRef;

	    public AsyncDrawable(Resources res, Bitmap bitmap, LoadImageTask imageTask) {
	        super(res, bitmap);
	        taskRef = new WeakReference<LoadImageTask>(imageTask);
	    }

	    public LoadImageTask getTask() {
	        return taskRef.get();
	    }
	}

	class LoadImageTask extends CustomAsyncTask<Long, Void, Bitmap> {
	    private final WeakReference<ImageView> imageRef;
	    private int resId;
	    /**
	     * Cell id this task serves, copied from execute's argument when doInBackground starts. It
	     * stays 0 until then.
	     */
	    private long loadedId = 0;
	    private Resources resources;

	    public LoadImageTask(ImageView imageView, Resources res, Integer resourceId) {
	        imageRef = new WeakReference<ImageView>(imageView);
	        resId = resourceId;
	        resources = res;
	    }
	    @Override
	    protected Bitmap doInBackground(Long... params) {
	    	
	    	loadedId = params[0];
	    	
	    	return BitmapFactory.decodeResource(resources, resId, decodeOptions);
	    }
	    @Override
	    protected void onPostExecute(Bitmap bitmap) {
	    	// A cancelled task's result is discarded.
	    	if(isCancelled()) {
	    		bitmap = null;
	        }

	        if (imageRef != null && bitmap != null) {
	            final ImageView imageView = imageRef.get();
	            
	            final StickerGridAdapter.LoadImageTask bitmapWorkerTask
	                    = getLoadTask(imageView);
	            
	            // Only the task still attached to the view may set it. If the cell was recycled,
	            // its drawable points to a newer task and this bitmap is dropped.
	            if (this == bitmapWorkerTask && imageView != null) {
	            	imageView.setImageBitmap(bitmap);
	            }
	        }
	    }
	    
	}

	/**
	 * Returns false when the view's current task already serves id, so no second load starts.
	 * Otherwise it cancels any attached task and returns true. Because 0 also means "not started",
	 * a pending load for position 0 is always cancelled and replaced.
	 */
	public static boolean cancelPotentialLoad(long id, ImageView imageView) {
	    final LoadImageTask loadTask = getLoadTask(imageView);

	    if (loadTask != null) {
	        final long bitmapData = loadTask.loadedId;
	        // If bitmapData is not yet set or it differs from the new data
	        if (bitmapData == 0 || bitmapData != id) {
	            // Cancel previous task
	            loadTask.cancel(true);
	            
	        } else {
	            // The same work is already in progress
	            return false;
	        }
	    }
	    // No task associated with the ImageView, or an existing task was
	    // cancelled
	    return true;
	}

	/**
	 * Returns null when the view is null or shows anything other than an AsyncDrawable.
	 */
	private static LoadImageTask getLoadTask(ImageView imageView) {
	    if (imageView != null) {
	        Drawable drawable = imageView.getDrawable();
	        if (drawable instanceof AsyncDrawable) {
	            AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
	            return asyncDrawable.getTask();
	        }
	    }
	    return null;
	}
	public StickerGridAdapter(Context context, StickerItem2[] items, GridView grid){
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		gridView = grid;
		placeholderBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.empty_photo);
		this.context = context;
		decodeOptions.inSampleSize = 2;
		this.items = items;
	}
	
	public StickerItem2 getStickerItem(int position){
		return items[position];
	}
	
	/**
	 * id is the grid position, as getView passes it. The placeholder is set before execute so that
	 * getLoadTask already finds this task if the cell is reused meanwhile.
	 */
	public void loadImage(long id, ImageView imageView, int resourceId) {
        if (cancelPotentialLoad(id, imageView)) {
            final StickerGridAdapter.LoadImageTask task = new StickerGridAdapter.LoadImageTask(imageView, context.getResources(), resourceId);
            final AsyncDrawable asyncDrawable =
                    new AsyncDrawable(context.getResources(), placeholderBitmap, task);
            imageView.setImageDrawable(asyncDrawable);
            task.execute(id);
        }
    }

	public void setItems(StickerItem2[] newItems){
		items = newItems;
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return getStickerItem(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the load id passed to loadImage.
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
		    convertView = inflater.inflate(R.layout.item_sticker_grid, null);
		    holder = new ViewHolder();
		    holder.imageView = convertView.findViewById(R.id.imageView);
		    holder.selectedView = convertView.findViewById(R.id.image_view_item_selected);
		    convertView.setTag(holder);
		} else {
		    holder = (ViewHolder) convertView.getTag();
		}
		
		
		
		if(items[position].isExternal){
			// Nothing to load here: the cell's last load is cancelled (no id is -1) and its image
			// cleared, so a recycled cell shows no other sticker.
			cancelPotentialLoad(-1, holder.imageView);
			holder.imageView.setImageDrawable(null);
		}
		else
		{
			loadImage(position, holder.imageView, items[position].resourceId);
		}
		
		
		// Visibility is set from the flag on every bind, because a recycled cell may still show
		// another item's overlay.
		if(items[position].selectionCount > 0)
		{
			if(holder.selectedView.getVisibility() == View.INVISIBLE){
				
				holder.selectedView.setVisibility(View.VISIBLE);
			}
		}
		else{
			if(holder.selectedView.getVisibility() == View.VISIBLE){
				
				holder.selectedView.setVisibility(View.INVISIBLE);
			}
		}
		
		return convertView;
	}
}
