/*
 * Feeds a RecyclerView with a grid of pattern thumbnails and keeps one highlighted cell by
 * painting cell backgrounds in one of two colors. Each cell is bound to a PatternItem, which is
 * drawn either from a decoded file or from a drawable resource. All cells share this adapter as
 * their click listener. A click finds its adapter position through the RecyclerView saved in
 * onAttachedToRecyclerView, so clicks only work after the adapter is attached. The click is
 * reported to the SelectionListener as an item when cropToFill is set and as a position otherwise,
 * and the highlight moves only when selectable is set.
 */
package com.bramerel.collage.musically.grid.pattern;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

import si.devappsmrstudio.ta3dil.photo.edtor.R;

@SuppressLint("InflateParams")
public class ImageGridAdapter extends GridAdapterBase
        implements View.OnClickListener {
public ArrayList<PatternItem> items;
    RecyclerView recyclerView;
    SelectionListener listener;
    /**
     * Starts at the int default 0, so the first cell draws highlighted until clearSelection sets
     * -1, which matches no position.
     */
    int selectedPosition;
    View selectedView;
    int normalColor;
    int selectedColor;



    /**
     * Also decides how clicks are reported: true sends onItemSelected with the item, false sends
     * onPositionSelected with the index.
     */
    boolean cropToFill = false;
    /**
     * When false, clicks still reach the listener, but neither the old cell nor the clicked cell
     * changes color.
     */
    boolean selectable = true;

    public ImageGridAdapter(ArrayList<PatternItem> items, SelectionListener listener, int normalColor,
                            int selectedColor, boolean cropToFill, boolean selectable) {
        this.items = items;
        this.listener = listener;
        this.normalColor = normalColor;
        this.selectedColor = selectedColor;
        this.cropToFill = cropToFill;
        this.selectable = selectable;
    }

    /**
     * Selection Listener
     */
    public interface SelectionListener {

    /**
         * Position Selected
         * @param position Position
     */
        void onPositionSelected(int position);

    /**
         * Item Selected
         * @param item Item
     */
        void onItemSelected(PatternItem item);
    }

    @Override
public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
        }

    @Override
public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ImageViewHolder) holder, position);
        }

    @Override
public int getItemCount() {
        return items.size();
        }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Kept for onClick, which maps a clicked view back to its adapter position.
        this.recyclerView = recyclerView;
    }

    /**
     * Bind Item
     * @param holder Holder
     * @param position Position
     */
    public void bindItem(ImageViewHolder holder, int position) {
        holder.bind(items.get(position));
        // The color is chosen from selectedPosition on every bind, so a recycled view drops a
        // stale highlight, and after clearSelection every cell gets normalColor.
        if (selectedPosition == position) {
            holder.itemView.setBackgroundColor(selectedColor);
        } else {
            holder.itemView.setBackgroundColor(normalColor);
        }
    }

    /**
     * Set Items
     * @param items Images
     */
    public void setItems(ArrayList<PatternItem> items) {
        this.items = items;
        // The list is held by reference, and every cell is rebound, which also repaints the
        // highlights.
        notifyDataSetChanged();
    }

    public ImageViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so layout attributes on the layout's root are not applied and
        // RecyclerView gives the view default layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_view, null);
        ImageViewHolder viewHolder = new ImageViewHolder(view, cropToFill);
        // One listener is shared by all cells; onClick tells them apart by adapter position.
        view.setOnClickListener(this);
        return viewHolder;
    }

    @Override
    public void clearSelection() {
        // Only resets the state; cells already on screen keep their colors until bound again,
        // which is why PatternPicker follows this with notifyDataSetChanged or a new setAdapter.
        selectedView = null;
        selectedPosition = -1;
    }

    @Override
    public void onClick(View v) {
        int position = recyclerView.getChildAdapterPosition(v);
        // Only the old cell's holder, when found and the highlight can move, is repainted here; the
        // null check covers a cell that has no holder, and bindItem repaints it when bound again.
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(selectedPosition);
        if (selectable && holder != null && holder.itemView != null) {
            holder.itemView.setBackgroundColor(normalColor);
        }

        View oldV = selectedView;

        // The listener runs before the new position is stored, so during the callback
        // selectedPosition still holds the previous selection.
        if (cropToFill) {
            listener.onItemSelected(items.get(position));
        } else {
            listener.onPositionSelected(position);
        }

        if (selectable) {
            selectedPosition = position;
            // Paints the clicked view directly so the highlight shows without a rebind; a later
            // bindItem gives it the same color because selectedPosition now matches.
            v.setBackgroundColor(selectedColor);
            selectedView = v;
        }
    }

    /**
     * Image Holder
     */
    public static class ImageViewHolder extends RecyclerView.ViewHolder {

    /**
         * Image View
     */
    public ImageView imageView;

    private PatternItem item;

    /**
         * Holder
         * @param itemView View
     */
        public ImageViewHolder(View itemView, boolean cropToFill) {
            super(itemView);

            imageView = itemView.findViewById(R.id.image_view_collage_icon);

            // Without cropToFill, the scale type stays as set in the layout.
            if (cropToFill) {
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
    }

    /**
         * Bind Item
         * @param item Image Item
     */
        public void bind(PatternItem item) {
            this.item = item;
            // File items are decoded at full size on every bind, with no caching; if decodeFile
            // returns null, the image view is left empty.
            if (item.fromFile) {
                Bitmap bitmap = BitmapFactory.decodeFile(item.path);
                imageView.setImageBitmap(bitmap);
            } else {
                imageView.setImageResource(item.resourceId);
            }
    }
    }
}
