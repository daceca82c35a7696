/*
 * Static helpers that add or reveal three fragments (gallery, collection and fullscreen) in a
 * FragmentActivity and build their dismiss callbacks. Each show method looks its fragment up by a
 * fixed tag; on the first call it creates and adds it and brings the container to the front, and
 * on later calls it only shows the existing instance. The dismiss listeners remove the collection
 * fragment or hide the gallery fragment, then show an interstitial when ads are on and an ad
 * object exists. The gallery listener also turns a photo selection into an ArtActivity launch.
 */
package com.bramerel.collage.musically.grid.collage;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.google.android.gms.ads.InterstitialAd;
import com.bramerel.collage.musically.grid.gallery.CollectionFragment;
import com.bramerel.collage.musically.grid.gallery.FullscreenFragment;
import com.bramerel.collage.musically.grid.gallery.GalleryFragment;
import com.bramerel.collage.musically.grid.gallery.GalleryItem;
import com.bramerel.collage.musically.grid.util.BitmapUtils;

import java.util.ArrayList;

public class FragmentHelper {

	/**
	 * The collection fragment is removed, not hidden, so once the removal runs,
	 * findCollectionFragment returns null and the next showCollection builds a new one.
	 */
	public static CollectionFragment.DismissListener collectionCloseListener(final FragmentActivity act, final CollectionFragment fragment, final InterstitialAd interstitialAd, final boolean showAds) {
		return new CollectionFragment.DismissListener() {

			@Override
			public void onDismiss() {
				act.getSupportFragmentManager().beginTransaction().remove(fragment).commit();

				// When ads are off nothing more happens; when they are on but interstitialAd is
				// null, the ad is skipped too.
				if (!showAds) {
					return;
				}
				if (interstitialAd != null) {
					BitmapUtils.showInterstitial(null, interstitialAd, act, "COLLAGE_GALLERY_CLOSED");
				}
			}

		};

	}

	/**
	 * images and curImg are used only when the fragment is created; an existing fragment is shown
	 * again with the list it already had.
	 */
	public static FullscreenFragment showFullscreen(FragmentActivity act, int fullscreenLayout, ArrayList<GalleryItem> images, int curImg) {
		FragmentManager fm = act.getSupportFragmentManager();
		FullscreenFragment fragment = (FullscreenFragment) fm.findFragmentByTag("FullscreenFragmentTag");
		if (fragment == null) {
			FragmentTransaction transaction = fm.beginTransaction();
			fragment = FullscreenFragment.newInstance(images, curImg);
			// The container is raised before the add so the new fragment draws above sibling
			// views.
			act.findViewById(fullscreenLayout).bringToFront();
			transaction.add(fullscreenLayout, fragment, "FullscreenFragmentTag");

			transaction.commit();

		} else {
			fm.beginTransaction().show(fragment).commit();

		}
		return fragment;
	}

	/**
	 * The gallery fragment is hidden rather than removed, so showGallery later reveals the same
	 * instance with its state.
	 */
	public static GalleryFragment.GalleryListener galleryCloseListener(final FragmentActivity act, final GalleryFragment fragment, final InterstitialAd interstitialAd, final boolean showAds) {
		return new GalleryFragment.GalleryListener() {

			@Override
			public void onDismiss() {
				act.getSupportFragmentManager().beginTransaction().hide(fragment).commit();
				if (!showAds) {
					return;
				}
				if (interstitialAd != null) {
					BitmapUtils.showInterstitial(null, interstitialAd, act, "COLLAGE_GALLERY_CLOSED");
				}
			}

			@Override
			public void onPhotosSelected(long[] ids, int[] ori, boolean scrapbook, boolean isShape) {

				Intent intent = new Intent(act, ArtActivity.class);
				intent.putExtra("photo_id_list", ids);

				intent.putExtra("photo_orientation_list", ori);

				intent.putExtra("is_scrap_book", scrapbook);

				intent.putExtra("is_shape", isShape);

				act.startActivity(intent);

			}

		};

	}

	/**
	 * Returns null while no fragment with the gallery tag is attached.
	 */
	public static GalleryFragment findGalleryFragment(FragmentActivity act) {
		return (GalleryFragment) act.getSupportFragmentManager().findFragmentByTag("GalleryFragmentTag");
	}

	public static GalleryFragment showGallery(FragmentActivity act, int galleryFragmentId, InterstitialAd interstitialAd, boolean showAds) {
		FragmentManager fm = act.getSupportFragmentManager();
		GalleryFragment fragment = (GalleryFragment) fm.findFragmentByTag("GalleryFragmentTag");
		if (fragment == null) {
			fragment = new GalleryFragment();
			FragmentTransaction transaction = fm.beginTransaction();
			transaction.add(galleryFragmentId, fragment, "GalleryFragmentTag");
			transaction.commit();
			// The listener is set only on creation, so on reuse the interstitialAd and showAds
			// passed in are ignored and the first call's values stay in force.
			fragment.setGalleryListener(FragmentHelper.galleryCloseListener(act, fragment, interstitialAd, showAds));
			act.findViewById(galleryFragmentId).bringToFront();

		} else {
			act.getSupportFragmentManager().beginTransaction().show(fragment).commit();
		}
		return fragment;

	}

	public static CollectionFragment findCollectionFragment(FragmentActivity act) {

		return (CollectionFragment) act.getSupportFragmentManager().findFragmentByTag("CollectionFragmentTag");
	}

	/**
	 * galleryFragmentId is the container for the collection fragment as well; a different tag
	 * keeps the two lookups apart.
	 */
	public static CollectionFragment showCollection(FragmentActivity act, int galleryFragmentId, InterstitialAd interstitialAd, boolean showAds) {
		FragmentManager fm = act.getSupportFragmentManager();
		CollectionFragment fragment = (CollectionFragment) fm.findFragmentByTag("CollectionFragmentTag");
		if (fragment == null) {
			fragment = new CollectionFragment();
			FragmentTransaction transaction = fm.beginTransaction();
			transaction.add(galleryFragmentId, fragment, "CollectionFragmentTag");
			transaction.commit();
			fragment.setCallback(FragmentHelper.collectionCloseListener(act, fragment, interstitialAd, showAds));
			act.findViewById(galleryFragmentId).bringToFront();

		} else {
			act.getSupportFragmentManager().beginTransaction().show(fragment).commit();
		}
		return fragment;

	}

	public static FullscreenFragment findFullscreenFragment(FragmentActivity act) {
		return (FullscreenFragment) act.getSupportFragmentManager().findFragmentByTag("FullscreenFragmentTag");

	}

}
