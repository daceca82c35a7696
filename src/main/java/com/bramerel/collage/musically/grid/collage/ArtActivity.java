/*
 * Builds the collage editor from the photo ids, orientations and shape flag in the starting
 * intent. The photos are decoded once into CollageView, which lays them out in a near-square grid,
 * draws the backdrop chosen through the PatternPicker callbacks and marks the tapped photo; the
 * crop tool replaces that selected photo. Stickers are DecorateViews added to a separate frame,
 * and save draws the collage and then that frame into one bitmap. Each back press closes one open
 * panel before the activity leaves.
 */
package com.bramerel.collage.musically.grid.collage;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bramerel.collage.musically.grid.canvas.DecorateView;
import com.bramerel.collage.musically.grid.crop.CropEditorFragment;
import com.bramerel.collage.musically.grid.icon.ShapeIcon;
import com.bramerel.collage.musically.grid.pattern.CategoryAdapter;
import com.bramerel.collage.musically.grid.pattern.PatternPicker;
import com.bramerel.collage.musically.grid.stickerlibrary.CustomStickerFrameLayout;
import com.bramerel.collage.musically.grid.stickerlibrary.StickerGalleryFragment;
import com.bramerel.collage.musically.grid.stickerlibrary.StickerItem;
import com.bramerel.collage.musically.grid.stickerlibrary.StickerItem2;
import com.bramerel.collage.musically.grid.util.BitmapUtils;

import java.util.ArrayList;

import si.devappsmrstudio.ta3dil.photo.edtor.R;

/**
 * The collage editor: the picked photos in equal grid cells over a background (clipped to
 * ShapeIcon's shape in shape mode), with background, sticker, crop and save tools.
 */
public class ArtActivity extends AppCompatActivity implements PatternPicker.PatternCallback,
		StickerGalleryFragment.StickerSelectionListener, CropEditorFragment.Callback {

	/**
	 * Request code of the image picker opened by the photo button; its result is passed on to the
	 * PatternPicker.
	 */
	static final int REQUEST_PHOTO = 41;
	/**
	 * Marks the crop editor fragment so that closeTool can find it again.
	 */
	static final String TOOL_TAG = "ArtToolFragment";

	CollageView collageView;
	CustomStickerFrameLayout stickerFrame;
	View patternPanel;
	LinearLayout patternContainer;
	PatternPicker picker;
	StickerGalleryFragment stickerGallery;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_art);
		Intent intent = getIntent();
		// The id and orientation arrays are read as index-aligned. The view is added at index 0,
		// so it is drawn beneath the container's other children.
		collageView = new CollageView(this, loadPhotos(intent.getLongArrayExtra("photo_id_list"),
				intent.getIntArrayExtra("photo_orientation_list")), intent.getBooleanExtra("is_shape", false));
		((ViewGroup) findViewById(R.id.art_collage_container)).addView(collageView, 0);
		stickerFrame = findViewById(R.id.art_sticker_frame);

		patternPanel = findViewById(R.id.art_pattern_panel);
		patternContainer = findViewById(R.id.art_pattern_container);
		RecyclerView grid = findViewById(R.id.art_pattern_grid);
		grid.setLayoutManager(new GridLayoutManager(this, 5));
		RecyclerView tabs = findViewById(R.id.art_pattern_tabs);
		LinearLayoutManager tabLayout = new LinearLayoutManager(this);
		tabLayout.setOrientation(LinearLayoutManager.HORIZONTAL);
		tabs.setLayoutManager(tabLayout);
		// The last two arguments are the normal and the selected cell colour.
		int normal = ContextCompat.getColor(this, R.color.art_cell);
		int selected = ContextCompat.getColor(this, R.color.art_cell_selected);
		picker = new PatternPicker(this, this, patternContainer, grid, normal, selected);
		picker.setup(this, normal, selected);
		tabs.setAdapter(picker.patternGrid);
	}

	/**
	 * Each photo's file from the media store, decoded to the screen's size and turned upright.
	 */
	ArrayList<Bitmap> loadPhotos(long[] ids, int[] orientations) {
		// The longer screen side, capped at 2048 pixels; for example, a 1080×2340 screen decodes
		// photos to at most 2048.
		int maxSize = DisplayUtils.getMaxImageSize(this, 1, 2048f);
		ArrayList<Bitmap> photos = new ArrayList<>();
		for (int i = 0; i < ids.length; i++) {
			Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.DATA }, MediaStore.Images.Media._ID + "=?",
					new String[] { String.valueOf(ids[i]) }, null);
			// A missing media row or a failed decode leaves this photo out, so the list can end up
			// shorter than ids, and later indices then no longer match the ids.
			Bitmap bitmap = cursor.moveToFirst() ? BitmapUtils.decode(cursor.getString(0), maxSize, orientations[i]) : null;
			cursor.close();
			if (bitmap != null) {
				photos.add(bitmap);
			}
		}
		return photos;
	}

	public void myClickHandler(View view) {
		switch (view.getId()) {
		case R.id.art_button_background:
			patternPanel.setVisibility(patternPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		case R.id.art_button_photo:
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, REQUEST_PHOTO);
			break;
		case R.id.art_button_stickers:
			// One gallery, added the first time and hidden and shown again after that.
			if (stickerGallery == null) {
				stickerGallery = new StickerGalleryFragment();
				stickerGallery.setSelectionListener(this);
				getSupportFragmentManager().beginTransaction().add(R.id.art_fragment_container, stickerGallery).commit();
			} else {
				getSupportFragmentManager().beginTransaction().show(stickerGallery).commit();
			}
			// Tells the gallery how many stickers are already placed.
			stickerGallery.setSelectedCount(stickerFrame.getChildCount());
			break;
		case R.id.art_button_crop:
			CropEditorFragment crop = new CropEditorFragment();
			// Crops the photo under the selection mark; onApply or onCancel closes the editor.
			crop.setBitmap(collageView.photos.get(collageView.selected));
			crop.setCallback(this);
			showTool(crop);
			break;
		case R.id.art_button_save:
			save();
			break;
		}
	}

	void showTool(Fragment fragment) {
		getSupportFragmentManager().beginTransaction().add(R.id.art_fragment_container, fragment, TOOL_TAG).commit();
	}

	/**
	 * Removes the open crop editor; false when none is open.
	 */
	boolean closeTool() {
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(TOOL_TAG);
		if (fragment == null) {
			return false;
		}
		getSupportFragmentManager().beginTransaction().remove(fragment).commit();
		return true;
	}

	/**
	 * Hides the sticker gallery; false when it is not shown.
	 */
	boolean hideStickers() {
		if (stickerGallery == null || stickerGallery.isHidden()) {
			return false;
		}
		getSupportFragmentManager().beginTransaction().hide(stickerGallery).commit();
		return true;
	}

	/**
	 * Draws the collage and its stickers into one bitmap, saves it and opens the save screen.
	 */
	void save() {
		Bitmap bitmap = Bitmap.createBitmap(collageView.getWidth(), collageView.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		collageView.drawCollage(canvas);
		// Deselecting first keeps the white outlines out of the saved image; the stickers stay
		// deselected afterwards.
		for (int i = 0; i < stickerFrame.getChildCount(); i++) {
			((DecorateView) stickerFrame.getChildAt(i)).setDecorateViewSelected(false);
		}
		// Drawn after the collage, so the stickers lie over it.
		stickerFrame.draw(canvas);
		SavedImageHelper.showSaved(this, bitmap);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_PHOTO) {
			picker.onActivityResult(resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		// Short-circuit order: an open pattern detail is popped first, then the crop editor is
		// closed, then the sticker gallery is hidden. Each press closes at most one of these, and
		// the activity only finishes when none is open.
		if (PatternPicker.popDetailFragment(this) || closeTool() || hideStickers()) {
			return;
		}
		super.onBackPressed();
	}

	@Override
	public void onImageLoaded(Bitmap bitmap) {
		// The loaded image covers the white colour and is centre-cropped to the view.
		collageView.setBackdrop(Color.WHITE, bitmap, false);
	}

	@Override
	public void onCategoryChanged(int position) {
		// A category colour alone; any bitmap backdrop is dropped.
		collageView.setBackdrop(CategoryAdapter.COLORS[position], null, false);
	}

	@Override
	public void onPatternPicked(int position, Bitmap bitmap) {
		// Position -1 comes with no bitmap: the plain white background.
		collageView.setBackdrop(Color.WHITE, bitmap, true);
	}

	@Override
	public void onClose() {
		patternContainer.setVisibility(View.GONE);
	}

	@Override
	public void onSelectionCleared() {
		hideStickers();
	}

	@Override
	public void onSelectionConfirmed(StickerItem2[] items) {
		for (StickerItem2 item : items) {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), item.resourceId);
			StickerItem sticker = new StickerItem(item.resourceId);
			// Centred, each new one a little lower right than the one before.
			float shift = stickerFrame.getChildCount() * 16;
			sticker.getMatrix().setTranslate((stickerFrame.getWidth() - bitmap.getWidth()) / 2f + shift,
					(stickerFrame.getHeight() - bitmap.getHeight()) / 2f + shift);
			stickerFrame.addView(new DecorateView(this, bitmap, sticker));
		}
		hideStickers();
	}

	@Override
	public void onApply(int left, int upper, int right, int lower) {
		Bitmap photo = collageView.photos.get(collageView.selected);
		// Rounding may put the far edges one pixel past the photo.
		right = Math.min(right, photo.getWidth());
		lower = Math.min(lower, photo.getHeight());
		// Replaces the photo at the selected index, so the crop editor opens on the cropped
		// version next time.
		collageView.photos.set(collageView.selected, Bitmap.createBitmap(photo, left, upper, right - left, lower - upper));
		collageView.invalidate();
		closeTool();
	}

	@Override
	public void onCancel() {
		closeTool();
	}

	/**
	 * The photos in a grid of equal cells, each centre-cropped into its cell, over the backdrop;
	 * a tap selects a photo.
	 */
	static class CollageView extends View {

		/**
		 * Index-aligned with the grid cells; selected indexes into this list.
		 */
		ArrayList<Bitmap> photos;
		ShapeIcon shape;
		int selected = 0;
		int backdropColor = Color.WHITE;
		Bitmap backdrop;
		boolean tiled;
		/**
		 * Inset of each cell on every side, 3 dp. At density 3 that is 9 pixels, so neighbouring
		 * photos end up 18 pixels apart.
		 */
		int gap;
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		/**
		 * With DST_OUT, whatever is drawn on this layer erases the layer beneath when the two are
		 * merged; it is used only for the shape cut.
		 */
		Paint cutPaint = new Paint();
		Paint markPaint = new Paint();

		CollageView(Context context, ArrayList<Bitmap> photos, boolean isShape) {
			super(context);
			this.photos = photos;
			shape = isShape ? new ShapeIcon() : null;
			float density = getResources().getDisplayMetrics().density;
			gap = Math.round(3 * density);
			cutPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
			markPaint.setStyle(Paint.Style.STROKE);
			markPaint.setStrokeWidth(2 * density);
			markPaint.setColor(ContextCompat.getColor(context, R.color.art_cell_selected));
		}

		/**
		 * The colour, and over it the bitmap (when not null), tiled or centre-cropped.
		 */
		void setBackdrop(int color, Bitmap bitmap, boolean tiled) {
			backdropColor = color;
			backdrop = bitmap;
			this.tiled = tiled;
			invalidate();
		}

		Rect cell(int index) {
			// Columns are the square root rounded up and rows are the division rounded up, so
			// every photo gets a cell. Example: 5 photos give 3 columns and 2 rows; on a 900×600
			// view each cell is 300×300, and index 4 sits at (300, 300) before the gap. At least
			// one photo is needed, since zero columns would divide by zero; every caller reaches
			// this only with a non-empty list.
			int columns = (int) Math.ceil(Math.sqrt(photos.size()));
			int rows = (photos.size() + columns - 1) / columns;
			int w = getWidth() / columns, h = getHeight() / rows;
			int x = index % columns * w, y = index / columns * h;
			return new Rect(x + gap, y + gap, x + w - gap, y + h - gap);
		}

		void drawCentreCropped(Canvas canvas, Bitmap bitmap, Rect dst) {
			// The larger ratio makes the bitmap cover dst, and the source rectangle is the centred
			// part that fits. Example: a 1000×500 bitmap into a 300×300 cell gives scale 0.6, so
			// the source is 500×500 starting at x 250, y 0.
			float scale = Math.max((float) dst.width() / bitmap.getWidth(), (float) dst.height() / bitmap.getHeight());
			int w = Math.round(dst.width() / scale), h = Math.round(dst.height() / scale);
			int x = (bitmap.getWidth() - w) / 2, y = (bitmap.getHeight() - h) / 2;
			canvas.drawBitmap(bitmap, new Rect(x, y, x + w, y + h), dst, paint);
		}

		/**
		 * Backdrop and photos, without the selection mark.
		 */
		void drawCollage(Canvas canvas) {
			int w = getWidth(), h = getHeight();
			// The backdrop is drawn outside the layer, so the shape cut removes only photos, and
			// the backdrop still shows around the shape.
			canvas.drawColor(backdropColor);
			if (backdrop != null && tiled) {
				Paint tile = new Paint();
				tile.setShader(new BitmapShader(backdrop, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
				canvas.drawRect(0, 0, w, h, tile);
			} else if (backdrop != null) {
				drawCentreCropped(canvas, backdrop, new Rect(0, 0, w, h));
			}
			int layer = canvas.saveLayer(0, 0, w, h, null);
			for (int i = 0; i < photos.size(); i++) {
				drawCentreCropped(canvas, photos.get(i), cell(i));
			}
			if (shape != null) {
				// The shape is punched out of a full cover, which then cuts away the photos
				// everywhere but inside the shape.
				canvas.saveLayer(0, 0, w, h, cutPaint);
				canvas.drawColor(Color.BLACK);
				shape.draw(canvas, w, h, 0, 0, true);
			}
			// Restoring to the first layer also merges the cut layer, and its DST_OUT paint is
			// applied during that merge.
			canvas.restoreToCount(layer);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			drawCollage(canvas);
			if (!photos.isEmpty()) {
				// The mark is drawn only here and not in drawCollage, so saved images are made
				// without it.
				canvas.drawRect(cell(selected), markPaint);
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
				// Cells do not overlap, so at most one matches; a tap in a gap or outside the grid
				// keeps the current selection.
				for (int i = 0; i < photos.size(); i++) {
					if (cell(i).contains((int) event.getX(), (int) event.getY())) {
						selected = i;
						invalidate();
					}
				}
			}
			// Returning true for ACTION_DOWN claims the whole gesture for this view.
			return true;
		}
	}
}
