package com.bramerel.collage.musically.grid.collage;

import android.content.Intent;
import android.support.v4.a.j;
import android.support.v4.a.n;
import android.support.v4.a.s;

import com.google.android.gms.ads.g;
import com.bramerel.collage.musically.grid.gallery.CollectionFragment;
import com.bramerel.collage.musically.grid.gallery.FullscreenFragment;
import com.bramerel.collage.musically.grid.gallery.GalleryFragment;
import com.bramerel.collage.musically.grid.gallery.GalleryItem;
import com.bramerel.collage.musically.grid.util.BitmapUtils;

import java.util.ArrayList;

/**
 * Static helpers that add, show or find the gallery, collection and fullscreen fragments. Each
 * kind is tied to a fixed tag so at most one of each is added.
 */
public class FragmentHelper {

	protected static final String TAG = "a";

	public static CollectionFragment.DismissListener collectionCloseListener(final j act, final CollectionFragment fragment, final g interstitialAd, final boolean showAds) {
		return new CollectionFragment.DismissListener() {

			@Override
			public void onDismiss() {
				// The fragment is removed first, then the interstitial is shown.
				act.f().a().a(fragment).c();

				if (!showAds) {
					return;
				}
				if (interstitialAd != null) {
					BitmapUtils.showInterstitial(null, interstitialAd, act, "COLLAGE_GALLERY_CLOSED");
				}
			}

		};

	}

	public static FullscreenFragment showFullscreen(j act, int fullscreenLayout, ArrayList<GalleryItem> images, int curImg) {
		n fm = act.f();
		// Reuses an existing viewer by tag; in that case it is only shown again and the passed
		// images and curImg are ignored.
		FullscreenFragment localFragment = (FullscreenFragment) fm.a("FullscreenFragmentTag");
		if (localFragment == null) {
			s localFragmentTransaction = fm.a();
			localFragment = FullscreenFragment.newInstance(images, curImg);
			// Raises the container above its siblings so the fragment draws on top of the activity
			// content.
			act.findViewById(fullscreenLayout).bringToFront();
			localFragmentTransaction = localFragmentTransaction.a(fullscreenLayout, localFragment, "FullscreenFragmentTag");

			localFragmentTransaction.c();

		} else {
			fm.a().c(localFragment).c();

		}
		return localFragment;
	}

	public static GalleryFragment.GalleryListener galleryCloseListener(final j act, final GalleryFragment fragment, final g interstitialAd, final boolean showAds) {
		return new GalleryFragment.GalleryListener() {

			@Override
			public void onDismiss() {
				// Hides rather than removes, unlike the collection dismiss, so the gallery
				// fragment stays attached.
				act.f().a().b(fragment).c();
				if (!showAds) {
					return;
				}
				if (interstitialAd != null) {
					BitmapUtils.showInterstitial(null, interstitialAd, act, "COLLAGE_GALLERY_CLOSED");
				}
			}

			// Forwards the picked photos to ArtActivity with parallel id and orientation arrays
			// plus the layout mode flags.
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

	public static GalleryFragment findGalleryFragment(j act) {
		return (GalleryFragment) act.f().a("GalleryFragmentTag");
	}

	public static GalleryFragment showGallery(j act, int galleryFragmentId, g interstitialAd, boolean showAds) {
		n fm = act.f();
		GalleryFragment fragment = (GalleryFragment) fm.a("GalleryFragmentTag");
		if (fragment == null) {
			fragment = new GalleryFragment();
			s localFragmentTransaction = fm.a();
			localFragmentTransaction.a(galleryFragmentId, fragment, "GalleryFragmentTag");
			localFragmentTransaction.c();
			// The dismiss listener is set only when the fragment is first created; a reused
			// fragment keeps its first listener and the ad settings it captured.
			fragment.setGalleryListener(FragmentHelper.galleryCloseListener(act, fragment, interstitialAd, showAds));
			act.findViewById(galleryFragmentId).bringToFront();

		} else {
			act.f().a().c(fragment).c();
		}
		return fragment;

	}

	public static CollectionFragment findCollectionFragment(j act) {

		return (CollectionFragment) act.f().a("CollectionFragmentTag");
	}

	public static CollectionFragment showCollection(j act, int galleryFragmentId, g interstitialAd, boolean showAds) {
		n fm = act.f();
		CollectionFragment fragment = (CollectionFragment) fm.a("CollectionFragmentTag");
		if (fragment == null) {
			fragment = new CollectionFragment();
			s localFragmentTransaction = fm.a();
			localFragmentTransaction.a(galleryFragmentId, fragment, "CollectionFragmentTag");
			localFragmentTransaction.c();
			fragment.setCallback(FragmentHelper.collectionCloseListener(act, fragment, interstitialAd, showAds));
			act.findViewById(galleryFragmentId).bringToFront();

		} else {
			act.f().a().c(fragment).c();
		}
		return fragment;

	}

	public static FullscreenFragment findFullscreenFragment(j act) {
		return (FullscreenFragment) act.f().a("FullscreenFragmentTag");

	}

}
