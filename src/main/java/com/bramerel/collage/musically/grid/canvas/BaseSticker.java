package com.bramerel.collage.musically.grid.canvas;

import android.graphics.Matrix;

/**
 * A placed sticker: its own matrix, and its transform against a parent matrix.
 */
public abstract class BaseSticker {

    /**
     * The sticker's own placement, kept apart from its transform against a parent.
     */
    public abstract TransformMatrix getMatrix();

    public abstract void applyMatrix(Matrix m);

    public abstract TransformMatrix getTransform();
}
