package com.bramerel.collage.musically.grid.tilt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the source scaled down to fit width x height, with the controller's masked blur on top.
 * The controller works in the source's pixels, so its shaders fit the full-size image as they are;
 * touches are scaled back to those pixels before they reach it.
 */
public class TiltView extends View {

    public TiltController controller;
    Bitmap source, blurred;
    float scale;
    Matrix inverse = new Matrix();

    public TiltView(Context context, Bitmap source, Bitmap blurred, int width, int height, TiltShaders shaders) {
        super(context);
        this.source = source;
        this.blurred = blurred;
        // Capped at 1 so small images are not enlarged. A 3000 x 2000 source in 1000 x 1000 gives
        // 1/3.
        scale = Math.min(1f, Math.min((float) width / source.getWidth(), (float) height / source.getHeight()));
        // Maps view coordinates back to source pixels; that is 3 times in the example above.
        inverse.setScale(1 / scale, 1 / scale);
        controller = new TiltController(this, blurred, shaders, source.getWidth(), source.getHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored; the size is always the scaled source.
        setMeasuredDimension(Math.round(source.getWidth() * scale), Math.round(source.getHeight() * scale));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // After this scale, drawing is in source pixels, so the controller's shaders need no
        // conversion.
        canvas.scale(scale, scale);
        canvas.drawBitmap(source, 0, 0, null);
        controller.draw(canvas, blurred, source.getWidth(), source.getHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A copy, so the transform leaves the framework's event untouched; it is recycled once the
        // controller is done.
        MotionEvent scaled = MotionEvent.obtain(event);
        scaled.transform(inverse);
        boolean handled = controller.onTouchEvent(scaled);
        scaled.recycle();
        return handled;
    }
}
