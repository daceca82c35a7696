package com.bramerel.collage.musically.grid.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.bramerel.collage.musically.grid.crop.BitmapLoader;

import java.io.File;

import si.devappsmrstudio.ta3dil.photo.edtor.R;

/**
 * Interstitial gate, Twitter share and sampled decoding.
 */
public class BitmapUtils {

	public interface InterstitialCallback {
		void onComplete();
	}

	/**
	 * Shows the ad if it has loaded and runs the callback when it closes; otherwise runs the
	 * callback at once. The callback may be null.
	 */
	public static void showInterstitial(final InterstitialCallback callback, InterstitialAd ad, Activity activity, String tag) {
		// When the ad has not loaded, the callback runs at once, so the caller's next step never
		// waits on an ad.
		if (ad.isLoaded()) {
			// The listener is set before show() so the close is caught; it replaces any listener
			// already on this ad.
			ad.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					if (callback != null) {
						callback.onComplete();
					}
				}
			});
			ad.show();
		} else if (callback != null) {
			callback.onComplete();
		}
	}

	public static void shareOnTwitter(Activity activity, String message, String imagePath) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		// With the package set, only that app can take the intent; if it is not installed,
		// startActivity throws ActivityNotFoundException.
		intent.setPackage(activity.getString(R.string.twitter_package));
		intent.putExtra(Intent.EXTRA_TEXT, message);
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
		activity.startActivity(intent);
	}

	/**
	 * Decodes the file sampled so both sides fit maxSize.
	 */
	public static Bitmap decode(String path, int maxSize) {
		// The two one-element arrays are dropped after the call; whatever the loader writes into
		// them is not used here.
		return BitmapLoader.decodeBitmap(path, maxSize, new int[1], new int[1]);
	}

	/**
	 * Decodes as decode does, turned by orientation degrees.
	 */
	public static Bitmap decode(String path, int maxSize, int orientation) {
		Bitmap bitmap = decode(path, maxSize);
		// A failed decode passes through as null, and orientation 0 returns the decoded bitmap
		// itself without a second copy.
		if (bitmap == null || orientation == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(orientation);
		// A quarter turn swaps the sides, e.g. 60x40 comes out 40x60; filtering smooths other
		// angles.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

}
