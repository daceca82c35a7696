/*
 * Shows a grid of images read from file paths, one cell per array entry, and decodes each file
 * when its cell is bound. The array is held by reference; setPatterns swaps it and rebinds every
 * cell.
 */
package com.bramerel.collage.musically.grid.pattern;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import si.devappsmrstudio.ta3dil.photo.edtor.R;

public class PatternDetailAdapter extends RecyclerView.Adapter<PatternDetailAdapter.PatternDetailViewHolder> {
private LayoutInflater inflater;
    String[] patterns;

    /**
     * Constructor
     * @param patterns Pattern
     */
    public PatternDetailAdapter(Context context, String[] patterns) {
        // The inflater is built once from the given context and reused for every cell.
        inflater = LayoutInflater.from(context);
        this.patterns = patterns;
    }

    @Override
public PatternDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
        }

    public void bindHolder(PatternDetailViewHolder holder, int position) {
        // Decoded at full size on every bind; an unreadable path makes decodeFile return null,
        // which leaves the cell empty.
        holder.imageView.setImageBitmap(BitmapFactory.decodeFile(patterns[position]));
    }

    @Override
public void onBindViewHolder(PatternDetailViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return patterns.length;
        }

    /**
     * Set Patterns
     * @param patterns Pattern
     */
    public void setPatterns(String[] patterns) {
        this.patterns = patterns;
        // Every cell is rebound, since the new array may differ in both length and content.
        notifyDataSetChanged();
    }

    public PatternDetailViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent with attach set to false, so the root's layout attributes
        // apply while RecyclerView does the attaching.
        View view = inflater.inflate(R.layout.layout_pattern_detail_grid_cell, parent, false);
        return new PatternDetailViewHolder(view);
    }

    /**
     * View Holder For Pattern Grid Cell
     */
    class PatternDetailViewHolder extends RecyclerView.ViewHolder {

    ImageView imageView;

    public PatternDetailViewHolder(View view) {
            super(view);

            imageView = view.findViewById(R.id.pattern_detail_grid_image_view);

    }
    }
}
