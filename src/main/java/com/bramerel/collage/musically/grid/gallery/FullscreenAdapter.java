/*
 * Pages through a list of GalleryItem images, inflating one fullscreen layout per page and loading
 * its image through ThumbnailTask. It uses the same placeholder and size scheme as the grid
 * adapter, but with the fourth task argument set to true. The pager adds and removes the page
 * views through instantiateItem and destroyItem, and the casts there require the root of that
 * layout to be a RelativeLayout.
 */
package com.bramerel.collage.musically.grid.gallery;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import com.bramerel.collage.musically.grid.util.ThumbnailTask;
import com.bramerel.collage.musically.grid.collage.DisplayUtils;
import si.devappsmrstudio.ta3dil.photo.edtor.R;

public class FullscreenAdapter extends PagerAdapter {

    private final Context context;
    private ArrayList<GalleryItem> items;
    private Bitmap placeholder;
    private int thumbnailSize;

    public FullscreenAdapter(Context context, ArrayList<GalleryItem> items) {
        this.context = context;
        this.items = items;
        this.placeholder = BitmapFactory.decodeResource(context.getResources(), R.drawable.empty_photo);
        this.thumbnailSize = DisplayUtils.calculateSize(context, 1, 1500);
    }

    private void loadThumbnail(long id, ImageView imv, GalleryItem item){
        // The page position is the id, and a new task starts only when cancelPotentialWork returns
        // true.
        if (ThumbnailTask.cancelPotentialWork(id, imv)) {
            ThumbnailTask task = new ThumbnailTask(context, imv, item, true, thumbnailSize);
            ThumbnailTask.AsyncDrawable asyncDrawable =
                    new ThumbnailTask.AsyncDrawable(context.getResources(), placeholder, task);
            imv.setImageDrawable(asyncDrawable);
            task.execute(id);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.layout_fullscreen, container, false);

        // For a position past the end, the view is returned but never added to the container.
        if(position < items.size()){
            ImageView imv = v.findViewById(R.id.imv_fullscreen_content);
            loadThumbnail(position, imv, items.get(position));
            container.addView(v);
        }

        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast to RelativeLayout means the inflated layout root must be one, or this throws
        // ClassCastException.
        container.removeView((RelativeLayout) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == (RelativeLayout) object;
    }
}
