package com.bramerel.collage.musically.grid.helper;

import android.app.Activity;
import android.view.View;

/**
 * Shows and hides the panel that offers gallery or camera as the image source.
 */
public class ImageSourceSelector {

	public static final int ACTION_SHOW = 0;
	public static final int ACTION_CLICK = 1;

	public ImageSourceSelector(Activity activity) {
	}

	public void show(View container) {
		container.setVisibility(View.VISIBLE);
		// Raises the panel above its siblings so it draws over them.
		container.bringToFront();
	}

	/**
	 * Returns true when the panel was open.
	 */
	public boolean hide(View container) {
		if (container.getVisibility() != View.VISIBLE) {
			return false;
		}
		container.setVisibility(View.GONE);
		return true;
	}

	/**
	 * Any click on the panel closes it; the caller starts the chosen source.
	 */
	public void onButtonClick(View container, View view, int id) {
		// The result of hide is not needed here; hiding an already hidden panel changes nothing.
		hide(container);
	}

}
