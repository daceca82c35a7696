/*
 * Tests the saved-collage list opened from the main screen's button. Two images are saved and
 * registered, alongside one unrelated DCIM photo. The test checks that the list shows only the
 * two, loads a thumbnail off the main thread, opens the viewer at the tapped item, shares and
 * deletes an item, and closes on back. Every click is followed by running the main looper's
 * pending work.
 */
package com.bramerel.collage.musically.grid.gallery;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.android.providers.media.MediaProvider;
import com.bramerel.collage.musically.grid.collage.FragmentHelper;
import com.bramerel.collage.musically.grid.collage.SavedImageHelper;
import com.bramerel.collage.musically.grid.picartcollage.MainCollageActivity;
import com.bramerel.collage.musically.grid.util.ThumbnailTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import si.devappsmrstudio.ta3dil.photo.edtor.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** My collages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollectionFragmentTest {

	private static void click(View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listsOpensSharesDeletesAndClosesSavedImages() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		for (int i = 0; i < 2; i++) // saved, then registered as the save screen does
			SavedImageHelper.registerImage(SavedImageHelper.saveImage(app, bitmap));
		// A photo outside the saved-image folder; the grid count of 2 below shows it is not
		// listed.
		File other = new File(Environment.getExternalStorageDirectory(), "DCIM/other.jpg");
		other.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(other)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		MainCollageActivity main = Robolectric.buildActivity(MainCollageActivity.class).setup().get();
		click(main.findViewById(R.id.btn_mycollages));
		CollectionFragment list = FragmentHelper.findCollectionFragment(main);
		RecyclerView grid = list.getView().findViewById(R.id.rcv_collection);
		assertEquals(2, grid.getChildCount());
		View first = grid.getChildAt(0);
		View second = grid.getChildAt(1);
		// Same top and a larger left: the two items sit side by side in one row.
		assertEquals(first.getTop(), second.getTop());
		assertTrue(second.getLeft() > first.getLeft());
		ImageView thumb = second.findViewById(R.id.item_collection_thumbnail);
		// Polls at most 500 times with 10 ms sleeps, about five seconds in all. The decode runs on
		// another thread, and idling the looper delivers its result, which replaces the
		// AsyncDrawable placeholder.
		for (int i = 0; i < 500 && thumb.getDrawable() instanceof ThumbnailTask.AsyncDrawable; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// A width of 40 shows the decoded saved image rather than the placeholder.
		assertEquals(40, thumb.getDrawable().getIntrinsicWidth());

		click(thumb);
		FullscreenFragment viewer = FragmentHelper.findFullscreenFragment(main);
		assertTrue(viewer.isVisible());
		// Tapping the second thumbnail opens the viewer at page 1, that item's index.
		assertEquals(1, ((ViewPager) viewer.getView().findViewById(R.id.vpg_fullscreen_img)).getCurrentItem());
		main.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(FragmentHelper.findFullscreenFragment(main));
		assertTrue(list.isVisible());

		click(first.findViewById(R.id.imb_collection_share));
		Intent share = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The shared file's path, taken from the stream Uri, is reused below to check the media
		// store after the delete.
		String path = ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath();
		assertTrue(path.contains(app.getString(R.string.directory)));

		click(first.findViewById(R.id.imb_collection_delete));
		// Deleting asks for confirmation; pressing the positive button removes the grid row and
		// the file's media-store entry with it.
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals(1, grid.getChildCount());
		try (Cursor cursor = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
				MediaStore.Images.Media.DATA + "=?", new String[] {path}, null)) {
			assertEquals(0, cursor.getCount());
		}

		// This back closes the list fragment, not the activity.
		main.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(FragmentHelper.findCollectionFragment(main));
		assertFalse(main.isFinishing());
	}
}
