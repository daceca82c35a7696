/*
 * Tests ArtActivity end to end under Robolectric with native graphics. Each test writes small
 * two-colour JPEGs to external storage, reads their media-store ids back through the registered
 * MediaProvider, and starts ArtActivity with the intent that a gallery listener launches from a
 * host activity. Results are read by drawing the collage container into a bitmap and comparing
 * colours channel by channel within a tolerance. Every click is followed by running the main
 * looper's pending work, so posted UI changes are applied before anything is checked.
 */
package com.bramerel.collage.musically.grid.collage;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;
import com.bramerel.collage.musically.grid.crop.CropView;
import com.bramerel.collage.musically.grid.pattern.CategoryAdapter;
import com.bramerel.collage.musically.grid.pattern.ImageGridAdapter;
import com.bramerel.collage.musically.grid.pattern.PatternDetailFragment;
import com.bramerel.collage.musically.grid.pattern.PatternResources;
import com.bramerel.collage.musically.grid.stickerlibrary.StickerData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import si.devappsmrstudio.ta3dil.photo.edtor.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** ArtActivity from its intent on. The screen is 320x470, the collage 320x415. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArtActivityTest {

	static final int RED = Color.RED, GREEN = Color.GREEN, BLUE = Color.BLUE, YELLOW = Color.YELLOW;
	Application app;
	ArtActivity art;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Registers MediaProvider under the "media" authority before each test, so MediaStore
		// queries on the written photos have a provider to answer them.
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
	}

	/** A 60x40 JPEG on external storage, left half one colour, right half another: its media-store id. */
	long photo(int left, int right) throws Exception {
		// The name comes from the two colours, so photo(BLUE, YELLOW) and photo(YELLOW, YELLOW)
		// are separate files, while calling again with the same pair rewrites one file.
		File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + left + "_" + right + ".jpg");
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(left);
		Canvas canvas = new Canvas(bitmap);
		// Clipping to x 30 to 60 makes drawColor fill only the right half; without the clip the
		// whole bitmap would take the second colour.
		canvas.clipRect(30, 0, 60, 40);
		canvas.drawColor(right);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// JPEG shifts colours slightly, most of all near the edge at x 30; assertColor's
			// tolerance of 30 per channel absorbs this.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		try (Cursor cursor = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] {MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=?", new String[] {file.getPath()}, null)) {
			// The query matches on the file's absolute path in the DATA column, and the first
			// row's _ID is returned.
			cursor.moveToFirst();
			return cursor.getLong(0);
		}
	}

	/** Red, green|blue and (turned 90 degrees) blue|yellow, started with the intent the photo picker's listener builds. */
	void start(boolean shape) throws Exception {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// The orientations run parallel to the ids, so only the third photo is turned; the last
		// argument chooses the shape collage.
		FragmentHelper.galleryCloseListener(host, null, null, false).onPhotosSelected(
				new long[] {photo(RED, RED), photo(GREEN, BLUE), photo(BLUE, YELLOW)}, new int[] {0, 0, 90}, false, shape);
		// Robolectric records the intent the listener started from the host instead of launching
		// it, and ArtActivity is then built from that intent.
		art = Robolectric.buildActivity(ArtActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	void click(View view) {
		view.performClick();
		idle();
	}

	/** What the collage area (photos and stickers) shows at x, y. */
	int pixel(int x, int y) {
		// The whole container is drawn afresh on each call, so the pixel reflects the state after
		// the last click or touch; x and y are container coordinates.
		View view = art.findViewById(R.id.art_collage_container);
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap.getPixel(x, y);
	}

	static void assertColor(int expected, int actual) {
		// Shifts 0, 8, 16 and 24 select blue, green, red and alpha. Example: expected RED
		// 0xFFFF0000 against actual 0xFFF00A05 gives differences of 5, 10, 15 and 0, all within
		// 30, so the check passes.
		for (int shift = 0; shift < 32; shift += 8)
			assertEquals(Integer.toHexString(actual), expected >> shift & 0xFF, actual >> shift & 0xFF, 30);
	}

	static void touch(View view, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** 2x2 cells; the turned photo shows its left half on top; the empty cell shows the white background. */
	@Test
	public void collageShowsEachPickedPhotoInItsCell() throws Exception {
		start(false);
		assertColor(RED, pixel(80, 100));
		assertColor(RED, pixel(10, 10));
		// The second photo's green left half and blue right half appear side by side in the upper
		// right cell.
		assertColor(GREEN, pixel(200, 100));
		assertColor(BLUE, pixel(280, 100));
		assertColor(BLUE, pixel(80, 250));
		assertColor(YELLOW, pixel(80, 370));
		// (240, 310) lies in the lower right cell, which has no photo because only three were
		// picked.
		assertColor(Color.WHITE, pixel(240, 310));
	}

	/** Shapes: the photos only inside ShapeIcon's shape. */
	@Test
	public void shapeCollageShowsNothingOutsideTheShape() throws Exception {
		start(true);
		// (80, 120) is inside the shape within the red cell; the top left corner and a point near
		// the bottom centre fall outside it.
		assertColor(RED, pixel(80, 120));
		assertColor(Color.WHITE, pixel(10, 10));
		assertColor(Color.WHITE, pixel(160, 395));
	}

	/** Tab 1 (colours) and a swatch, a pattern group tab and a pattern, then "no pattern". */
	@Test
	public void patternTabsAndColoursChangeTheBackground() throws Exception {
		start(false);
		click(art.findViewById(R.id.art_button_background));
		assertTrue(art.findViewById(R.id.art_pattern_panel).isShown());
		ViewGroup tabs = art.findViewById(R.id.art_pattern_tabs), grid = art.findViewById(R.id.art_pattern_grid);
		click(tabs.getChildAt(1));
		// Grid child 3 is expected to set the background to CategoryAdapter.COLORS[3].
		click(grid.getChildAt(3));
		// The open panel shrinks the collage; its bottom row is in the empty lower right cell.
		View collage = art.findViewById(R.id.art_collage_container);
		// Taken after the panel has opened: ten pixels above the bottom edge of the shrunk
		// container.
		int y = collage.getHeight() - 10;
		assertColor(CategoryAdapter.COLORS[3], pixel(240, y));
		click(tabs.getChildAt(2));
		click(grid.getChildAt(0));
		Bitmap pattern = BitmapFactory.decodeResource(art.getResources(), PatternResources.PATTERN_IDS[0][0]);
		// Samples x 170, 220 and 270. The expected colour wraps x and y by the pattern's size, so
		// the pattern must tile from the container's origin at its decoded size.
		for (int x = 170; x < 320; x += 50)
			assertColor(pattern.getPixel(x % pattern.getWidth(), y % pattern.getHeight()), pixel(x, y));
		click(tabs.getChildAt(0));
		assertColor(Color.WHITE, pixel(240, collage.getHeight() - 10));
		// Written after the collage started, so this photo can reach the collage only through the
		// picker result below.
		long yellow = photo(YELLOW, YELLOW);
		click(art.findViewById(R.id.art_button_photo));
		ShadowActivity.IntentForResult pick = shadowOf(art).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		// receiveResult hands the activity a content Uri built from the yellow photo's id, as if
		// the picker had returned it.
		shadowOf(art).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, yellow)));
		idle();
		assertColor(YELLOW, pixel(240, collage.getHeight() - 10));
		// A next pick that does not decode leaves the photo shown.
		File broken = new File(app.getFilesDir(), "broken.jpg");
		broken.createNewFile();
		shadowOf(art).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(broken)));
		idle();
		assertColor(YELLOW, pixel(240, collage.getHeight() - 10));
	}

	/** A pattern folder whose icon has no image beside it gets no tab; the last tab opens the last group. */
	@Test
	public void patternFolderWithoutImagesGetsNoTab() throws Exception {
		File folder = PatternDetailFragment.getPatternDirectory(app, "plain");
		// Both files are empty, and the text file is not an image, so this folder holds an icon
		// with no pattern next to it.
		folder.mkdirs();
		new File(folder, "pattern_icon.png").createNewFile();
		new File(folder, "notes.txt").createNewFile();
		start(false);
		click(art.findViewById(R.id.art_button_background));
		ViewGroup tabs = art.findViewById(R.id.art_pattern_tabs);
		assertEquals(8, tabs.getChildCount());
		// Tab 2 opened PATTERN_IDS[0] in the test above, so group n sits at tab n + 2. The last of
		// the eight tabs, index 7, therefore opens group 5, and no tab exists for the plain
		// folder.
		click(tabs.getChildAt(7));
		RecyclerView grid = art.findViewById(R.id.art_pattern_grid);
		assertEquals(PatternResources.PATTERN_IDS[5][0], ((ImageGridAdapter) grid.getAdapter()).items.get(0).resourceId);
	}

	/**
	 * The first sticker picked and confirmed lies at the collage's centre; a drag moves it.
	 * The one gallery opens again with the placed count and no marks; Reset with the drawer open hides it.
	 */
	@Test
	public void pickedStickerIsPlacedAndMovesWithADrag() throws Exception {
		start(false);
		click(art.findViewById(R.id.art_button_stickers));
		GridView grid = art.findViewById(R.id.gridView);
		// The row view is made by the adapter for position 0, so this click picks the first
		// sticker.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		click(art.findViewById(R.id.sticker_gallery_ok));
		assertFalse(grid.isShown());
		reopenStickers(1);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		assertTrue(grid.getChildAt(1).findViewById(R.id.image_view_item_selected).isShown());
		// Advances the main looper clock by 600 ms so that delayed work posted by the selection
		// runs before the menu button is pressed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		click(art.findViewById(R.id.imb_fragment_sticker_menu));
		assertFalse(grid.isShown());
		// Still one placed and no marks: the second pick, which the menu button cleared, was never
		// added.
		reopenStickers(1);
		click(art.findViewById(R.id.sticker_gallery_ok));
		assertEquals(1, ((ViewGroup) art.findViewById(R.id.art_sticker_frame)).getChildCount());
		// Pixel (48, 48) of the first sticker's image is expected at (150, 195), near the centre
		// (160, 207.5) of the 320x415 collage.
		int sticker = BitmapFactory.decodeResource(art.getResources(), StickerData.resourceGroups[0][0]).getPixel(48, 48);
		assertColor(sticker, pixel(150, 195));
		View frame = art.findViewById(R.id.art_sticker_frame);
		// Down at the centre, then two moves of (40, 50) each, for a total shift of (80, 100);
		// this carries the sampled point from (150, 195) to (230, 295).
		touch(frame, MotionEvent.ACTION_DOWN, 160, 207);
		touch(frame, MotionEvent.ACTION_MOVE, 200, 257);
		touch(frame, MotionEvent.ACTION_MOVE, 240, 307);
		touch(frame, MotionEvent.ACTION_UP, 240, 307);
		assertColor(sticker, pixel(230, 295));
		assertColor(RED, pixel(150, 195));
	}

	void reopenStickers(int placed) {
		// Only rows the grid has laid out as children are checked; placed is the count the header
		// must show out of twelve.
		click(art.findViewById(R.id.art_button_stickers));
		GridView grid = art.findViewById(R.id.gridView);
		assertTrue(grid.isShown());
		assertEquals(placed + "/12 selected", ((TextView) art.findViewById(R.id.textView_header)).getText().toString());
		for (int i = 0; i < grid.getChildCount(); i++)
			assertFalse(grid.getChildAt(i).findViewById(R.id.image_view_item_selected).isShown());
	}

	/** The second photo tapped, its right edge dragged to the middle: the cell shows only its green half. */
	@Test
	public void cropApplyCutsThePhotoToCropViewsPositions() throws Exception {
		start(false);
		// A down event with no up is enough to make the second photo's cell, at (240, 100), the
		// crop target.
		touch(art.findViewById(R.id.art_collage_container), MotionEvent.ACTION_DOWN, 240, 100);
		click(art.findViewById(R.id.art_button_crop));
		CropView crop = (CropView) ((ViewGroup) art.findViewById(R.id.crop_view_container)).getChildAt(0);
		int middle = crop.getHeight() / 2;
		// Grabs the crop's right edge 10 px inside the view and drags it to the view's horizontal
		// middle, keeping mid height throughout.
		touch(crop, MotionEvent.ACTION_DOWN, crop.getWidth() - 10, middle);
		touch(crop, MotionEvent.ACTION_MOVE, crop.getWidth() / 2, middle);
		touch(crop, MotionEvent.ACTION_UP, crop.getWidth() / 2, middle);
		click(art.findViewById(R.id.button_apply_action));
		assertEquals(0, ((ViewGroup) art.findViewById(R.id.art_fragment_container)).getChildCount());
		Bitmap photo = art.collageView.photos.get(1);
		// 30 is half of the photo's 60 px width, and the bitmap stored for cell 1 is cut to
		// exactly the crop's width and height.
		assertEquals(30, crop.getRightPos());
		assertEquals(crop.getRightPos() - crop.getLeftPos(), photo.getWidth());
		assertEquals(crop.getBottomPos() - crop.getTopPos(), photo.getHeight());
		// Where blue showed before, the cell now shows green; the red cell is unchanged.
		assertColor(GREEN, pixel(280, 100));
		assertColor(RED, pixel(80, 100));
	}

	/** Save writes the collage as a JPEG and opens SaveActivity, which shows it. */
	@Test
	public void saveWritesAJpegThatSaveActivityShows() throws Exception {
		start(false);
		click(art.findViewById(R.id.art_button_save));
		Intent intent = shadowOf(art).getNextStartedActivity();
		assertEquals(SaveActivity.class.getName(), intent.getComponent().getClassName());
		File file = new File(intent.getStringExtra("imagePath"));
		assertTrue(file.getName().endsWith(".jpg"));
		Bitmap saved = BitmapFactory.decodeFile(file.getPath());
		assertColor(RED, saved.getPixel(80, 100));
		assertColor(GREEN, saved.getPixel(200, 100));
		SaveActivity save = Robolectric.buildActivity(SaveActivity.class, intent).setup().get();
		Bitmap shown = ((BitmapDrawable) ((ImageView) save.findViewById(R.id.imvSaveImage)).getDrawable()).getBitmap();
		// sameAs compares size, config and every pixel, so the screen shows exactly the pixels
		// decoded from the saved file.
		assertTrue(shown.sameAs(saved));
	}
}
