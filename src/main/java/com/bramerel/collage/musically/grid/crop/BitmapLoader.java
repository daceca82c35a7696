package com.bramerel.collage.musically.grid.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bramerel.collage.musically.grid.collage.DisplayUtils;

/**
 * Decodes image files sampled down to a maximum side.
 */
public class BitmapLoader {

	/**
	 * Decodes path so both sides fit maxSize; sampling[0] gets the sample size used and
	 * height[0] the height of the file's image.
	 */
	public static Bitmap decodeBitmap(String path, int maxSize, int[] sampling, int[] height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// Bounds only: fills outWidth and outHeight without decoding any pixels.
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = ImageSizeUtils.getSampleSize(options, maxSize);
		sampling[0] = options.inSampleSize;
		// The height of the file's full image, not the sampled height.
		height[0] = options.outHeight;
		// Must be reset, or the second decode would also return no bitmap.
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	public static int getMaxSize(Context context) {
		return DisplayUtils.getMaxImageSize(context, 1, 1500.0f);
	}

}
