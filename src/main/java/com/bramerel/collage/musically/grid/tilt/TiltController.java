/*
 * Edits and draws a tilt mask over a bitmap. Three TiltShaders states (linear, radial, none) are
 * kept with one current, and its shaders are mirrored into two DST_IN paints whenever the state or
 * its matrix changes. draw composes in an offscreen layer: the bitmap at baseScale, or a white
 * overlay while a finger is down, then a full-size rectangle that keeps the layer only where the
 * chosen shader lets it through. Touch events move, scale and rotate the current state's matrix,
 * rebuild its shaders and request a redraw. setMode switches state and, except for none, starts a
 * fade that AnimationTask drives by reposting itself on the view.
 */
package com.bramerel.collage.musically.grid.tilt;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;
import com.bramerel.collage.musically.grid.tilt.TiltShaders.TiltMode;

public class TiltController {
    Bitmap bitmap;
    TiltShaders noneState;
    TiltShaders linearState;
    TiltShaders radialState;
    TiltShaders current;
    Paint linearPaint;
    Paint radialPaint;
    Paint maskPaint;
    Paint overlayPaint;
    int width;
    int height;
    /**
     * Static so that drawMasked, which has no instance, draws the bitmap at the same 2.5x scale as
     * draw.
     */
    static float baseScale = 2.5f;
    boolean touching;

    Paint fadePaint;
    int alphaStep;
    /**
     * Peak fade alpha, 230 of 255.
     */
    int maxAlpha = 0xE6;
    int window = 8;
    boolean animating = false;
    int frame = 0;
    int duration = 1500;
    /**
     * Elapsed milliseconds are divided by this to count how many frames to advance.
     */
    int frameInterval = 50;
    int frameCount = 50 + 1;
    /**
     * With 51 frames this is 51 / 2 + 1 = 26; frames within window of it hold the peak alpha.
     */
    int centerIndex = (frameCount / 2) + 1;
    private Runnable animator = new AnimationTask();
    View view;
    /**
     * Milliseconds between reposts of the animation task.
     */
    int delay = 12;
    Matrix startMatrix = new Matrix();
    Matrix bitmapMatrix = new Matrix();
    private PointF startPoint = new PointF();
    private PointF pivot = new PointF();
    /**
     * Set when a second finger lands and cleared on down and up; the pinch branch rotates only
     * while it is non-null.
     */
    float[] pointerCoords = new float[4];
    /**
     * 0 none, 1 one-finger drag, 2 two-finger pinch.
     */
    private int touchMode = 0;
    float startAngle;
    float currentAngle;
    float initialDistance = 1.0f;
    /**
     * Time of the last animation step; the task measures elapsed frames from it.
     */
    long startTime = System.nanoTime();

    /**
     * An initialTilt in linear or radial mode replaces the matching state, so touch edits change
     * the caller's object in place. With no initialTilt, the linear state is current.
     */
    public TiltController(View view, Bitmap bitmap, TiltShaders initialTilt, int width, int height) {
        this.view = view;
        this.bitmap = bitmap;
        this.width = width;
        this.height = height;

        fadePaint = new Paint(Paint.ANTI_ALIAS_FLAG); // fade
        linearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        radialPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        this.linearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        this.radialPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        this.maskPaint.setColor(0xFFFFFFFF);
        this.overlayPaint.setColor(0xDFFFFFFF);
        this.fadePaint.setColor(0xDFFFFFFF);
        this.maskPaint.setFilterBitmap(true);

        linearState = new TiltShaders(TiltMode.LINEAR, width, height);
        radialState = new TiltShaders(TiltMode.RADIAL, width, height);
        noneState = new TiltShaders(TiltMode.NONE, width, height);

        if (initialTilt != null) {
            current = initialTilt;
            if (current.mode == TiltMode.LINEAR) {
                linearState = initialTilt;
            } else if (current.mode == TiltMode.RADIAL) {
                radialState = initialTilt;
            }
        } else {
            current = linearState;
        }

        // Paint shaders must be reassigned whenever current changes or rebuilds its shaders, as
        // setMode and onTouchEvent also do.
        this.linearPaint.setShader(current.maskShader);
        this.radialPaint.setShader(current.overlayShader);
        this.bitmapMatrix.reset();
        this.bitmapMatrix.postScale(baseScale, baseScale);
    }

    /**
     * One-off render of a finished mask: the bitmap is drawn at baseScale into an offscreen layer,
     * then a DST_IN rectangle with the mask shader keeps each pixel in proportion to the shader's
     * alpha there. Mode none draws nothing.
     */
    public static void drawMasked(Canvas canvas, Bitmap bitmap, int width, int height, TiltShaders shaders) {
        if (shaders.mode == TiltMode.NONE) {
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setFilterBitmap(true);

        // The layer confines DST_IN to this bitmap, so pixels already on the canvas underneath are
        // not cut away.
        int save = canvas.saveLayer(0, 0, width, height, paint, Canvas.ALL_SAVE_FLAG);
        Matrix matrix = new Matrix();
        matrix.postScale(baseScale, baseScale);
        canvas.drawBitmap(bitmap, matrix, paint);

        Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setShader(shaders.maskShader);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawRect(0, 0, width, height, maskPaint);

        canvas.restoreToCount(save);
    }

    /**
     * Needs at least two pointers; the pivot is the average of pointers 0 and 1.
     */
    private void midpoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Returns the direction in degrees, -180 to 180, of the line from pointer 1 to pointer 0; the
     * pinch uses the change in it as rotation.
     */
    private float angle(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);

        return (float) Math.toDegrees(radians);
    }

    /**
     * Example: pointers at (0, 0) and (30, 40) are 50 apart.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Fade curve with the defaults: alphaStep is 230 / 18 = 12, so frames 1 to 16 ramp 12, 24, ...
     * 192. Frame 17 jumps to 230 by the first test, frames 18 to 34 hold 230, and frames 35 to 51
     * fall as 12 * (51 - t), reaching 0 at 51.
     */
    int alphaAt(int t) {
        if (t == (centerIndex - window) - 1) {
            return maxAlpha;
        } else if (t < centerIndex - window) {
            return alphaStep * t;
        } else if (t > centerIndex + window) {
            return alphaStep * (frameCount - t);
        } else {
            return maxAlpha;
        }
    }

    public void startAnimation() {
        frame = 0;
        // Integer division: with the defaults, 230 / (26 - 8) = 12.
        alphaStep = maxAlpha / (centerIndex - window);
        animating = true;
        // Removing first keeps a restart from running two chains of the task at once.
        view.removeCallbacks(animator);
        view.post(animator);
    }

    /**
     * Each frame composes in a layer: the scaled bitmap when no finger is down, a 0xDF white
     * overlay while touching, the fading white during the animation, then a DST_IN rectangle. That
     * rectangle uses the overlay shader while touching or animating and the mask shader otherwise.
     */
    public void draw(Canvas canvas, Bitmap original, int width, int height) {
        if (current.mode == TiltMode.NONE) {
            return;
        }
        int save = canvas.saveLayer(0, 0, width, height, maskPaint, Canvas.ALL_SAVE_FLAG);

        if (!touching && original != null && !original.isRecycled()) {
            canvas.drawBitmap(original, bitmapMatrix, maskPaint);
        }

        if (touching) {
            canvas.drawRect(0, 0, width, height, this.overlayPaint);
        } else if (animating) {
            canvas.drawRect(0, 0, width, height, this.fadePaint);
        }

        canvas.drawRect(0, 0, width, height, (touching || animating) ? radialPaint : linearPaint);
        canvas.restoreToCount(save);
    }

    class AnimationTask implements Runnable {

        @Override
        public void run() {
            // Frames owed are elapsed milliseconds over frameInterval, at least 1; 120 ms since
            // the last step advances 2 frames. The first step after a start always advances
            // exactly 1.
            long now = System.nanoTime();
            int frames = (int) ((now - startTime) / 1000000f) / frameInterval;
            if (frames <= 0) {
                frames = 1;
            }
            boolean playing = true;
            if (frame == 0) {
                frame++;
            } else {
                frame += frames;
            }
            int alpha = alphaAt(frame);
            // Compared before setAlpha, so it records whether this step altered the previous
            // alpha.
            boolean changed = alpha != fadePaint.getAlpha();
            fadePaint.setAlpha(alpha);
            // Past the last frame the task stops reposting, and draw stops using the fade and the
            // overlay shader.
            if (frame >= frameCount) {
                playing = false;
                animating = false;
            }
            if (playing) {
                view.postDelayed(this, delay);
            }
            // During the hold alpha stays the same, so only its first frame requests a redraw.
            if (alpha != maxAlpha || changed) {
                view.invalidate();
            }
            // Reset after the step so the next run counts only the gap since this one.
            startTime = System.nanoTime();
        }
    }

    /**
     * None switches state without an animation. Every mode re-points both paints at the new
     * state's shaders and asks for a redraw through postInvalidate.
     */
    public void setMode(TiltMode mode) {
        if (mode == TiltMode.LINEAR) {
            current = linearState;
            startAnimation();
        } else if (mode == TiltMode.RADIAL) {
            current = radialState;
            startAnimation();
        } else if (mode == TiltMode.NONE) {
            current = noneState;
        }
        this.linearPaint.setShader(current.maskShader);
        this.radialPaint.setShader(current.overlayShader);
        view.postInvalidate();
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Returning false in mode none leaves the event unconsumed.
        if (current.mode == TiltMode.NONE) {
            return false;
        }
        // ACTION_MASK strips the pointer index so pointer down and up events match their cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                touching = true;
                // Each move rebuilds the matrix from this snapshot plus the total offset since the
                // down, rather than adding per-step deltas.
                startMatrix.set(current.matrix);
                startPoint.set(event.getX(), event.getY());
                touchMode = 1; // drag
                pointerCoords = null;
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                touchMode = 0; // none
                touching = false;
                pointerCoords = null;
                // A finger left after a pinch drags on from the pinched matrix and from where it is.
                if (event.getPointerCount() == 2) {
                    // With two pointers counted, the other one stays: index 0 lifting leaves index
                    // 1, and index 1 lifting leaves index 0. touchMode is 0, so later moves take
                    // the final branch and drag from this new snapshot.
                    int stays = 1 - event.getActionIndex();
                    startMatrix.set(current.matrix);
                    startPoint.set(event.getX(stays), event.getY(stays));
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                initialDistance = spacing(event);
                // Fingers 10 pixels apart or closer stay in drag mode, keeping the scale ratio
                // away from tiny divisors; the rotation start angle is still recorded.
                if (initialDistance > 10f) {
                    startMatrix.set(current.matrix);
                    midpoint(pivot, event);
                    touchMode = 2;
                }
                pointerCoords = new float[4];
                pointerCoords[0] = event.getX(0);
                pointerCoords[1] = event.getX(1);
                pointerCoords[2] = event.getY(0);
                pointerCoords[3] = event.getY(1);
                this.startAngle = angle(event);

                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == 1) {
                    current.matrix.set(startMatrix);
                    current.matrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
                } else if (touchMode == 2 && event.getPointerCount() == 2) {
                    float newDist = spacing(event);
                    current.matrix.set(startMatrix);

                    if (newDist > 10f) {
                        // Example: fingers starting 100 apart and now 150 apart scale by 1.5 about
                        // the midpoint taken at pointer down.
                        float scale = (newDist / initialDistance);
                        current.matrix.postScale(scale, scale, pivot.x, pivot.y);
                    }

                    if (pointerCoords != null) {
                        currentAngle = angle(event);
                        // Rotation pivots on the view centre, computed with integer division, not
                        // on the finger midpoint.
                        current.matrix.postRotate(currentAngle - this.startAngle, width / 2, height / 2);
                    } else {
                        current.matrix.set(startMatrix);
                        current.matrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
                    }
                } else {
                    current.matrix.set(startMatrix);
                    current.matrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
                }
                break;
        }
        // Runs for every action in a non-none mode, including actions no case handles.
        current.updateShaders();
        this.linearPaint.setShader(current.maskShader);
        this.radialPaint.setShader(current.overlayShader);
        view.postInvalidate();
        return true;
    }
}
