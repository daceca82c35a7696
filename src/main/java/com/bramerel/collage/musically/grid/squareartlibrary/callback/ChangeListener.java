package com.bramerel.collage.musically.grid.squareartlibrary.callback;

/**
 * Told by EffectFragment when the tilt-shift page closes, so the host may refresh.
 */
public interface ChangeListener {
    /**
     * When changed is false the host may skip its refresh.
     */
    void onChange(boolean changed);
}
