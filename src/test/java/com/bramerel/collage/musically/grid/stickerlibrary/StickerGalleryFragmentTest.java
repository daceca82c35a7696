/*
 * Tests StickerGalleryFragment's limit on how many stickers may be picked, and
 * StickerGridAdapter's reuse of a cell for an external item, hosting the fragment in a plain
 * FragmentActivity under Robolectric. The listener keeps the items handed over by OK in confirmed
 * so the first test can check them.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import si.devappsmrstudio.ta3dil.photo.edtor.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StickerGalleryFragmentTest {

	/**
	 * Set by the listener when OK is pressed; null until then.
	 */
	StickerItem2[] confirmed;

	/** 11 stickers already placed: one more may be picked; a second gets the limit dialog; deselecting frees a place. */
	@Test
	public void picksStopAtTwelveWithTheLimitDialog() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		StickerGalleryFragment gallery = new StickerGalleryFragment();
		gallery.setSelectionListener(new StickerGalleryFragment.StickerSelectionListener() {
			public void onSelectionCleared() {
			}

			public void onSelectionConfirmed(StickerItem2[] items) {
				confirmed = items;
			}
		});
		// 11 stickers already placed, so the header shows 11 plus the picks made in this gallery.
		gallery.setSelectedCount(11);
		// The commit is posted, so the looper is idled before the grid is looked up.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, gallery).commit();
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = host.findViewById(R.id.gridView);
		TextView header = host.findViewById(R.id.textView_header);

		pick(grid, 0);
		assertEquals("12/12 selected", header.getText().toString());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		pick(grid, 1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("You can choose up to 12 stickers.", shadowOf(dialog).getMessage().toString());
		assertEquals("12/12 selected", header.getText().toString());
		// Deselecting sticker 0 brings the count back to 11; sticker 1 then fits, so OK hands back
		// only that one.
		pick(grid, 0);
		assertEquals("11/12 selected", header.getText().toString());
		pick(grid, 1);
		host.findViewById(R.id.sticker_gallery_ok).performClick();
		assertEquals(1, confirmed.length);
		// The confirmed item is group 0's second resource, the one at grid position 1.
		assertEquals(StickerData.resourceGroups[0][1], confirmed[0].resourceId);
	}

	/** A cell that showed a sticker, bound again to an external item, keeps neither that sticker nor its load. */
	@Test
	public void externalItemInARecycledCellShowsNoOtherSticker() {
		StickerItem2[] items = {new StickerItem2(StickerData.resourceGroups[0][0]), new StickerItem2(StickerData.resourceGroups[0][1])};
		items[0].isExternal = true;
		StickerGridAdapter adapter = new StickerGridAdapter(RuntimeEnvironment.getApplication(), items, null);
		// A cell made for the normal item at position 1 is then bound to the external item 0;
		// idling runs any posted load before the check.
		View cell = adapter.getView(1, null, null);
		adapter.getView(0, cell, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(((ImageView) cell.findViewById(R.id.imageView)).getDrawable());
	}

	static void pick(GridView grid, int position) {
		// Goes through the grid's item click listener; the position also serves as the id.
		grid.performItemClick(grid.getChildAt(position), position, position);
	}
}
