package com.bramerel.collage.musically.grid.squareartlibrary.callback;

/**
 * Told by EffectFragment which control page it shows.
 */
public interface PageListener {
    /**
     * page is the index of the control page now shown.
     */
    void onPageSelected(int page);
}
