/*
 * Binds a list of GalleryItem entries to grid cells whose thumbnail, share and delete controls
 * report back through an ItemListener with the adapter position and, for share and delete, the
 * item's path. Thumbnails load through ThumbnailTask, and each cell shows a shared placeholder
 * bitmap until its task finishes. The list is held by reference, so removeItem also changes the
 * caller's list, and the caller must notify the adapter afterwards.
 */
package com.bramerel.collage.musically.grid.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.util.List;

import com.bramerel.collage.musically.grid.util.ThumbnailTask;
import com.bramerel.collage.musically.grid.collage.DisplayUtils;
import si.devappsmrstudio.ta3dil.photo.edtor.R;

public class CollectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<GalleryItem> items;
    private Context context;
    /**
     * Decoded once in the constructor and shared by every cell while its thumbnail loads.
     */
    private final Bitmap placeholder;
    private ItemListener listener;
    /**
     * Computed once from the display and passed to every ThumbnailTask this adapter starts.
     */
    private int thumbnailSize;

    /**
     * Callbacks for the three tappable parts of a cell; the adapter calls them only after
     * setListener has supplied a non-null listener.
     */
    public interface ItemListener{
        void onItemClick(View v, int position);
        void onDeleteClick(View v, int position, String path);
        void onShareClick(View v, int position, String path);
    }

    public CollectionAdapter(Context context, List<GalleryItem> items){
        this.items = items;
        this.context = context;
        this.placeholder = BitmapFactory.decodeResource(context.getResources(), R.drawable.empty_photo);
        this.thumbnailSize = DisplayUtils.calculateSize(context, 1, 1500);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        ImageView thumbnail;
        ImageButton shareButton;
        ImageButton deleteButton;

        public ViewHolder(View v) {
            super(v);
            thumbnail = v.findViewById(R.id.item_collection_thumbnail);
            thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onItemClick(v, getAdapterPosition());

                }
            });

            shareButton = v.findViewById(R.id.imb_collection_share);
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        int position = getAdapterPosition();
                        // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the
                        // holder is between layouts, and a removal can shrink the list; the range
                        // check keeps items.get from throwing in either case.
                        if (position < 0 || position >= items.size()) return;
                        GalleryItem item = items.get(position);
                        listener.onShareClick(v, getAdapterPosition(), item.getPath());
                    }
                }
            });

            deleteButton = v.findViewById(R.id.imb_collection_delete);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null){
                        int position = getAdapterPosition();
                        // Same range guard as for share, so a tap during a pending layout does
                        // nothing instead of throwing.
                        if (position < 0 || position >= items.size()) return;
                        GalleryItem item = items.get(position);
                        listener.onDeleteClick(v, getAdapterPosition(), item.getPath());
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public void loadThumbnail(long id, ImageView imv, GalleryItem item) {
        // A new task starts only when cancelPotentialWork returns true for this id and view;
        // otherwise the view's current drawable is left as it is.
        if (ThumbnailTask.cancelPotentialWork(id, imv)) {
            ThumbnailTask task = new ThumbnailTask(context, imv, item, false, thumbnailSize);
            // The view holds an AsyncDrawable that combines the placeholder with the task, so the
            // task is tied to the ImageView it draws into.
            ThumbnailTask.AsyncDrawable asyncDrawable =
                    new ThumbnailTask.AsyncDrawable(context.getResources(), placeholder, task);
            imv.setImageDrawable(asyncDrawable);
            task.execute(id);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ViewHolder) holder, position);
    }

    public void bindItem(ViewHolder holder, int position){
        // The item position is used as the id passed to cancelPotentialWork and
        // ThumbnailTask.execute.
        loadThumbnail(position, holder.thumbnail, items.get(position));
    }

    public void setListener(ItemListener listener){
        this.listener = listener;
    }

    public ViewHolder createHolder(ViewGroup parent, int viewType){
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_collection, parent, false);
            return new ViewHolder(v);
    }

    /**
     * Only removes the entry from the backing list; the caller must call a notify method so the
     * RecyclerView matches the shorter list.
     */
    public void removeItem(int position){
        items.remove(position);
    }
}
