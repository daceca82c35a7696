/*
 * Drives MainCollageActivity under Robolectric with native graphics and a registered
 * MediaProvider, checking the first-start privacy dialog, the picker path to ArtActivity, the
 * image source panel to SquareArtActivity, the store link fallbacks, the back-button order and the
 * permission requests. Each test builds the activity through start, which may grant storage
 * permissions first, and acts through click and back, which idle the main looper afterwards so
 * posted work, dialogs and fragment changes settle before an assertion. Started activities are
 * never run: the tests read the intents the shadow records and hand results back with
 * receiveResult.
 */
package com.bramerel.collage.musically.grid.picartcollage;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;
import com.bramerel.collage.musically.grid.collage.ArtActivity;
import com.bramerel.collage.musically.grid.collage.CustomPhotoGalleryActivity;
import com.bramerel.collage.musically.grid.collage.FragmentHelper;
import com.bramerel.collage.musically.grid.shapeimage.art.SquareArtActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import si.devappsmrstudio.ta3dil.photo.edtor.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainCollageActivityTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Registers the media provider under the authority media, so the MediaStore inserts and
		// queries in these tests reach it.
		Robolectric.setupContentProvider(MediaProvider.class, "media");
	}

	private MainCollageActivity start(boolean granted) {
		// Granted before the activity is built, so permission checks made while setup runs it
		// already see them.
		if (granted)
			shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.READ_EXTERNAL_STORAGE);
		return Robolectric.buildActivity(MainCollageActivity.class).setup().get();
	}

	/**
	 * Runs the tasks posted to the main looper that are due now; without this, work posted by a
	 * click would not have happened by the next assertion.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(View view) {
		view.performClick();
		idle();
	}

	static void click(Activity activity, int id) {
		click(activity.findViewById(id));
	}

	private void back(Activity activity) {
		activity.onBackPressed();
		idle();
	}

	@Test
	public void privacyDialogOnFirstStartOnly() {
		MainCollageActivity main = start(true);
		for (int id : new int[] {R.id.txt_fragment_main_title, R.id.btn_grids, R.id.btn_create, R.id.btn_shapes,
				R.id.btn_templates, R.id.btn_frames, R.id.btn_mycollages, R.id.btn_store})
			assertTrue(main.findViewById(id).isShown());
		assertEquals(app.getString(R.string.app_name),
				((TextView) main.findViewById(R.id.txt_fragment_main_title)).getText().toString());
		// The first start shows a dialog; accepting it closes it and leaves a privacyPolicy
		// directory (a directory, not a file) in the files dir.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		click(dialog.findViewById(R.id.acceptbtn));
		assertFalse(dialog.isShowing());
		assertTrue(new File(app.getFilesDir(), "privacyPolicy").isDirectory());
		start(true);
		// getShownDialogs counts over both starts, so one means the second start showed no dialog.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	/** Up to ArtActivity's intent; Shapes reopens the picker and sets is_shape. */
	@Test
	public void pickedPhotosGoToArtActivity() throws Exception {
		// Writes three 20 x 10 JPEGs into DCIM and inserts each into MediaStore with orientation i
		// * 90, keeping the ids to match against the picker's result.
		File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
		dcim.mkdirs();
		long[] ids = new long[3];
		for (int i = 0; i < 3; i++) {
			File file = new File(dcim, i + ".jpg");
			try (FileOutputStream out = new FileOutputStream(file)) {
				Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DATA, file.getPath());
			values.put(MediaStore.Images.Media.ORIENTATION, i * 90);
			ids[i] = ContentUris.parseId(app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values));
		}
		MainCollageActivity main = start(true);
		click(main, R.id.btn_grids);
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(CustomPhotoGalleryActivity.class.getName(), request.intent.getComponent().getClassName());

		CustomPhotoGalleryActivity picker = Robolectric.buildActivity(CustomPhotoGalleryActivity.class, request.intent)
				.setup().get();
		GridView grid = picker.findViewById(R.id.grdImages);
		assertEquals(3, grid.getChildCount());
		ImageView thumb = (ImageView) ((ViewGroup) grid.getChildAt(1)).getChildAt(0);
		// Polls up to 500 rounds of 10 ms, about 5 s, idling after each sleep so work finished off
		// the looper can post its result, until the second thumbnail has a drawable.
		for (int i = 0; i < 500 && thumb.getDrawable() == null; i++) {
			Thread.sleep(10);
			idle();
		}
		assertNotNull(thumb.getDrawable());
		// Select with nothing picked shows a toast and leaves the picker open.
		click(picker, R.id.btnSelect);
		assertEquals("Please select at least one image", ShadowToast.getTextOfLatestToast());
		assertFalse(picker.isFinishing());
		// Cell 1 is picked through its image and cell 2 through its second child; the result lists
		// ids[1] and ids[2] in that order, with orientations 1 * 90 = 90 and 2 * 90 = 180.
		click(thumb);
		click(((ViewGroup) grid.getChildAt(2)).getChildAt(1));
		click(picker, R.id.btnSelect);
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		Intent result = shadowOf(picker).getResultIntent();
		assertArrayEquals(new long[] {ids[1], ids[2]}, result.getLongArrayExtra("photoId"));
		assertArrayEquals(new int[] {90, 180}, result.getIntArrayExtra("photoOri"));

		// Gives main the picker's result as the answer to its own request; main is expected to
		// start ArtActivity with the same lists under the names photo_id_list and
		// photo_orientation_list.
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, result);
		idle();
		Intent art = shadowOf(main).getNextStartedActivity();
		assertEquals(ArtActivity.class.getName(), art.getComponent().getClassName());
		assertArrayEquals(new long[] {ids[1], ids[2]}, art.getLongArrayExtra("photo_id_list"));
		assertArrayEquals(new int[] {90, 180}, art.getIntArrayExtra("photo_orientation_list"));
		// The default is true, so false here means the extra was set to false and not just left
		// out.
		assertFalse(art.getBooleanExtra("is_scrap_book", true));
		assertFalse(art.getBooleanExtra("is_shape", true));

		// Shapes opens the picker again; the same result is reused, and this time is_shape must be
		// true, where a default of false rules out a missing extra.
		click(main, R.id.btn_shapes);
		request = shadowOf(main).getNextStartedActivityForResult();
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, result);
		idle();
		assertTrue(shadowOf(main).getNextStartedActivity().getBooleanExtra("is_shape", false));
	}

	/** Up to SquareArtActivity's intent: Templates -> gallery (102), Frames -> camera (54); no gallery app -> toast. */
	@Test
	public void imageSourcePanelOpensSquareArtActivity() throws Exception {
		// The single picture written to external storage; both the gallery and the camera paths
		// are expected to end with its path in selectedImagePath.
		File photo = new File(Environment.getExternalStorageDirectory(), "pic.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		MainCollageActivity main = start(true);
		View panel = main.findViewById(R.id.select_image_container);
		click(main, R.id.btn_templates);
		assertTrue(panel.isShown());
		click(main, R.id.select_dialog_button_gallery);
		assertFalse(panel.isShown());
		ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(102, pick.requestCode);
		Cursor cursor = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] {MediaStore.Images.Media._ID}, null, null, null);
		assertTrue(cursor.moveToFirst());
		Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
		cursor.close();
		// Answers with the content URI of the first MediaStore row; main is expected to turn it
		// into the file's path and pass a positive MAX_SIZE along.
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
		Intent square = shadowOf(main).getNextStartedActivity();
		assertEquals(SquareArtActivity.class.getName(), square.getComponent().getClassName());
		assertEquals(photo.getPath(), square.getStringExtra("selectedImagePath"));
		assertTrue(square.getIntExtra("MAX_SIZE", 0) > 0);

		click(main, R.id.btn_frames);
		click(main, R.id.select_dialog_button_camera);
		ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(54, camera.requestCode);
		// A null result intent is enough: the started activity still receives pic.jpg's path.
		shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertEquals(photo.getPath(), shadowOf(main).getNextStartedActivity().getStringExtra("selectedImagePath"));

		// With checkActivities on, an intent that no activity resolves fails to start, which makes
		// the gallery request end in the no-gallery toast.
		shadowOf(app).checkActivities(true);
		click(main, R.id.btn_templates);
		click(main, R.id.select_dialog_button_gallery);
		assertEquals(app.getString(R.string.save_image_lib_no_gallery), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void storeOpensMarketElseWebElseToast() {
		MainCollageActivity main = start(true);
		// The Play Store details path for this package, shared by the market URI and the web URL.
		String id = "details?id=" + main.getPackageName();
		click(main, R.id.btn_store);
		assertEquals("market://" + id, shadowOf(main).getNextStartedActivity().getDataString());
		// From here, unresolved intents fail to start, so neither the market nor the web intent
		// opens and only the toast shows.
		shadowOf(app).checkActivities(true);
		click(main, R.id.btn_store);
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals("Can't open browser to go to store", ShadowToast.getTextOfLatestToast());
		String web = "https://play.google.com/store/apps/" + id;
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
		click(main, R.id.btn_store);
		assertEquals(web, shadowOf(main).getNextStartedActivity().getDataString());
	}

	@Test
	public void backClosesPanelThenGalleryThenToastsThenFinishes() {
		MainCollageActivity main = start(true);
		View panel = main.findViewById(R.id.select_image_container);
		click(main, R.id.btn_templates);
		assertTrue(panel.isShown());
		// Back first closes the source panel, then hides the gallery fragment, and then only shows
		// the press-back toast.
		back(main);
		assertFalse(panel.isShown());
		click(main, R.id.btn_grids);
		assertTrue(FragmentHelper.findGalleryFragment(main).isVisible());
		back(main);
		assertFalse(FragmentHelper.findGalleryFragment(main).isVisible());
		back(main);
		assertEquals(app.getString(R.string.save_image_lib_press_back), ShadowToast.getTextOfLatestToast());
		// Waits 2.1 s so the next back falls outside the double-press window: it shows a second
		// toast instead of finishing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		back(main);
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(main.isFinishing());
		// Pressed again at once, inside the window, so the activity finishes.
		back(main);
		assertTrue(main.isFinishing());
	}

	/** Without storage permission: a request (or the rationale, then a request) with the flag's code; nothing opens. */
	@Test
	public void withoutPermissionRequestsWithFlagCodeAndOpensNothing() {
		// Built without permissions: Grids records a request with code 112 and adds no gallery
		// fragment.
		MainCollageActivity main = start(false);
		click(main, R.id.btn_grids);
		assertEquals(112, shadowOf(main).getLastRequestedPermission().requestCode);
		assertNull(FragmentHelper.findGalleryFragment(main));
		// Once a rationale should be shown, the last recorded request after My Collages still has
		// code 112; the alert's positive button then requests WRITE_EXTERNAL_STORAGE alone with
		// code 114.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(
				Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
		click(main, R.id.btn_mycollages);
		assertEquals(112, shadowOf(main).getLastRequestedPermission().requestCode);
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
		assertEquals(114, request.requestCode);
		assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(request.requestedPermissions));
		// No collection fragment is added while the permission is missing.
		assertNull(FragmentHelper.findCollectionFragment(main));
	}
}
