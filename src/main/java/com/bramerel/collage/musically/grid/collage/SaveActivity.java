/*
 * Shows the saved collage image, offers share, home and fullscreen-preview actions, and runs
 * banner and interstitial ads. onCreate reads the image path and share text from the intent
 * extras, registers and decodes the file, and wraps it with its EXIF orientation in a one-item
 * list for the fullscreen preview. myClickHandler switches on the clicked view's id; each share
 * branch either returns after starting an intent or sets a toast message for failure.
 * Interstitials are skipped for premium users or when showAds is false, and one share path waits
 * for its activity result to show one.
 */
package com.bramerel.collage.musically.grid.collage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.bramerel.collage.musically.grid.gallery.FullscreenFragment;
import com.bramerel.collage.musically.grid.gallery.GalleryItem;
import com.bramerel.collage.musically.grid.premium.PremiumHelper;
import com.bramerel.collage.musically.grid.util.BitmapUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import si.devappsmrstudio.ta3dil.photo.edtor.R;

public class SaveActivity extends AppCompatActivity {

	private AdView adView;

	private ArrayList<GalleryItem> images;

	String imagePath;

	boolean showAds = true;

	private InterstitialAd interstitialAd;

	String twitterMessage;

	/**
	 * Reads the application's label through its string resource id.
	 */
	public static String getAppLabel(Context context) {
		return context.getString(context.getApplicationInfo().labelRes);
	}

	/**
	 * Asks the package manager for the package; a NameNotFoundException means it is not installed.
	 */
	public static boolean isPackageInstalled(String packageName, Activity activity) {
		try {
			activity.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Does nothing until onCreate has built the one-image list.
	 */
	private void openFullscreen() {
		if (images != null) {
			FragmentHelper.showFullscreen(this, R.id.fml_save_fullscreen, images, 0);
		}
	}

	public void myClickHandler(View view) {

		// Share text plus a store link built from this app's package name; only the WhatsApp
		// branch attaches it.
		String message = "\n\n" + getString(R.string.save_image_created) + " " + getAppLabel(this) + ".\n\n https://play.google.com/store/apps/details?id=" + getPackageName();
		// After the switch, a toast with toastText shows only if intentFlag is true; successful
		// branches return early and failing ones set it to true.
		boolean intentFlag = true;
		int toastText = R.string.no_whatsapp_app;

		switch (view.getId()) {
		case R.id.menu_back:
			finish();
			return;
		case R.id.menu_home:
			try {
				// Resolves this package's launcher activity class and restarts it with CLEAR_TOP,
				// either at once or after the interstitial completes; ClassNotFoundException is
				// only printed.
				Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
				final Class<?> activity = Class.forName(launchIntent.getComponent().getClassName());
				if (activity != null) {

					if (PremiumHelper.isPremium(this) || !showAds) {
						finish();
						Intent intent = new Intent(getApplicationContext(), activity);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);

						return;
					}

					final BitmapUtils.InterstitialCallback listener = new BitmapUtils.InterstitialCallback() {

						@Override
						public void onComplete() {

							finish();
							Intent intent = new Intent(getApplicationContext(), activity);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);

						}
					};

					BitmapUtils.showInterstitial(listener, interstitialAd, this, "SAVED_IMAGE_HOME_BUTTON");
				}

			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}

			return;
		case R.id.share_image_facebook:
			// intentFlag is cleared first, so only an exception from building or starting the
			// intent leads to a toast.
			intentFlag = false;
			toastText = R.string.no_face_app;
			try {
				final Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("image/*");
				shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
				shareIntent.setPackage("com.facebook.katana");
				startActivity(shareIntent);
				return;
			} catch (Exception e) {
				intentFlag = true;
			}
			break;
		case R.id.share_image_instagram:
			toastText = R.string.no_instagram_app;
			try {
				final Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("image/*");
				shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
				shareIntent.putExtra(Intent.EXTRA_TEXT, twitterMessage);
				shareIntent.setPackage("com.instagram.android");
				// Started for a result with requestCode so that onActivityResult can show an
				// interstitial once the user comes back.
				startActivityForResult(shareIntent, requestCode);
				return;
			} catch (Exception e) {
				intentFlag = true;
			}

			break;
		case R.id.share_image_more:
			toastText = R.string.no_email_intent;
			try {
				Intent shareIntent = new Intent("android.intent.action.SEND");
				shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				shareIntent.setType("image/jpeg");
				// If imagePath is null nothing is started and, with intentFlag already false, no
				// toast shows either.
				intentFlag = false;
				if (imagePath != null) {
					shareIntent.putExtra("android.intent.extra.STREAM", Uri.fromFile(new File(imagePath)));
					startActivity(shareIntent);
				}
			} catch (Exception e) {
				intentFlag = true;
			}

			break;
		case R.id.share_image_twitter:
			// The target package name comes from a string resource; when it is missing, the branch
			// falls through to the toast.
			if (isPackageInstalled(getString(R.string.twitter_package), this)) {

				BitmapUtils.shareOnTwitter(this, twitterMessage, imagePath);
				return;
			}
			toastText = R.string.save_image_no_twitter_app;
			break;
		case R.id.share_image_whatsapp:
			toastText = R.string.no_whatsapp_app;
			try {

				final Intent whatsappIntent = new Intent();
				File local = new File(imagePath);
				whatsappIntent.setType("image/*");
				whatsappIntent.setAction("android.intent.action.SEND");
				whatsappIntent.putExtra("android.intent.extra.STREAM", Uri.fromFile(local));
				whatsappIntent.putExtra("android.intent.extra.TEXT", message);
				whatsappIntent.setPackage("com.whatsapp");

				// The intent is fully built before this check so that both the direct path and the
				// interstitial callback launch the same one.
				if (PremiumHelper.isPremium(this)) {
					startActivity(whatsappIntent);
					return;
				}
				if (!showAds) {
					startActivity(whatsappIntent);
					return;
				}

				final BitmapUtils.InterstitialCallback listener = new BitmapUtils.InterstitialCallback() {

					@Override
					public void onComplete() {
						startActivity(whatsappIntent);
					}
				};

				BitmapUtils.showInterstitial(listener, interstitialAd, this, "SAVED_IMAGE_WHATSAPP");

				return;
			} catch (Exception e) {
				intentFlag = true;
			}
			break;

		default:
			return;
		}
		if (intentFlag) {
			Toast msg = Toast.makeText(this, getString(toastText), Toast.LENGTH_LONG);
			// The toast is centred, with offsets halved from their defaults.
			msg.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() / 2);
			msg.show();

		}
	}

	/**
	 * Request code for the Instagram share; onActivityResult's parameter shadows it, which is why
	 * this.requestCode is used there.
	 */
	int requestCode = 335;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Only a return from the share started with this request code triggers an interstitial,
		// and only for non-premium users with ads on.
		if (requestCode == this.requestCode) {
			if (PremiumHelper.isPremium(this) || !showAds) {
				return;
			}
			BitmapUtils.showInterstitial(null, interstitialAd, this, "SAVED_IMAGE_INSTAGRAM");

		}
	}

	@Override
	public void onBackPressed() {
		FullscreenFragment fullscreenFragment = FragmentHelper.findFullscreenFragment(this);

		// Back first closes a visible fullscreen preview and stays on this screen; otherwise it
		// finishes normally.
		if (fullscreenFragment != null && fullscreenFragment.isVisible()) {
			fullscreenFragment.close();
			return;
		}

		super.onBackPressed();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_save);

		ImageView imageView = findViewById(R.id.imvSaveImage);

		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			this.imagePath = extras.getString("imagePath");
			// Extras without "imagePath" end the activity at once; intents with no extras at all
			// fall to the launcher-icon branch instead.
			if (this.imagePath == null) {
				finish();
				return;
			}

			twitterMessage = extras.getString("twitter_message");

			File imageFile = new File(this.imagePath);

			// The file is registered and decoded at full size only if it exists on disk.
			if (imageFile.exists()) {

				SavedImageHelper.registerImage(imageFile.getAbsolutePath());

				Bitmap bit = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
				imageView.setImageBitmap(bit);
			}

			// Orientation stays 0 when the EXIF data cannot be read or lacks the tag, because 0 is
			// also getAttributeInt's default.
			int orientation = 0;
			try {
				ExifInterface exif = new ExifInterface(this.imagePath);
				orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
			} catch (IOException e) {
				e.printStackTrace();
			}

			this.images = new ArrayList<>();
			this.images.add(new GalleryItem(this, orientation, this.imagePath));

		} else {

			BitmapFactory.Options options = new BitmapFactory.Options();
			// inSampleSize 4 decodes the icon at a quarter of its width and height, one sixteenth
			// of the pixels.
			options.inSampleSize = 4;
			Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher, options);
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
		}

		// The ad objects exist only when showAds is true; otherwise interstitialAd and adView stay
		// null.
		if (showAds) {
			interstitialAd = new InterstitialAd(this);
			interstitialAd.setAdUnitId(getString(R.string.interstital_ad_id));
			interstitialAd.loadAd(new AdRequest.Builder().build());
			adView = findViewById(R.id.adv_save_banner);
			adView.loadAd(new AdRequest.Builder().build());
		}
		this.findViewById(R.id.btn_freestyle).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openFullscreen();
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// adView is null when ads were never set up, so it is torn down only if it was created.
		if (this.adView != null) {
			this.adView.removeAllViews();
			this.adView.destroy();
		}

	}

}
