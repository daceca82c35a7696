/*
 * Tests SaveActivity against one blank 40x30 image that SavedImageHelper writes before each test.
 * Each test opens the screen with an intent whose "imagePath" extra names that file, clicks its
 * buttons, and then runs the main looper so the effects can be checked.
 */
package com.bramerel.collage.musically.grid.collage;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.android.providers.media.MediaProvider;
import com.bramerel.collage.musically.grid.gallery.FullscreenFragment;
import com.bramerel.collage.musically.grid.picartcollage.MainCollageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import si.devappsmrstudio.ta3dil.photo.edtor.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The save screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveActivityTest {

	private Application app;
	private String path;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		// The returned path serves both as the intent extra and as the DATA value for media-store
		// lookups.
		path = SavedImageHelper.saveImage(app, Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
	}

	private SaveActivity open() {
		return Robolectric.buildActivity(SaveActivity.class, new Intent(app, SaveActivity.class).putExtra("imagePath", path))
				.setup().get();
	}

	private static void click(SaveActivity save, int id) {
		save.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void showsRegistersViewsSharesAndGoesBack() {
		SaveActivity save = open();
		// A width of 40 shows that the saved image itself was loaded into the view.
		assertEquals(40, ((ImageView) save.findViewById(R.id.imvSaveImage)).getDrawable().getIntrinsicWidth());
		try (Cursor cursor = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
				MediaStore.Images.Media.DATA + "=?", new String[] {path}, null)) {
			// Exactly one media-store row exists for the path once the screen has opened.
			assertEquals(1, cursor.getCount());
		}
		click(save, R.id.btn_freestyle);
		FullscreenFragment viewer = FragmentHelper.findFullscreenFragment(save);
		assertTrue(viewer.isVisible());
		// The viewer opened from this screen pages over a single image.
		assertEquals(1, ((ViewPager) viewer.getView().findViewById(R.id.vpg_fullscreen_img)).getAdapter().getCount());

		click(save, R.id.share_image_more);
		Intent send = shadowOf(save).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(new File(path)), send.getParcelableExtra(Intent.EXTRA_STREAM));
		// With activity checking on, startActivity throws ActivityNotFoundException when no
		// activity matches the intent; no Facebook app is present here, and the button is expected
		// to show the no_face_app toast instead.
		shadowOf(app).checkActivities(true);
		click(save, R.id.share_image_facebook);
		assertEquals(app.getString(R.string.no_face_app), ShadowToast.getTextOfLatestToast());

		// The first back closes the viewer without finishing the activity; only menu_back then
		// finishes it.
		save.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(FragmentHelper.findFullscreenFragment(save));
		assertFalse(save.isFinishing());
		click(save, R.id.menu_back);
		assertTrue(save.isFinishing());
	}

	@Test
	public void homeRestartsLauncherActivityClearingTheStack() {
		SaveActivity save = open();
		click(save, R.id.menu_home);
		Intent home = shadowOf(save).getNextStartedActivity();
		assertEquals(MainCollageActivity.class.getName(), home.getComponent().getClassName());
		// CLEAR_TOP makes an already running MainCollageActivity in the task drop the activities
		// above it rather than be stacked again.
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(save.isFinishing());
	}
}
