package com.bramerel.collage.musically.grid.squareartlibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Scaling and blurring in plain Java on the bitmap's pixels.
 */
public class BitmapProcessor {

    /**
     * Returns a blurred copy at 0.4 of the size; its users draw it back at 2.5 times.
     */
    public Bitmap blur(Context context, Bitmap source, int radius) {
        // For example, a 1000 x 600 source gives 400 x 240. The radius counts pixels of this
        // smaller copy.
        Bitmap small = createScaledBitmap(source, Math.round(source.getWidth() * 0.4f),
                Math.round(source.getHeight() * 0.4f), true);
        boxBlur(small, radius);
        return small;
    }

    /** A mutable ARGB_8888 copy of source drawn at width x height. */
    public static Bitmap createScaledBitmap(Bitmap source, int width, int height, boolean filter) {
        Bitmap scaled = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(scaled);
        // Maps the whole source onto the target; a size of another ratio stretches the image.
        canvas.scale((float) width / source.getWidth(), (float) height / source.getHeight());
        Paint paint = new Paint();
        paint.setFilterBitmap(filter);
        canvas.drawBitmap(source, 0, 0, paint);
        return scaled;
    }

    /** Blurs a mutable bitmap in place: a box of 2 * radius + 1 pixels, across then down. */
    public static void boxBlur(Bitmap bmp, int radius) {
        int w = bmp.getWidth(), h = bmp.getHeight();
        // The first pass writes temp and the second writes back into pixels, so no pass reads what
        // it writes.
        int[] pixels = new int[w * h], temp = new int[w * h];
        bmp.getPixels(pixels, 0, w, 0, 0, w, h);
        // Across: w pixels per row, step 1 along the row, w from row to row.
        boxBlurPass(pixels, temp, w, h, radius, 1, w);
        // Down: h pixels per column, step w along the column, 1 from column to column.
        boxBlurPass(temp, pixels, h, w, radius, w, 1);
        bmp.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    private static void boxBlurPass(int[] in, int[] out, int length, int lines, int radius, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the edges and n counts only the pixels inside it, so
                // edges average fewer pixels instead of darkening. For radius 2 at i = 0, j runs
                // 0..2 and n = 3.
                for (int j = Math.max(0, i - radius); j <= Math.min(length - 1, i + radius); j++, n++) {
                    int c = in[line * lineStep + j * step];
                    // >>> keeps alpha unsigned; >> would sign-extend it when alpha is 128 or more.
                    a += c >>> 24;
                    r += (c >> 16) & 0xFF;
                    g += (c >> 8) & 0xFF;
                    b += c & 0xFF;
                }
                // Each mean is an average of 0..255 values, so it stays in 0..255 and needs no
                // clamp.
                out[line * lineStep + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | b / n;
            }
        }
    }
}
