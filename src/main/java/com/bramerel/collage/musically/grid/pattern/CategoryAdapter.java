/*
 * Shows the fixed COLORS list as clickable swatches in a RecyclerView and tracks one highlighted
 * position. Binding paints each cell's background from selectedPosition. A click repaints the old
 * and new cells directly instead of rebinding, then passes the new position to the
 * SelectionListener. onAttachedToRecyclerView has to run before any click, since onClick finds
 * cells through the stored RecyclerView.
 */
package com.bramerel.collage.musically.grid.pattern;

import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bramerel.collage.musically.grid.pattern.ImageGridAdapter.ImageViewHolder;
import com.bramerel.collage.musically.grid.pattern.ImageGridAdapter.SelectionListener;

import si.devappsmrstudio.ta3dil.photo.edtor.R;

/**
 * Grid of colour swatches; a tap reports the position and marks that swatch with selectedColor.
 */
public class CategoryAdapter extends GridAdapterBase implements View.OnClickListener {

    /**
     * The swatch colours, in grid order.
     */
    public static final int[] COLORS = new int[]{
            0xFFFFFFFF, 0xFF000000, 0xFF9E9E9E, 0xFFE53935, 0xFFD81B60, 0xFF8E24AA,
            0xFF3949AB, 0xFF1E88E5, 0xFF00ACC1, 0xFF43A047, 0xFFFDD835, 0xFFFB8C00,
    };

    SelectionListener listener;
    RecyclerView recyclerView;
    int normalColor;
    int selectedColor;
    /**
     * -1 means no swatch is highlighted, because no adapter position equals it.
     */
    int selectedPosition = -1;

    public CategoryAdapter(SelectionListener listener, int normalColor, int selectedColor) {
        this.listener = listener;
        this.normalColor = normalColor;
        this.selectedColor = selectedColor;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_view, parent, false);
        view.setOnClickListener(this);
        return new ImageViewHolder(view, false);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ImageViewHolder) holder).imageView.setImageDrawable(new ColorDrawable(COLORS[position]));
        // A recycled cell gets its colour again on every bind, so a highlighted swatch scrolled
        // back into view keeps its highlight.
        holder.itemView.setBackgroundColor(position == selectedPosition ? selectedColor : normalColor);
    }

    @Override
    public int getItemCount() {
        return COLORS.length;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void clearSelection() {
        // Only the index is reset, so cells already on screen keep their colour until they are
        // rebound.
        selectedPosition = -1;
    }

    @Override
    public void onClick(View v) {
        // This is null when nothing was selected or the old cell is off screen; that cell then
        // gets normalColor on its next bind.
        RecyclerView.ViewHolder old = recyclerView.findViewHolderForAdapterPosition(selectedPosition);
        if (old != null) {
            old.itemView.setBackgroundColor(normalColor);
        }
        selectedPosition = recyclerView.getChildAdapterPosition(v);
        v.setBackgroundColor(selectedColor);
        listener.onPositionSelected(selectedPosition);
    }
}
