package com.bramerel.collage.musically.grid.pattern;

import android.support.v7.widget.RecyclerView;

/**
 * A grid adapter of the pattern picker; PatternPicker clears its highlight on every tab switch.
 */
public abstract class GridAdapterBase extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Forgets the marked item; called on each tab switch.
     */
    public abstract void clearSelection();
}
