package com.bramerel.collage.musically.grid.lightfilter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Shader;

/**
 * The light filters (filter indices after 33): a coloured glow screened over the image, radial
 * from a top corner for even indices, a diagonal leak for odd ones.
 */
public class LightFilterHelper {

    private static final int[] LIGHT_COLORS = {0xFFFFA040, 0xFF4080FF, 0xFFFF60B0, 0xFFFFE070};

    public LightFilterHelper(Context context) {
    }

    public void applyFilter(Bitmap bmp, int index) {
        int w = bmp.getWidth(), h = bmp.getHeight();
        // The index picks the colour directly, so it must be 0..3 here; a larger one throws.
        int color = LIGHT_COLORS[index];
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
        // Even indices glow from the top-left (0) or the top-right (2), with the longer side as
        // the radius. Odd ones run from the top-left to the bottom-right. The colour fades to
        // transparent and SCREEN only lightens.
        paint.setShader(index % 2 == 0
                ? new RadialGradient(index == 0 ? 0 : w, 0, Math.max(w, h), color, 0, Shader.TileMode.CLAMP)
                : new LinearGradient(0, 0, w, h, color, 0, Shader.TileMode.CLAMP));
        new Canvas(bmp).drawRect(0, 0, w, h, paint);
    }
}
