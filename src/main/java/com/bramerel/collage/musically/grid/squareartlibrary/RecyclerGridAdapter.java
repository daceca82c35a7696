/*
 * Shows one row of drawable thumbnails and keeps a single selected index that colours the cell
 * background. Cells are plain ImageViews built in code. Each ViewHolder handles its own clicks and
 * sends them through setSelectedPosition, then the optional selection listener, then the item
 * listener. lastFreeIndex is only stored here.
 */
package com.bramerel.collage.musically.grid.squareartlibrary;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * One row of thumbnails; the selected cell shows the selected colour behind it. A tap selects the
 * cell, reports selectedIndexChanged, then onItemClicked. Items after lastFreeIndex need isPro.
 */
public class RecyclerGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface ItemClickListener {
        void onItemClicked(int position);
    }

    public interface SelectedIndexChangedListener {
        void selectedIndexChanged(int position);
    }

    int[] thumbs;
    ItemClickListener itemClickListener;
    SelectedIndexChangedListener selectedIndexChangedListener;
    int normalColorRes, selectedColorRes;
    public int lastFreeIndex;
    /** EffectResources.getAdapterMode: 1 gives larger cells. */
    int mode;
    /**
     * Starts at 0, so the first thumbnail shows as selected until setSelectedPosition is called.
     */
    int selectedPosition;

    public RecyclerGridAdapter(int[] thumbs, ItemClickListener itemClickListener, int normalColorRes, int selectedColorRes,
                               int lastFreeIndex, int mode) {
        this.thumbs = thumbs;
        this.itemClickListener = itemClickListener;
        this.normalColorRes = normalColorRes;
        this.selectedColorRes = selectedColorRes;
        this.lastFreeIndex = lastFreeIndex;
        this.mode = mode;
    }

    public void setSelectedIndexChangedListener(SelectedIndexChangedListener listener) {
        selectedIndexChangedListener = listener;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Rebinds every cell, which repaints both the old and the new selection.
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public int getItemCount() {
        return thumbs.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(parent.getContext());
        // Cells are 64dp, or 96dp in mode 1; at density 2 that is 128 or 192 pixels.
        int size = Math.round(parent.getResources().getDisplayMetrics().density * (mode == 1 ? 96 : 64));
        imageView.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        // Padding is a sixteenth of the cell on each side (8 px of a 128 px cell), so the
        // background colour shows as a frame.
        imageView.setPadding(size / 16, size / 16, size / 16, size / 16);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new ViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ImageView imageView = (ImageView) holder.itemView;
        imageView.setImageResource(thumbs[position]);
        imageView.setBackgroundColor(ContextCompat.getColor(imageView.getContext(),
                position == selectedPosition ? selectedColorRes : normalColorRes));
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time, so it reflects any inserts or removals since the
            // cell was bound.
            int position = getAdapterPosition();
            setSelectedPosition(position);
            if (selectedIndexChangedListener != null) {
                selectedIndexChangedListener.selectedIndexChanged(position);
            }
            // itemClickListener is always called, after the optional selection listener, and the
            // constructor is its only setter.
            itemClickListener.onItemClicked(position);
        }
    }
}
