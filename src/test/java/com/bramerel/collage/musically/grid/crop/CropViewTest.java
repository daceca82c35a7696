package com.bramerel.collage.musically.grid.crop;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.*;

/** A 300x200 photo on a 320x470 screen: shown at scale 1, 10 px in; crops under 53 px are refused. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropViewTest {

	CropView view;

	@Before
	public void setUp() {
		// A 300x200 photo; the class comment gives scale 1 and 10 px padding.
		view = new CropView(RuntimeEnvironment.getApplication(), null, 320, 470,
				Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888), 1);
	}

	/** The crop as left, top, right, bottom in the photo's pixels. */
	void assertCrop(int left, int top, int right, int bottom) {
		assertArrayEquals(new int[] {left, top, right, bottom},
				new int[] {view.getLeftPos(), view.getTopPos(), view.getRightPos(), view.getBottomPos()});
	}

	/** One finger from (x0, y0) to (x1, y1), in the photo's pixels. */
	void drag(float x0, float y0, float x1, float y1) {
		touch(MotionEvent.ACTION_DOWN, x0, y0);
		touch(MotionEvent.ACTION_MOVE, x1, y1);
		touch(MotionEvent.ACTION_UP, x1, y1);
	}

	void touch(int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action,
				x * view.scale + view.padding, y * view.scale + view.padding, 0);
		view.onTouchEvent(event);
		event.recycle();
	}

	/** Modes 1-10: the largest centred crop of the mode's ratio; corners keep it; mode 0 keeps the crop. */
	@Test
	public void ratioModesCentreTheLargestCropOfTheirRatio() {
		// Indexed by mode - 1.
		float[] ratios = {1, 2, 1 / 2f, 3 / 2f, 2 / 3f, 4 / 3f, 3 / 4f, 4 / 5f, 5 / 7f, 16 / 9f};
		for (int mode = 1; mode <= 10; mode++) {
			view.setMode(mode);
			int width = view.getRightPos() - view.getLeftPos(), height = view.getBottomPos() - view.getTopPos();
			assertEquals("mode " + mode, ratios[mode - 1], (float) width / height, 0.02f);
			// Largest: the crop reaches the photo's full width or height.
			assertTrue("mode " + mode, width == 300 || height == 200);
			// left + right = 300 means centred, within 1 for rounding.
			assertEquals(300, view.getLeftPos() + view.getRightPos(), 1);
			assertEquals(200, view.getTopPos() + view.getBottomPos(), 1);
		}
		view.setMode(1);
		// Square: 200x200 centred, (300 - 200) / 2 = 50.
		assertCrop(50, 0, 250, 200);
		// The corner keeps 1:1: width 100 forces height 100, so y 130 ends at 100.
		drag(250, 200, 150, 130);
		assertCrop(50, 0, 150, 100);
		// No edge handles in a ratio mode.
		drag(150, 50, 250, 50);
		assertCrop(50, 0, 150, 100);
		view.setMode(0);
		assertCrop(50, 0, 150, 100);
	}

	/** Free mode: corners and edges move within the photo, never below the least size; the crop pans inside it. */
	@Test
	public void handlesStayInsideThePhotoAndAboveTheLeastSize() {
		assertCrop(0, 0, 300, 200);
		drag(300, 200, 200, 150);
		assertCrop(0, 0, 200, 150);
		// Past the photo, handles stop at its edges.
		drag(200, 150, 400, 300);
		assertCrop(0, 0, 300, 200);
		// 20x10 would be under the least size, so the drag is refused.
		drag(0, 0, 280, 190);
		assertCrop(0, 0, 300, 200);
		// The left edge handle moves only the left side.
		drag(0, 100, 100, 150);
		assertCrop(100, 0, 300, 200);
		drag(300, 100, 200, 20);
		assertCrop(100, 0, 200, 200);
		// A drag from inside pans; width 100 is kept and left stops at 0.
		drag(150, 100, -300, 100);
		assertCrop(0, 0, 100, 200);
	}

	/** A path that does not decode: the view still draws, takes touches and changes mode, with an empty crop. */
	@Test
	public void undecodablePathGivesAnEmptyCrop() {
		// Missing path and no bitmap.
		view = new CropView(RuntimeEnvironment.getApplication(), "/missing.jpg", 320, 470, null, 1);
		view.draw(new Canvas(Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888)));
		drag(0, 0, 20, 20);
		view.setMode(1);
		assertCrop(0, 0, 0, 0);
	}
}
