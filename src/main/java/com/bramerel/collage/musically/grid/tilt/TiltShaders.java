package com.bramerel.collage.musically.grid.tilt;

import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.RadialGradient;
import android.graphics.Shader;

/**
 * One tilt-shift state: the mode, the focus placement (matrix) and its two shaders. The mask is
 * clear on the focus (a horizontal band or a circle about the centre) and opaque away from it, so
 * drawn DST_IN over the blurred copy it leaves the blur only outside the focus; the overlay is the
 * same shape with a harder edge and marks the blurred part while touching. A NONE state carries
 * radial shaders that are never drawn.
 */
public class TiltShaders {

    public enum TiltMode {
        NONE(0), RADIAL(1), LINEAR(2);

        private final int index;

        TiltMode(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }
    }

    public TiltMode mode;
    public Matrix matrix = new Matrix();
    public Shader maskShader, overlayShader;

    public TiltShaders(TiltMode mode, int width, int height) {
        // Set before createShader, which reads the mode.
        this.mode = mode;
        // The stops differ: the linear clear band is 0.35..0.65 for the mask and 0.45..0.55 for
        // the overlay, and the radial clear core reaches 0.7 versus 0.9 of the radius.
        maskShader = createShader(width, height, 0.35f);
        overlayShader = createShader(width, height, 0.45f);
    }

    private Shader createShader(int width, int height, float clearStop) {
        int clear = 0x00000000, opaque = 0xFF000000;
        // Half the shorter side. For 1000 x 600 this is 300, so the linear span is y 0..600 and
        // the radius is 300; CLAMP keeps everything beyond it opaque.
        float size = Math.min(width, height) / 2f;
        if (mode == TiltMode.LINEAR) {
            // For that 600 span and the mask, the band is clear from y 210 to y 390. clearStop
            // must stay at or below 0.5 so the stops keep rising.
            return new LinearGradient(0, height / 2f - size, 0, height / 2f + size, new int[]{opaque, clear, clear, opaque},
                    new float[]{0, clearStop, 1 - clearStop, 1}, Shader.TileMode.CLAMP);
        }
        // Clear out to clearStop * 2 of the radius, then ramping to opaque at the edge; here too
        // clearStop must stay at or below 0.5.
        return new RadialGradient(width / 2f, height / 2f, size, new int[]{clear, clear, opaque},
                new float[]{0, clearStop * 2, 1}, Shader.TileMode.CLAMP);
    }

    /** Moves both shaders by matrix. */
    public void updateShaders() {
        // Both shaders share the one matrix, so they always move together.
        maskShader.setLocalMatrix(matrix);
        overlayShader.setLocalMatrix(matrix);
    }
}
