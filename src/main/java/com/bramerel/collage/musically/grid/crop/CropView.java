/*
 * Shows a bitmap scaled to fit the screen with a movable crop rectangle on top, and converts that
 * rectangle back into bitmap pixel coordinates. The constructor sizes margins and handles from the
 * smaller screen side, fits the bitmap, and starts the crop as the whole image. onTouchEvent picks
 * a corner, an edge handle or the inside of the rectangle on touch down; later moves then go to
 * moveHandle to resize or to shiftCrop to pan. Both keep the four corners and the mid-edge points
 * in step through updateHandles. setMode picks free cropping or a fixed aspect ratio, and the
 * get...Pos methods report the result.
 */
package com.bramerel.collage.musically.grid.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import si.devappsmrstudio.ta3dil.photo.edtor.R;

public class CropView extends View {
	final float dragSensitivity = 2.0f;

	int bitmapWidth, bitmapHeight;
	Bitmap bitmap;
	Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * View pixels per bitmap pixel; both drawing and the get...Pos conversions use it.
	 */
	float scale = 1.0f;
	int margin = 50;
	
	int imageWidth, imageHeight;

	/**
	 * Bounds of the displayed image in view coordinates: left and top equal padding, and right and
	 * bottom are the far edges; crop corners are clamped inside them.
	 */
	int left, right, top, bottom;
	PointF origin = new PointF();
	PointF topLeft = new PointF();
	PointF bottomLeft = new PointF();
	PointF topRight = new PointF();
	/**
	 * Crop rectangle corners in view coordinates; corners that share a side are kept equal on that
	 * axis.
	 */
	PointF bottomRight = new PointF();
	Paint overlayPaint;
	Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint activeGridPaint;
	int padding = 25;
	int mode;

	/**
	 * Multiplier applied to every reported edge, taken from the decoder's sampling factor or from
	 * the type argument.
	 */
	public int sampleSize = 1;

	boolean panning;
	float touchDownX, touchDownY;
	boolean moved = false;

	/**
	 * Width over height, kept while resizing in every mode other than 0.
	 */
	float aspectRatio = 1.0f;
	Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Mid-edge points; in mode 0 they are drag targets that move one side.
	 */
	PointF midLeft = new PointF(), midTop = new PointF(), midRight = new PointF(), midBottom = new PointF();
	RectF topHandle = new RectF(), bottomHandle = new RectF(), leftHandle = new RectF(), rightHandle = new RectF();
	float handleRadius = 25.0f;
	float handleHalfLength = 15.0f;
	float handleCornerRadius = 6.0f;
	float handleHalfThickness = 10.0f;
	float scaledWidth, scaledHeight;
	
	int originalHeight = 0;
	Matrix matrix;

	PointF activePoint;
	/**
	 * No crop side may be dragged shorter than this, in view pixels.
	 */
	float minCropSize = 70;

	public CropView(Context context, String path, int screenWidth, int screenHeight, Bitmap bitmap, int type) {
		super(context);

		left = padding;
		top = left;

		gridPaint.setStrokeWidth(3.0f);
		gridPaint.setColor(Color.WHITE);

		activeGridPaint = new Paint(gridPaint);
		activeGridPaint.setStrokeWidth(4.0f);

		handlePaint.setColor(Color.WHITE);

		overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		overlayPaint.setXfermode(new android.graphics.PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

		// Example for a 1080 by 1920 screen: unit 1080, margin 72, padding 36, minCropSize 180,
		// handle half thickness 27 and half length 36.
		float unit = Math.min(screenHeight, screenWidth);
		margin = (int) (unit / 15);
		// With an even margin, padding is exactly half, so onMeasure's extra margin splits into
		// equal padding on both sides.
		if( margin % 2 == 1 ) margin--; // keep it even.
		padding = margin / 2;
		left = padding;
		top = padding;
		handleRadius = padding;
		minCropSize = unit / 6;
		handleHalfThickness = unit / 40;
		handleHalfLength = unit / 30;
		handleCornerRadius = unit / 50;
		
		imageWidth = screenWidth;
		imageHeight = screenHeight;

		// With no bitmap passed, the image is decoded from path, and the decoder fills the
		// one-element arrays with the sampling factor and the height it used.
		if( bitmap == null ) {
			int[] samplingIn = new int[1];
			int[] usedHeight = new int[1];
			this.bitmap = BitmapLoader.decodeBitmap(path, BitmapLoader.getMaxSize(context), samplingIn, usedHeight);
			sampleSize = samplingIn[0];
			originalHeight = usedHeight[0];
		}
		else {
			this.bitmap = bitmap;
			this.sampleSize = type;
		}
		float buttonSize = 1.2f * context.getResources().getDimension(R.dimen.crop_button_size);
		float toolbarHeight = context.getResources().getDimension(R.dimen.toolbar_height);

		// Everything below needs a bitmap; if decoding gave null, the corner points and handles
		// keep their empty starting values, a crop of nothing.
		if( this.bitmap != null ) {
			bitmapWidth = this.bitmap.getWidth();
			bitmapHeight = this.bitmap.getHeight();

			// Fits the bitmap into the screen less the margin, and for height also less the button
			// row and toolbar; the smaller factor wins. For example, a 2000 pixel wide bitmap on a
			// 1080 wide screen allows at most (1080-72)/2000 = 0.504.
			scale = Math.min((float) (screenWidth - margin) / bitmapWidth,
					(float) (screenHeight - margin - buttonSize - toolbarHeight) / bitmapHeight);

			// Scales, then shifts by padding, so bitmap point (0,0) lands at (padding, padding),
			// the same origin the crop coordinates use.
			matrix = new Matrix();
			matrix.postScale(scale, scale);
			matrix.postTranslate(padding, padding);

			scaledWidth = Math.round(bitmapWidth * scale);
			scaledHeight = Math.round(bitmapHeight * scale);

			// The crop starts as the whole displayed image.
			origin = new PointF(left, top);
			topLeft = new PointF(left, top);
			bottomLeft = new PointF(left, top + scaledHeight);
			topRight = new PointF(left + scaledWidth, top);
			bottomRight = new PointF(left + scaledWidth, top + scaledHeight);
			right = (int) (left + scaledWidth);
			// left and top both equal padding here, so this is the lower edge of the image.
			bottom = (int) (left + scaledHeight);

			midLeft = new PointF(left, top + scaledHeight/2);
			midRight = new PointF(right, top + scaledHeight/2);
			midTop = new PointF(left + scaledWidth/2, top);
			midBottom = new PointF(left + scaledWidth/2, bottom);

			topHandle = new RectF(midTop.x-handleHalfLength, midTop.y-handleHalfThickness, midTop.x+handleHalfLength, midTop.y+handleHalfThickness);
			bottomHandle = new RectF(midBottom.x-handleHalfLength, midBottom.y-handleHalfThickness, midBottom.x+handleHalfLength, midBottom.y+handleHalfThickness);
			leftHandle = new RectF(midLeft.x-handleHalfThickness, midLeft.y-handleHalfLength, midLeft.x+handleHalfThickness, midLeft.y+handleHalfLength);
			rightHandle = new RectF(midRight.x-handleHalfThickness, midRight.y-handleHalfLength, midRight.x+handleHalfThickness, midRight.y+handleHalfLength);
		}
	}

	/**
	 * Replaces the crop with the largest rectangle of aspectRatio that fits the displayed image,
	 * centred along the longer axis. Example: a 1008 by 504 image at ratio 1 is wider than the
	 * ratio, so the width becomes 504 and the rectangle starts 252 pixels in from the left,
	 * spanning the full height.
	 */
	private void adjustToAspectRatio() {
		topLeft.x = left;
		topLeft.y = left;
		bottomLeft.x = left;
		topRight.y = left;

		if (scaledWidth / scaledHeight > aspectRatio) {
			float W = Math.round(scaledHeight * aspectRatio);
			float offset = (scaledWidth - W) / 2;

			topLeft.x = padding + offset;
			bottomLeft.x = padding + offset;
			bottomRight.y = bottom;
			bottomLeft.y = bottom;

			topRight.x = topLeft.x + scaledHeight * aspectRatio;
			bottomRight.x = topRight.x;
		}
		else {
			float H = Math.round(scaledWidth / aspectRatio);
			float offset = (scaledHeight - H) / 2;

			topLeft.y = top + offset;
			topRight.y = top + offset;

			bottomLeft.y = topRight.y + scaledWidth / aspectRatio;
			bottomRight.y = bottomLeft.y;

			bottomRight.x = right;
			topRight.x = bottomRight.x;
		}

		updateHandles();
	}
	
	/**
	 * Recomputes the mid-edge points and their handle rectangles from the corners; call it after
	 * any corner change so that hit tests and drawing match.
	 */
	void updateHandles() {
		midLeft.x = topLeft.x;
		midRight.x = topRight.x;
		midTop.y = topLeft.y;
		midBottom.y = bottomLeft.y;

		midLeft.y = topLeft.y + (bottomLeft.y - topLeft.y)/2;
		midRight.y = midLeft.y;
		midTop.x = topLeft.x + (topRight.x - topLeft.x)/2;
		midBottom.x = midTop.x;
		
		// Top and bottom handles are long horizontally, and left and right handles vertically.
		topHandle.set(midTop.x-handleHalfLength, midTop.y-handleHalfThickness, midTop.x+handleHalfLength, midTop.y+handleHalfThickness);
		bottomHandle.set(midBottom.x-handleHalfLength, midBottom.y-handleHalfThickness, midBottom.x+handleHalfLength, midBottom.y+handleHalfThickness);
		leftHandle.set(midLeft.x-handleHalfThickness, midLeft.y-handleHalfLength, midLeft.x+handleHalfThickness, midLeft.y+handleHalfLength);
		rightHandle.set(midRight.x-handleHalfThickness, midRight.y-handleHalfLength, midRight.x+handleHalfThickness, midRight.y+handleHalfLength);		
	}

	/**
	 * Drags point to (x, y), first clamped to the image bounds. Mid-edge points become a corner
	 * drag with one axis fixed: the left and top edges move topLeft, and the right and bottom
	 * edges move bottomRight. A move that would make a side shorter than minCropSize is dropped
	 * entirely.
	 */
	void moveHandle(PointF point, float x, float y) {
		if( x < padding ) x = padding;
		if( x > right ) x = right;

		if( y < padding ) y = padding;
		if( y > bottom ) y = bottom;
		
		if( point == midLeft ) {
			point = topLeft;
			y = topLeft.y;
		}
		else if( point == midTop ) {
			point = topLeft;
			x = topLeft.x;
		}
		else if( point == midRight ) {
			point = bottomRight;
			y = bottomRight.y;
		}
		else if( point == midBottom ) {
			point = bottomRight;
			x = bottomRight.x;
		}

		// In a fixed-ratio mode, y comes from the horizontal change instead of the finger: with
		// aspectRatio 2, moving x right by 30 moves the top down by 15. If that would pass the top
		// edge, y is pinned to the top and x is recomputed to keep the ratio.
		if( point == topLeft ) {
			if (mode != 0) {
				y = topLeft.y + (x - topLeft.x) / aspectRatio;
				if( y < padding ) {
					y = top;
					x = topRight.x - (bottomLeft.y - top)*aspectRatio;
				}
			}
			
			// An early return leaves every point unchanged, the handles included.
			if( x > topRight.x - minCropSize ) return;
			if( y > bottomLeft.y - minCropSize ) return;

			midLeft.x = x;
			bottomLeft.x = x;
			topLeft.x = x; 
			
			midTop.y = y;
			topRight.y = y; 
			topLeft.y = y;
		}
		else if( point == bottomLeft ) {
			if (mode != 0) {
				y = bottomLeft.y + (bottomLeft.x - x) / aspectRatio;
				if( y > bottom ) {
					y = bottom;
					x = bottomRight.x - aspectRatio*(bottom - topLeft.y);
				}
			}
			
			if( x > bottomRight.x - minCropSize ) return;
			if( y < topLeft.y + minCropSize ) return;
			
			midLeft.x = x;
			topLeft.x = x;
			bottomLeft.x = x;
			
			midBottom.y = y;
			bottomRight.y = y;
			bottomLeft.y = y;
		}
		else if( point == topRight ) {
			if (mode != 0) {
				y = topRight.y + (topRight.x - x) / aspectRatio;
				if (y < top) {
					y = top;
					x = topLeft.x + (bottomRight.y - top)*aspectRatio;
				}
			}
			
			if( x < topLeft.x + minCropSize ) return;
			if( y > bottomRight.y - minCropSize ) return;
			
			midRight.x = x;
			bottomRight.x = x;
			topRight.x = x;
			
			midTop.y = y;
			topLeft.y = y;
			topRight.y = y;
		}
		else if( point == bottomRight ) {
			if (mode != 0) {
				y = bottomRight.y + (x - bottomRight.x) / aspectRatio;
				if (y > bottom) {
					y = bottom;
					x = bottomLeft.x + aspectRatio*(bottom - topRight.y);
				}
			}
			
			if( x < bottomLeft.x + minCropSize ) return;
			if( y < topRight.y + minCropSize ) return;
			
			midRight.x = x;
			topRight.x = x;
			bottomRight.x = x;
			
			midBottom.y = y;
			bottomLeft.y = y;
			bottomRight.y = y;
		}
		
		updateHandles();
	}

	/**
	 * Returns the first corner whose squared distance from (x, y) is under 2·handleRadius², a
	 * touch radius of about 1.41 handle radii; corners are tested in a fixed order.
	 */
	PointF findCornerAt(float x, float y) {
		if( (x - topLeft.x)*(x - topLeft.x) + (y - topLeft.y)*(y - topLeft.y) < handleRadius*handleRadius*2 )
			return topLeft;

		if( (x - bottomLeft.x)*(x - bottomLeft.x) + (y - bottomLeft.y)*(y - bottomLeft.y) < handleRadius*handleRadius*2 )
			return bottomLeft;

		if( (x - topRight.x)*(x - topRight.x) + (y - topRight.y)*(y - topRight.y) < handleRadius*handleRadius*2 )
			return topRight;

		if( (x - bottomRight.x)*(x - bottomRight.x) + (y - bottomRight.y)*(y - bottomRight.y) < handleRadius*handleRadius*2 )
			return bottomRight;

		return null;
	}

	/**
	 * Uses the same distance test for the mid-edge points; onTouchEvent calls it only in mode 0
	 * and only after the corners miss.
	 */
	PointF findEdgeAt(float x, float y) {
		if( (x - midLeft.x)*(x - midLeft.x) + (y - midLeft.y)*(y - midLeft.y) < handleRadius*handleRadius*2 )
			return midLeft;

		if( (x - midTop.x)*(x - midTop.x) + (y - midTop.y)*(y - midTop.y) < handleRadius*handleRadius*2 )
			return midTop;

		if( (x - midRight.x)*(x - midRight.x) + (y - midRight.y)*(y - midRight.y) < handleRadius*handleRadius*2 )
			return midRight;

		if( (x - midBottom.x)*(x - midBottom.x) + (y - midBottom.y)*(y - midBottom.y) < handleRadius*handleRadius*2 )
			return midBottom;

		return null;
	}

	/**
	 * Uses strict bounds, so a touch exactly on a side does not start a pan.
	 */
	boolean isInsideCrop(float x, float y) {
		if( x <= topLeft.x ) return false;
		if( x >= bottomRight.x ) return false;
		if( y <= topLeft.y ) return false;
		if( y >= bottomRight.y ) return false;
		return true;
	}

	/**
	 * Moves the whole rectangle by (dx, dy), first shrinking each delta so no side leaves the
	 * image. Example: with left 36 and topLeft.x 40, a dx of -10 becomes -4.
	 */
	void shiftCrop(float dx, float dy) {
		if( topLeft.x + dx < left ) dx = left - topLeft.x;
		if( topLeft.y + dy < left ) dy = left - topLeft.y;
		if( bottomRight.x + dx > right ) dx = right - bottomRight.x;
		if( bottomRight.y + dy > bottom ) dy = bottom - bottomRight.y;

		topLeft.x += dx;
		topLeft.y += dy;
		bottomLeft.x += dx;
		bottomLeft.y += dy;
		topRight.x += dx;
		topRight.y += dy;
		bottomRight.x += dx;
		bottomRight.y += dy;

		updateHandles();
	}

	/**
	 * Each get...Pos removes the padding offset, divides by the display scale, multiplies by
	 * sampleSize and clamps negatives to 0. Example: topLeft.x 60 past left at scale 0.5 and
	 * sampleSize 2 gives round(120)*2 = 240.
	 */
	public int getBottomPos() {
		int pos = (int) Math.round((bottomRight.y - top)/scale);
		pos *= sampleSize;

		return pos < 0 ? 0 : pos;
	}
	
	public int getLeftPos() {
		int pos = (int) Math.round((topLeft.x - left)/scale);
		pos *= sampleSize;

		return pos < 0 ? 0 : pos;
	}
	
	public int getRightPos() {
		int pos = (int) Math.round((bottomRight.x - left)/scale);
		pos *= sampleSize;

		return pos < 0 ? 0 : pos;
	}
	
	public int getTopPos() {
		int pos = (int) Math.round((topLeft.y - top)/scale);
		pos *= sampleSize;

		return pos < 0 ? 0 : pos;
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		if( bitmap != null && !bitmap.isRecycled() ) {
			canvas.drawBitmap(bitmap, matrix, bitmapPaint);
		}

		// The dimming goes into a separate layer limited to the image bounds, so the DST_OUT
		// rectangle clears the dim only inside the crop and leaves the bitmap visible there.
		int saveCount = canvas.saveLayer(left, top, right, bottom, null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG |
				Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
		canvas.drawColor(0x95000000);
		canvas.drawRect(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y, overlayPaint);
		canvas.restoreToCount(saveCount);

		// Draws four lines per axis at thirds: steps 0 and 3 are the crop borders, drawn with the
		// thicker paint, and steps 1 and 2 are the inner lines.
		float x = topLeft.x, y = topLeft.y;
		float dx = (topRight.x - topLeft.x)/3;
		float dy = (bottomLeft.y - topLeft.y)/3;
		// grid
		for (int i=0; i<4; i++) {
			if (i == 0 || i == 3) {
				canvas.drawLine(x, topLeft.y, x, bottomLeft.y, activeGridPaint);
				canvas.drawLine(topLeft.x, y, topRight.x, y, activeGridPaint);
			}
			else {
				canvas.drawLine(x, topLeft.y, x, bottomLeft.y, gridPaint);
				canvas.drawLine(topLeft.x, y, topRight.x, y, gridPaint);
			}
			x += dx;
			y += dy;
		}

		canvas.drawCircle(topLeft.x, topLeft.y, handleRadius, handlePaint);
		canvas.drawCircle(bottomLeft.x, bottomLeft.y, handleRadius, handlePaint);
		canvas.drawCircle(topRight.x, topRight.y, handleRadius, handlePaint);
		canvas.drawCircle(bottomRight.x, bottomRight.y, handleRadius, handlePaint);

		// Edge handles are drawn only in free mode, matching where onTouchEvent accepts them.
		if (mode == 0) {
			canvas.drawRoundRect(leftHandle, handleCornerRadius, handleCornerRadius, handlePaint);
			canvas.drawRoundRect(topHandle, handleCornerRadius, handleCornerRadius, handlePaint);
			canvas.drawRoundRect(rightHandle, handleCornerRadius, handleCornerRadius, handlePaint);
			canvas.drawRoundRect(bottomHandle, handleCornerRadius, handleCornerRadius, handlePaint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The size is the scaled bitmap plus margin, leaving padding on each side around the image
		// drawn at (padding, padding).
		setMeasuredDimension(Math.round(bitmapWidth * scale) + margin, Math.round(bitmapHeight * scale) + margin);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		moved = false;
		switch (event.getAction()) {
		// On touch down the priority is a corner, then an edge in mode 0, then panning if the
		// touch is inside the crop; a touch outside all of these leaves panning false.
		case MotionEvent.ACTION_DOWN:
			activePoint = findCornerAt(x, y);
			if( activePoint != null ) break;

			if (mode == 0) {
				activePoint = findEdgeAt(x, y);
				if( activePoint != null ) break;
			}

			panning = isInsideCrop(x, y);
			touchDownX = x;
			touchDownY = y;
			break;
		// With no active point, panning is cleared and control falls through to the move case,
		// where moveHandle gets a null point and only refreshes the handles.
		case MotionEvent.ACTION_UP:
			if( activePoint != null ) {
				panning = false;
				break;
			}
			panning = false;

		case MotionEvent.ACTION_MOVE:
			// touchDownX and touchDownY are reset after each shift, so dx and dy are per-event
			// deltas rather than totals from the first touch.
			if( panning && activePoint == null ) {
				float dx = x - touchDownX;
				float dy = y - touchDownY;
				shiftCrop(dx, dy);
				touchDownX = x;
				touchDownY = y;
				break;
			}

			moved = true;
			moveHandle(activePoint, x, y);
			break;
		}

		// Always consumes the event and redraws, so the view keeps receiving the rest of the
		// gesture.
		postInvalidate();
		return true;
	}

	/**
	 * Values outside 0 to 10 keep the current mode but still reapply its ratio. Any mode other
	 * than 0 resets the crop to the largest centred rectangle of the new ratio, while mode 0
	 * leaves the current rectangle as it is.
	 */
	public void setMode(int mode) {
		if( mode >= 0 && mode < 11 )
			this.mode = mode;

		if (this.mode == 0) aspectRatio = 1.0f;

		// Ratios are width over height, so 2 is twice as wide as tall and 1/2 is twice as tall as
		// wide.
		if (this.mode == 1) aspectRatio = 1.f;
		else if (this.mode == 2) aspectRatio = 2.f;
		else if (this.mode == 3) aspectRatio = 1/2.f;
		else if (this.mode == 4) aspectRatio = 3/2.f;
		else if (this.mode == 5) aspectRatio = 2/3.f;
		else if (this.mode == 6) aspectRatio = 4/3.f;
		else if (this.mode == 7) aspectRatio = 3/4.f;
		else if (this.mode == 8) aspectRatio = 4/5.f;
		else if (this.mode == 9) aspectRatio = 5/7.f;
		else if (this.mode == 10) aspectRatio = 16/9.f;

		if( this.mode != 0 ) adjustToAspectRatio();
		postInvalidate();
	}
}
