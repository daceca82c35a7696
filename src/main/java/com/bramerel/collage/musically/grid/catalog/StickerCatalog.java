package com.bramerel.collage.musically.grid.catalog;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.bramerel.collage.musically.grid.stickerlibrary.StickerNavItem;

import si.devappsmrstudio.ta3dil.photo.edtor.R;

/**
 * Downloaded sticker packs and the frames entry. No packs are downloaded, so only the built-in
 * stickers are offered.
 */
public class StickerCatalog {

	/**
	 * Sticker groups of downloaded packs; null when there are none.
	 */
	public static int[][] getStickerGroups() {
		// Callers must check for null; no empty array is returned.
		return null;
	}

	/**
	 * Drawer entries of downloaded packs; null when there are none.
	 */
	public static StickerNavItem[] getNavItems(Context context) {
		// Null rather than an empty array; callers must check.
		return null;
	}

	/**
	 * The main screen's Frames button.
	 */
	public static View setupFrameButton(Activity activity) {
		// Null if the activity's layout has no view with this id.
		return activity.findViewById(R.id.btn_frames);
	}

	/**
	 * No separate frames screen: null, so the caller opens SquareArtActivity.
	 */
	public static Class getFrameActivityClass() {
		return null;
	}

}
