package com.bramerel.collage.musically.grid.collage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.bramerel.collage.musically.grid.helper.ImageSourceSelector;

import si.devappsmrstudio.ta3dil.photo.edtor.R;

/**
 * Sizes taken from the screen, and small view helpers of the main screen.
 */
public class DisplayUtils {

	/**
	 * Thumbnail edge: the screen width divided by divisor, at most max.
	 */
	public static int calculateSize(Context context, int divisor, int max) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// 1080 pixels wide, divisor 3, max 400: min(360, 400) = 360.
		return Math.min(metrics.widthPixels / divisor, max);
	}

	/**
	 * Largest side to decode: the longer screen side divided by divisor, at most max.
	 */
	public static int getMaxImageSize(Context context, int divisor, float max) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// The division is done in ints before the float min. For 1080x1920, divisor 1, max 2048:
		// 1920.
		return (int) Math.min(Math.max(metrics.widthPixels, metrics.heightPixels) / divisor, max);
	}

	public static void applyTitleFont(Activity activity, TextView textView) {
		// Always the bold default typeface.
		textView.setTypeface(Typeface.DEFAULT_BOLD);
	}

	/**
	 * Closes the image source panel, so it is not left open on return.
	 */
	public static void prepareForNextScreen(Activity activity) {
		// Hides the image source container of the given activity's layout.
		new ImageSourceSelector(activity).hide(activity.findViewById(R.id.select_image_container));
	}

}
