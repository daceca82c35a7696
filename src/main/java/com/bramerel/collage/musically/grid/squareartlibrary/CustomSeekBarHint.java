package com.bramerel.collage.musically.grid.squareartlibrary;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The adjustment SeekBar; its thumb places the value hint above it.
 */
public class CustomSeekBarHint extends SeekBar {

    public CustomSeekBarHint(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Drawable getSeekBarThumb() {
        // Exposes the thumb drawable so the hint can be placed from its bounds.
        return getThumb();
    }
}
