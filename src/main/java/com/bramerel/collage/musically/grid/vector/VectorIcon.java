package com.bramerel.collage.musically.grid.vector;

import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;

/**
 * A shape drawn from code, fitted into a box. With useMask the shape is punched out of what lies
 * under it: drawn over a full cover in a layer that is composited with DST_OUT, it keeps only what
 * lies inside the shape.
 */
public abstract class VectorIcon {

    /**
     * One DST_OUT mode per icon: with useMask, pixels the shape covers clear what lies under it.
     */
    protected Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
    protected boolean highlighted;
    /**
     * Opaque white in ARGB.
     */
    protected int highlightColor = 0xFFFFFFFF;
    protected float highlightWidth = 4f;

    public abstract void draw(Canvas canvas, float width, float height, float boxXOff, float boxYOff, boolean useMask);

    public abstract void drawHighlighted(Canvas canvas, float width, float height, float boxXOff, float boxYOff,
                                         boolean useMask);
}
