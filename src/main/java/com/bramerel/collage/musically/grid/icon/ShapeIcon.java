/*
 * Draws one fixed vector figure, laid out in a 516 by 512 design space, onto a Canvas. draw picks
 * the smaller of the two box-to-design ratios as a uniform scale, centres the scaled design in the
 * box plus the given offsets, then fills and strokes two paths in turn. The paints, path and
 * matrix are static, so every instance shares them, and each pass rebuilds the paints with
 * applyPaintOps before use. drawHighlighted reuses draw with the inherited highlighted flag set,
 * which swaps the black fill for a stroke in the highlight colour and width.
 */
package com.bramerel.collage.musically.grid.icon;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import com.bramerel.collage.musically.grid.vector.VectorIcon;

public class ShapeIcon extends VectorIcon {

    /**
     * Shared by all instances. When non-null it is reapplied to both paints on every reset in
     * applyPaintOps, since Paint.reset clears it.
     */
    protected static ColorFilter colorFilter;

    private static final Matrix matrix = new Matrix();
    private static final Paint fillPaint = new Paint();
    private static final Paint strokePaint = new Paint();
    private static final Path path = new Path();

    /**
     * Uniform scale set at the start of each draw. Op 2 in applyPaintOps reads it, so it must be
     * computed before that op runs.
     */
    private static float scale;

    // Resets both paints, then applies the given style operations in order.
    private static void applyPaintOps(Integer... paintops) {
        fillPaint.reset();
        strokePaint.reset();
        if (colorFilter != null) {
            fillPaint.setColorFilter(colorFilter);
            strokePaint.setColorFilter(colorFilter);
        }
        fillPaint.setAntiAlias(true);
        strokePaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint.setStyle(Paint.Style.STROKE);
        // Codes run in the order given: 0 black fill, 1 miter join, 2 miter limit of 4 scaled
        // units, 3 butt cap, 4 fully transparent stroke; any other code is ignored.
        for (int op : paintops) {
            switch (op) {
                case 0:
                    fillPaint.setColor(Color.parseColor("#000000"));
                    break;
                case 1:
                    strokePaint.setStrokeJoin(Paint.Join.MITER);
                    break;
                case 2:
                    strokePaint.setStrokeMiter(4.0f * scale);
                    break;
                case 3:
                    strokePaint.setStrokeCap(Paint.Cap.BUTT);
                    break;
                case 4:
                    strokePaint.setColor(Color.argb(0, 0, 0, 0));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void draw(Canvas canvas, float width, float height, float boxXOff, float boxYOff, boolean useMask) {
        float scaleX = width / 516f;
        float scaleY = height / 512f;
        // Example: a 1032 by 512 box gives ratios 2 and 1, so scale is 1. The translate below then
        // shifts x by (1032 - 516) / 2 = 258 and y by 0, centring the design horizontally.
        scale = scaleX < scaleY ? scaleX : scaleY;

        applyPaintOps();

        canvas.save();
        canvas.translate(((width - (scale * 516f)) / 2f) + boxXOff, ((height - (scale * 512f)) / 2f) + boxYOff);

        matrix.reset();
        // Path coordinates reach about 296 units, so the extra 1.73 factor stretches them to
        // roughly 512 design units before the box scale applies.
        matrix.setScale(1.73f * scale, 1.73f * scale);
        canvas.save();
        // Stroke alpha is 0, so in the normal case the stroke pass leaves the picture as the fill
        // made it; only highlighting gives the stroke a visible colour.
        strokePaint.setColor(Color.argb(0, 0, 0, 0));
        strokePaint.setStrokeCap(Paint.Cap.BUTT);
        strokePaint.setStrokeJoin(Paint.Join.MITER);
        strokePaint.setStrokeMiter(4.0f * scale);
        canvas.save();
        canvas.save();
        fillPaint.setColor(Color.parseColor("#000000"));
        path.reset();
        // The first path holds three contours: the outer closed outline, a curved inner contour,
        // and a circle of radius 20 at (78, 148.09) built from four cubic arcs.
        path.moveTo(296.05f, 147.96f);
        path.cubicTo(296.05f, 147.86f, 296.05f, 147.77f, 296.05f, 147.68f);
        path.cubicTo(295.82f, 66.26f, 229.54f, 0.0f, 148.1f, 0.0f);
        path.cubicTo(109.55f, 0.0f, 73.06f, 14.63f, 45.34f, 41.4f);
        path.cubicTo(17.7f, 68.09f, 1.68f, 104.04f, 0.24f, 142.04f);
        path.lineTo(0.26f, 142.04f);
        path.cubicTo(0.1f, 144.04f, 0.02f, 146.25f, 0.02f, 148.03f);
        path.cubicTo(0.02f, 149.73f, 0.21f, 154.11f, 0.22f, 154.36f);
        path.cubicTo(1.82f, 192.56f, 17.91f, 228.23f, 45.53f, 254.78f);
        path.cubicTo(73.23f, 281.42f, 109.65f, 296.08f, 148.08f, 296.08f);
        path.cubicTo(229.52f, 296.08f, 295.9f, 229.83f, 296.06f, 148.38f);
        path.cubicTo(296.06f, 148.25f, 296.06f, 148.1f, 296.05f, 147.96f);
        path.moveTo(148.08f, 280.09f);
        path.cubicTo(113.8f, 280.09f, 81.32f, 267.01f, 56.62f, 243.26f);
        path.cubicTo(46.81f, 233.83f, 38.63f, 223.11f, 32.25f, 211.47f);
        path.cubicTo(39.73f, 216.9f, 48.08f, 220.93f, 56.92f, 223.4f);
        path.cubicTo(56.9f, 223.39f, 56.88f, 223.38f, 56.86f, 223.36f);
        path.cubicTo(63.7f, 225.29f, 70.83f, 226.3f, 78.08f, 226.3f);
        path.cubicTo(98.46f, 226.3f, 117.74f, 218.49f, 132.37f, 204.31f);
        path.cubicTo(146.96f, 190.18f, 155.38f, 171.22f, 156.08f, 150.94f);
        path.cubicTo(156.12f, 145.84f, 156.09f, 145.84f, 156.09f, 145.93f);
        path.lineTo(156.09f, 145.81f);
        path.cubicTo(157.37f, 112.35f, 184.36f, 86.17f, 217.87f, 86.17f);
        path.cubicTo(252.06f, 86.17f, 279.71f, 113.92f, 279.71f, 148.11f);
        path.cubicTo(279.71f, 148.11f, 279.71f, 148.11f, 279.71f, 148.11f);
        path.cubicTo(279.71f, 148.17f, 279.89f, 148.46f, 279.89f, 148.58f);
        path.cubicTo(279.59f, 221.08f, 220.61f, 280.09f, 148.08f, 280.09f);
        path.moveTo(98.0f, 148.09f);
        path.cubicTo(98.0f, 159.12f, 89.03f, 168.09f, 78.0f, 168.09f);
        path.cubicTo(66.97f, 168.09f, 58.0f, 159.12f, 58.0f, 148.09f);
        path.cubicTo(58.0f, 137.06f, 66.97f, 128.09f, 78.0f, 128.09f);
        path.cubicTo(89.03f, 128.09f, 98.0f, 137.06f, 98.0f, 148.09f);
        // transform rewrites the path's points in place, which is why path.reset must run before
        // the next figure is built.
        path.transform(matrix);
        // The inherited xfermode stays on both paints until the next applyPaintOps reset, so it
        // covers both draws of this pass.
        if (useMask) {
            fillPaint.setXfermode(xfermode);
            strokePaint.setXfermode(xfermode);
        }
        // Highlight mode skips the fill and strokes the outline only, in highlightColor at
        // highlightWidth.
        if (highlighted) {
            strokePaint.setColor(highlightColor);
            strokePaint.setStrokeWidth(highlightWidth);
        } else {
            canvas.drawPath(path, fillPaint);
        }
        canvas.drawPath(path, strokePaint);
        canvas.restore();

        // The second pass starts from freshly reset paints. Op 0 is absent from this list, so the
        // black fill is set on the next line instead.
        applyPaintOps(4, 3, 1, 2);
        fillPaint.setColor(Color.parseColor("#000000"));
        canvas.save();
        path.reset();
        // A matching circle of radius 20 at (218, 148.09).
        path.moveTo(218.0f, 128.09f);
        path.cubicTo(206.97f, 128.09f, 198.0f, 137.06f, 198.0f, 148.09f);
        path.cubicTo(198.0f, 159.12f, 206.97f, 168.09f, 218.0f, 168.09f);
        path.cubicTo(229.03f, 168.09f, 238.0f, 159.12f, 238.0f, 148.09f);
        path.cubicTo(238.0f, 137.06f, 229.03f, 128.09f, 218.0f, 128.09f);
        path.transform(matrix);
        if (useMask) {
            fillPaint.setXfermode(xfermode);
            strokePaint.setXfermode(xfermode);
        }
        if (highlighted) {
            strokePaint.setColor(highlightColor);
            strokePaint.setStrokeWidth(highlightWidth);
        } else {
            canvas.drawPath(path, fillPaint);
        }
        canvas.drawPath(path, strokePaint);
        canvas.restore();

        applyPaintOps(4, 3, 1, 2, 0);
        canvas.restore();

        // The save and restore pairs below draw nothing and leave the save depth unchanged; they
        // only reset the paints. The lone restores close the nested saves opened before the first
        // path, so the canvas ends with the caller's matrix.
        applyPaintOps(4, 3, 1, 2);
        fillPaint.setColor(Color.parseColor("#000000"));
        canvas.save();
        canvas.restore();
        applyPaintOps(4, 3, 1, 2, 0);
        canvas.save();
        canvas.restore();
        applyPaintOps(4, 3, 1, 2, 0);
        canvas.save();
        canvas.restore();
        applyPaintOps(4, 3, 1, 2, 0);
        canvas.save();
        canvas.restore();
        applyPaintOps(4, 3, 1, 2, 0);
        canvas.save();
        canvas.restore();
        applyPaintOps(4, 3, 1, 2, 0);
        canvas.save();
        canvas.restore();
        applyPaintOps(4, 3, 1, 2, 0);
        canvas.save();
        canvas.restore();
        applyPaintOps(4, 3, 1, 2, 0);
        canvas.save();
        canvas.restore();
        applyPaintOps(4, 3, 1, 2, 0);
        canvas.save();
        canvas.restore();
        applyPaintOps(4, 3, 1, 2, 0);
        canvas.save();
        canvas.restore();
        applyPaintOps(4, 3, 1, 2, 0);
        canvas.save();
        canvas.restore();
        applyPaintOps(4, 3, 1, 2, 0);
        canvas.save();
        canvas.restore();
        applyPaintOps(4, 3, 1, 2, 0);
        canvas.save();
        canvas.restore();
        applyPaintOps(4, 3, 1, 2, 0);
        canvas.save();
        canvas.restore();
        applyPaintOps(4, 3, 1, 2, 0);
        canvas.save();
        canvas.restore();
        applyPaintOps(4, 3, 1, 2, 0);
        canvas.save();
        canvas.restore();
        applyPaintOps(4, 3, 1, 2, 0);
        canvas.restore();

        // The final reset leaves no xfermode, highlight colour or width behind in the shared
        // paints for the next draw.
        applyPaintOps();
        canvas.restore();
    }

    @Override
    public void drawHighlighted(Canvas canvas, float width, float height, float boxXOff, float boxYOff,
                                boolean useMask) {
        // The flag is cleared right after, so later plain draw calls render normally.
        highlighted = true;
        draw(canvas, width, height, boxXOff, boxYOff, useMask);
        highlighted = false;
    }
}
