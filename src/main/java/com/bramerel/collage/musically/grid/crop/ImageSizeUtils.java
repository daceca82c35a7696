package com.bramerel.collage.musically.grid.crop;

import android.graphics.BitmapFactory;
import android.graphics.Point;

import java.io.File;

/**
 * Image sizes read from the file header, without decoding the pixels.
 */
public class ImageSizeUtils {

	/**
	 * The power of two that brings both sides of the bounds within max.
	 */
	static int getSampleSize(BitmapFactory.Options bounds, int max) {
		int sample = 1;
		// Doubles until both sides fit. For 4000x3000 and max 1500: 1, then 2 (4000 > 3000), then
		// 4.
		while (bounds.outWidth > max * sample || bounds.outHeight > max * sample) {
			sample *= 2;
		}
		return sample;
	}

	/**
	 * The size after sampling to max, or null if the file is not an image.
	 */
	public static Point getImageSize(File file, int max) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		// The sizes stay non-positive when the header cannot be read as an image.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sample = getSampleSize(options, max);
		// Integer division; 4000x3000 at sample 4 gives 1000x750.
		return new Point(options.outWidth / sample, options.outHeight / sample);
	}

}
