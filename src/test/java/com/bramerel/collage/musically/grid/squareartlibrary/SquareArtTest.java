/*
 * Runs SquareArtActivity on a generated checkered photo and drives its EffectFragment through
 * buttons, the slider and raw touches, comparing the pixels of the shown bitmap with the first
 * render. start writes the picture to external storage and opens the activity with the extras it
 * reads, then keeps the first shown pixels in base for the later checks. Renders run as the
 * AsyncTask in fragment.effectTask, so click and slide end with await, which idles the main looper
 * and polls until that task has finished.
 */
package com.bramerel.collage.musically.grid.squareartlibrary;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.bramerel.collage.musically.grid.collage.SaveActivity;
import com.bramerel.collage.musically.grid.shapeimage.art.SquareArtActivity;
import com.bramerel.collage.musically.grid.tilt.TiltShaders;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import si.devappsmrstudio.ta3dil.photo.edtor.R;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SquareArtActivity and its EffectFragment, driven through their buttons. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SquareArtTest {

    /**
     * Size of the picture; difference indexes both pixel arrays by y * W + x, so the shown bitmap
     * must keep this size.
     */
    static final int W = 240, H = 180;
    SquareArtActivity activity;
    EffectFragment fragment;
    /**
     * Pixels of the first render: the reference for difference and for the reset, cancel and pick
     * tests.
     */
    int[] base;

    /** Starts SquareArtActivity on a checkered JPEG as MainCollageActivity does; checks it is shown. */
    @Before
    public void start() throws Exception {
        Bitmap picture = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        // Checkers of 6 px alternate two colours that vary with x and y (red 40 + x/4 and blue 100
        // + y/4 on one, green 90 + x/8 on the other), so every effect has edges and gradients to
        // change.
        for (int y = 0; y < H; y++)
            for (int x = 0; x < W; x++)
                picture.setPixel(x, y, (x / 6 + y / 6) % 2 == 0 ? 0xFF000000 | (40 + x / 4) << 16 | 60 << 8 | (100 + y / 4)
                        : 0xFF000000 | 120 << 16 | (90 + x / 8) << 8 | 50);
        File file = new File(Environment.getExternalStorageDirectory(), "picture.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SquareArtActivity.class)
                .putExtra("selectedImagePath", file.getPath()).putExtra("isSession", false).putExtra("MAX_SIZE", 1500);
        activity = Robolectric.buildActivity(SquareArtActivity.class, intent).setup().get();
        // Found by the tag effect_fragment; the tests read its effectTask, effectParams, labelText
        // and intensitySeekBar directly.
        fragment = (EffectFragment) activity.getSupportFragmentManager().findFragmentByTag("effect_fragment");
        base = shown();
        assertEquals(W * H, base.length);
        // The shown image must be the picture itself: the 30 x 30 centre square from (105, 75)
        // differs by under 8 per channel on average, JPEG loss included.
        assertTrue(difference(pixels(picture), W / 2 - 15, H / 2 - 15) < 8);
    }

    int[] shown() {
        return pixels(((BitmapDrawable) ((ImageView) activity.findViewById(R.id.square_art_image)).getDrawable()).getBitmap());
    }

    static int[] pixels(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    /** Clicks a view, then waits for the effect task it may start. */
    void click(int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        await();
    }

    void await() throws InterruptedException {
        shadowOf(getMainLooper()).idle();
        // At most 1000 rounds of 10 ms, about 10 s; a null task counts as done. Each round idles
        // again so the task's posted result gets applied.
        for (int i = 0; i < 1000 && fragment.effectTask != null && fragment.effectTask.getStatus() != AsyncTask.Status.FINISHED; i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
    }

    /** Asserts the label names the page of the button and the shown picture changed; returns it. */
    int[] assertChanged(int buttonId, int[] before) {
        // The label must read the same as the button that opened the page.
        assertEquals(((Button) activity.findViewById(buttonId)).getText(), fragment.labelText.getText());
        int[] after = shown();
        assertFalse(Arrays.equals(before, after));
        return after;
    }

    /** Drags the adjustment slider to the fraction of its width, as a finger would. */
    void slide(float fraction) throws InterruptedException {
        SeekBar seekBar = fragment.intensitySeekBar;
        View root = activity.getWindow().getDecorView();
        // Measures and lays out the decor view at its current size so the seek bar has a width for
        // the touch x to be taken from.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        long now = SystemClock.uptimeMillis();
        // x is the given fraction of the bar's full width (0.8 of 200 px is 160 px), at half its
        // height.
        float x = seekBar.getWidth() * fraction, y = seekBar.getHeight() / 2f;
        // A down and an up at one point with no move between, a tap that sets the progress there.
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        await();
    }

    @Test
    public void pagesChangeThePictureAndSaveReachesSaveActivity() throws Exception {
        int[][] pages = {{R.id.button_fx, R.id.filter_RecyclerView}, {R.id.button_frame, R.id.border_RecyclerView},
                {R.id.button_light, R.id.overlay_RecyclerView}, {R.id.button_texture, R.id.texture_RecyclerView}};
        int[] pixels = base;
        for (int[] page : pages) {
            click(page[0]);
            ((ViewGroup) activity.findViewById(page[1])).getChildAt(1).performClick();
            await();
            pixels = assertChanged(page[0], pixels);
            click(R.id.button_lib_ok);
        }
        click(R.id.square_art_save);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SaveActivity.class.getName(), started.getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(started.getStringExtra("imagePath"));
        // Index of the centre pixel: 90 * 240 + 120 = 21720.
        int center = (H / 2) * W + W / 2;
        // Compares only the green channel at the centre, within 24, allowing for loss in the saved
        // file.
        assertEquals(pixels[center] >> 8 & 0xFF, saved.getPixel(W / 2, H / 2) >> 8 & 0xFF, 24);
    }

    @Test
    public void slidersAndAutoSetChangeThePicture() throws Exception {
        int[] sliders = {R.id.button_brightness, R.id.button_contrast, R.id.button_temperature, R.id.button_saturation,
                R.id.button_tint, R.id.button_sharpen, R.id.button_blur, R.id.button_highlights, R.id.button_shadows};
        int[] pixels = base;
        for (int slider : sliders) {
            click(slider);
            // Each slider moved to 0.8 must change the picture again; the changes build on one
            // another.
            slide(0.8f);
            pixels = assertChanged(slider, pixels);
        }
        click(R.id.button_auto_set_parameters);
        // Auto set is checked against the label of the shadows page, the last one opened.
        assertChanged(R.id.button_shadows, pixels);
        // The picture's mean brightness 0.44, saturation 0.43, hue spread 0.31 and contrast 0.27
        // give brightness 52, contrast 57, saturation 54 and, from the hue, temperature 56.
        EffectParams params = fragment.effectParams;
        assertArrayEquals(new int[]{52, 57, 54, 56}, new int[]{params.getBrightnessProgress(),
                params.getContrastProgress(), params.saturationProgress, params.getTemperatureProgress()});
    }

    /** A pick made while the last render still runs is rendered after it. */
    @Test
    public void aPickDuringARenderIsShownAfterIt() throws Exception {
        click(R.id.button_fx);
        ViewGroup filters = activity.findViewById(R.id.filter_RecyclerView);
        filters.getChildAt(1).performClick();
        // Waits for the first render's background work; its result is still queued on the paused
        // looper when item 0 is picked.
        fragment.effectTask.get();
        filters.getChildAt(0).performClick();
        await();
        // The later pick, item 0, must win and give back the base picture.
        assertArrayEquals(base, shown());
    }

    @Test
    public void tiltOkBlursAwayFromTheFocus() throws Exception {
        click(R.id.button_tilt_shift);
        click(R.id.tilt_button_radial);
        click(R.id.tilt_ok);
        int[] pixels = shown();
        // The centre square stays within 5 of the picture, while the corner squares at (0, 0) and
        // (210, 150) differ by more than 12.
        assertTrue(difference(pixels, W / 2 - 15, H / 2 - 15) < 5);
        assertTrue(difference(pixels, 0, 0) > 12);
        assertTrue(difference(pixels, W - 30, H - 30) > 12);
    }

    /** A pinch to twice the size, then one finger lifted: the other drags on from the pinched focus. */
    @Test
    public void dragAfterAPinchKeepsItsScale() throws Exception {
        click(R.id.button_tilt_shift);
        click(R.id.tilt_button_radial);
        View tilt = ((ViewGroup) activity.findViewById(R.id.tilt_view_container)).getChildAt(0);
        // Puts pointer index 1 into the action, so POINTER_DOWN and POINTER_UP refer to the second
        // finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        tilt.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 90));
        // Fingers 40 px apart, then 80 px apart: a scale of 2.
        tilt.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | second, 100, 90, 140, 90));
        tilt.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 90, 180, 90));
        tilt.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | second, 100, 90, 180, 90));
        // Only finger 0 is left and moves from 100 to 110, so the drag adds 10 to the pinched
        // result.
        tilt.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 110, 90));
        tilt.onTouchEvent(touch(MotionEvent.ACTION_UP, 110, 90));
        click(R.id.tilt_ok);
        float[] values = new float[9];
        fragment.effectParams.tiltShaders.matrix.getValues(values);
        // Twice the size about the fingers' midpoint x 120, then 10 px to the right.
        assertEquals(2, values[Matrix.MSCALE_X], 0.001f);
        // 120 - 240 + 10 = -110: scaling by 2 about x 120 moves the origin to -120, then the drag
        // adds 10.
        assertEquals(120 - 2 * 120 + 10, values[Matrix.MTRANS_X], 0.001f);
    }

    /** One event with a finger at each x, y pair. */
    static MotionEvent touch(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Times, meta and button state, device, edge flags, source and flags are all 0; the
        // precision is 1.
        return MotionEvent.obtain(0, 0, action, count, ids, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Mean channel difference from the picture over a 30 x 30 square. */
    float difference(int[] pixels, int x0, int y0) {
        float sum = 0;
        // Needs x0 + 30 <= W and y0 + 30 <= H, or the square wraps onto other rows or runs past
        // the array.
        for (int y = y0; y < y0 + 30; y++)
            for (int x = x0; x < x0 + 30; x++)
                for (int shift = 0; shift <= 16; shift += 8)
                    sum += Math.abs((pixels[y * W + x] >> shift & 0xFF) - (base[y * W + x] >> shift & 0xFF));
        // 2700 = 30 * 30 pixels * 3 channels.
        return sum / 2700;
    }

    @Test
    public void resetReturnsToThePicture() throws Exception {
        EffectParams params = fragment.effectParams;
        // Fills the params from thirteen values and adds a radial tilt; reset must match a new
        // EffectParams, clear the tilt and show base again.
        params.fromArray(new int[]{1, 1, 1, 7, 90, 90, 90, 90, 90, 90, 90, 90, 90});
        params.tiltShaders = new TiltShaders(TiltShaders.TiltMode.RADIAL, W, H);
        click(R.id.button_filter_reset);
        assertFalse(params.differsFrom(new EffectParams()));
        assertNull(params.tiltShaders);
        assertArrayEquals(base, shown());
    }

    @Test
    public void cancelRestoresTheLastParams() throws Exception {
        click(R.id.button_contrast);
        slide(0.9f);
        // At 0.9 of the width, contrast goes above 80; cancel puts it back to 50 and shows base,
        // so 50 is the starting value.
        assertTrue(fragment.effectParams.getContrastProgress() > 80);
        click(R.id.button_lib_cancel);
        assertEquals(50, fragment.effectParams.getContrastProgress());
        assertArrayEquals(base, shown());
    }
}
