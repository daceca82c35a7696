/*
 * Draws one sticker bitmap through its StickerItem's matrix and, while selected, a white outline
 * along the mapped bitmap edges. The parent uses getTouchScore to choose among overlapping
 * stickers and then calls onTouchStart, after which onTouchEvent edits that matrix for the rest of
 * the gesture. The touching, twoFingers and last* fields carry state between these calls, and
 * onTouchStart must come first or every event is refused.
 */
package com.bramerel.collage.musically.grid.canvas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.bramerel.collage.musically.grid.stickerlibrary.StickerItem;

/**
 * One sticker over the collage, placed by its StickerItem's matrix. It fills its parent (a
 * CustomStickerFrameLayout), which picks it and hands it the touches of a gesture: one finger
 * drags it, two fingers scale and turn it.
 */
public class DecorateView extends View {

    Bitmap bitmap;
    StickerItem sticker;
    boolean selected;
    /**
     * Set by onTouchStart for one gesture, so touches the parent did not hand over pass through.
     */
    boolean touching;
    boolean twoFingers;
    /**
     * Previous pointer position (the midpoint when two fingers are down), finger spacing in pixels
     * and finger angle in degrees; each move applies only the change since these values.
     */
    float lastX, lastY, lastSpacing, lastAngle;
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DecorateView(Context context, Bitmap bitmap, StickerItem sticker) {
        super(context);
        this.bitmap = bitmap;
        this.sticker = sticker;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3f);
        borderPaint.setColor(Color.WHITE);
    }

    /**
     * Above -1 only on the sticker, from 0 at its corners to 1 at its centre; -2 elsewhere.
     */
    public float getTouchScore(float x, float y) {
        // Maps the touch back through the inverted matrix into bitmap pixels, so the hit test also
        // works on a scaled or turned sticker. Example for a 200×100 bitmap: a touch that maps to
        // (150, 50) gives dx 50 and dy 0, so the score is 1 - sqrt(2500 / 12500) ≈ 0.55.
        Matrix inverse = new Matrix();
        sticker.getMatrix().invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        if (point[0] < 0 || point[1] < 0 || point[0] > w || point[1] > h) {
            return -2;
        }
        float dx = point[0] - w / 2, dy = point[1] - h / 2;
        return 1 - (float) Math.sqrt((dx * dx + dy * dy) / (w * w / 4 + h * h / 4));
    }

    public void setDecorateViewSelected(boolean selected) {
        this.selected = selected;
        invalidate();
    }

    /**
     * Starts a gesture at the first touch point and selects the sticker. twoFingers is reset so
     * every new gesture begins as a one-finger drag.
     */
    public void onTouchStart(float x, float y) {
        touching = true;
        twoFingers = false;
        lastX = x;
        lastY = y;
        setDecorateViewSelected(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Refusing events here leaves them to the parent, which may hand them to another sticker.
        if (!touching) {
            return false;
        }
        Matrix matrix = sticker.getMatrix();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    float midX = (event.getX(0) + event.getX(1)) / 2, midY = (event.getY(0) + event.getY(1)) / 2;
                    float dx = event.getX(1) - event.getX(0), dy = event.getY(1) - event.getY(0);
                    float spacing = (float) Math.hypot(dx, dy);
                    float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
                    // The first two-finger move only records a baseline, so the sticker does not
                    // jump from the one-finger point to the midpoint when the second finger lands.
                    // lastSpacing above zero guards the division. Example: spacing going from 100
                    // to 150 scales by 1.5, and an angle going from 10 to 40 turns by 30 degrees,
                    // both about the current midpoint.
                    if (twoFingers && lastSpacing > 0) {
                        matrix.postTranslate(midX - lastX, midY - lastY);
                        matrix.postScale(spacing / lastSpacing, spacing / lastSpacing, midX, midY);
                        matrix.postRotate(angle - lastAngle, midX, midY);
                    }
                    twoFingers = true;
                    lastX = midX;
                    lastY = midY;
                    lastSpacing = spacing;
                    lastAngle = angle;
                } else {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger that stays goes on dragging from where it is.
                int stays = event.getActionIndex() == 0 ? 1 : 0;
                twoFingers = false;
                lastX = event.getX(stays);
                lastY = event.getY(stays);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ends the gesture; later events are refused until the parent calls onTouchStart
                // again.
                touching = false;
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Matrix matrix = sticker.getMatrix();
        canvas.drawBitmap(bitmap, matrix, paint);
        if (selected) {
            float w = bitmap.getWidth(), h = bitmap.getHeight();
            float[] corners = {0, 0, w, 0, w, h, 0, h};
            // Corners in order around the bitmap, so each line joins one corner to the next and
            // the modulo closes the last corner back to the first.
            matrix.mapPoints(corners);
            for (int i = 0; i < 8; i += 2) {
                canvas.drawLine(corners[i], corners[i + 1], corners[(i + 2) % 8], corners[(i + 3) % 8], borderPaint);
            }
        }
    }
}
