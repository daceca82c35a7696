/*
 * Collects the resource tables that EffectFragment's thumbnail rows draw from, plus small screen
 * and memory queries. Each thumbnail array lines up by index with its full-size array, where index
 * 0 holds 0 for none. textureModes gives the blend kind for each texture index. The callback
 * interfaces have no implementation in this class; they only define the shapes other code passes
 * around.
 */
package com.bramerel.collage.musically.grid.squareartlibrary;

import android.app.Activity;
import android.content.Context;

import si.devappsmrstudio.ta3dil.photo.edtor.R;

/**
 * The drawables of EffectFragment's pages: thumbnail and full-size borders, textures and light
 * overlays (index 0 = none), and one thumbnail per filter index (none, the 33 colour filters, then
 * the light filters).
 */
public class EffectResources {

    /**
     * Blend kinds stored in textureModes, one for each texture index.
     */
    public static final int MODE_SCREEN = 0, MODE_MULTIPLY = 1, MODE_OVERLAY = 2;
    /** Unlocks the items after an adapter's lastFreeIndex; nothing sets it here. */
    public static boolean isPro = false;

    public static final int[] borderThumbs = {R.drawable.effect_none, R.drawable.effect_border_thumb_1,
            R.drawable.effect_border_thumb_2, R.drawable.effect_border_thumb_3};
    public static final int[] borderResources = {0, R.drawable.effect_border_1, R.drawable.effect_border_2,
            R.drawable.effect_border_3};
    public static final int[] textureThumbs = {R.drawable.effect_none, R.drawable.effect_texture_thumb_1,
            R.drawable.effect_texture_thumb_2, R.drawable.effect_texture_thumb_3};
    public static final int[] textureResources = {0, R.drawable.effect_texture_1, R.drawable.effect_texture_2,
            R.drawable.effect_texture_3};
    /**
     * This array has the same length as textureResources, so every texture index has a mode.
     */
    public static final int[] textureModes = {MODE_SCREEN, MODE_MULTIPLY, MODE_OVERLAY, MODE_SCREEN};
    public static final int[] overlayThumbs = {R.drawable.effect_none, R.drawable.effect_overlay_thumb_1,
            R.drawable.effect_overlay_thumb_2, R.drawable.effect_overlay_thumb_3};
    public static final int[] overlayResources = {0, R.drawable.effect_overlay_1, R.drawable.effect_overlay_2,
            R.drawable.effect_overlay_3};
    /**
     * 38 entries: 0 for none, 1 to 33 for the colour filters and 34 to 37 for the four light
     * filters.
     */
    public static final int[] filterThumbs = {
            R.drawable.effect_filter_thumb_0, R.drawable.effect_filter_thumb_1, R.drawable.effect_filter_thumb_2,
            R.drawable.effect_filter_thumb_3, R.drawable.effect_filter_thumb_4, R.drawable.effect_filter_thumb_5,
            R.drawable.effect_filter_thumb_6, R.drawable.effect_filter_thumb_7, R.drawable.effect_filter_thumb_8,
            R.drawable.effect_filter_thumb_9, R.drawable.effect_filter_thumb_10, R.drawable.effect_filter_thumb_11,
            R.drawable.effect_filter_thumb_12, R.drawable.effect_filter_thumb_13, R.drawable.effect_filter_thumb_14,
            R.drawable.effect_filter_thumb_15, R.drawable.effect_filter_thumb_16, R.drawable.effect_filter_thumb_17,
            R.drawable.effect_filter_thumb_18, R.drawable.effect_filter_thumb_19, R.drawable.effect_filter_thumb_20,
            R.drawable.effect_filter_thumb_21, R.drawable.effect_filter_thumb_22, R.drawable.effect_filter_thumb_23,
            R.drawable.effect_filter_thumb_24, R.drawable.effect_filter_thumb_25, R.drawable.effect_filter_thumb_26,
            R.drawable.effect_filter_thumb_27, R.drawable.effect_filter_thumb_28, R.drawable.effect_filter_thumb_29,
            R.drawable.effect_filter_thumb_30, R.drawable.effect_filter_thumb_31, R.drawable.effect_filter_thumb_32,
            R.drawable.effect_filter_thumb_33, R.drawable.effect_filter_thumb_34, R.drawable.effect_filter_thumb_35,
            R.drawable.effect_filter_thumb_36, R.drawable.effect_filter_thumb_37};

    public interface LoadCallback {
        void onLoaded();
    }

    public interface ProUnlockCallback {
        void onProRequired();
    }

    public interface PresetCallback {
        void onPresetsReady();
    }

    /** 1 on screens at least 600dp wide (larger thumbnails), else 0. */
    public static int getAdapterMode(Activity activity) {
        // smallestScreenWidthDp does not change with orientation, so a device keeps the same mode
        // when rotated.
        return activity.getResources().getConfiguration().smallestScreenWidthDp >= 600 ? 1 : 0;
    }

    /** Nothing is cached: the thumbnails load through ImageView.setImageResource. */
    public static void clearCache(Context context) {
    }

    /** Bytes the heap can still grow by. */
    public static long getAvailableMemory() {
        Runtime runtime = Runtime.getRuntime();
        // Free heap plus the room the heap may still grow into. For example, a max of 256 MB, a
        // total of 100 MB and 20 MB free gives 176 MB.
        return runtime.maxMemory() - runtime.totalMemory() + runtime.freeMemory();
    }
}
