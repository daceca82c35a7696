/*
 * Renders a chain of image effects onto a copy of a source bitmap and hands the result to a
 * listener, while offering the controls that choose those effects. The recycler adapters, the
 * shared seek bar and the button handler myClickHandler write their choices into effectParams, and
 * startEffectTask then runs ApplyEffectTask off the UI thread. That task copies sourceBitmap into
 * the reused effectBitmap and applies, in order, the blur level, the tilt mask, the indexed
 * filter, the colour adjustments, sharpening, the overlay, the texture and the frame, then passes
 * effectBitmap to resultListener. pendingParams holds a snapshot taken when a control page is
 * opened, so that cancel or back can roll effectParams back to it. setSourceBitmap must be called
 * before any render, and onActivityCreated must have built effectParams and the views before the
 * methods that touch adapters or the switcher are used.
 */
package com.bramerel.collage.musically.grid.squareartlibrary;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import android.widget.ViewSwitcher;

import com.bramerel.collage.musically.grid.lightfilter.LightFilterHelper;
import si.devappsmrstudio.ta3dil.photo.edtor.R;

/**
 * An EffectFragment provides the user with controls to apply an image effect to an input image.
 * <br>
 * <br>
 * The following singleton Bundle parameter may be passed in the Fragment's arguments:
 * R.string.effect_parameter_bundle_name (An EffectParams) If there are no adjustments pre-applied, a new
 * EffectParams will be created using the default constructor.
 *
 **/

public class EffectFragment extends Fragment {

    Activity activity;
    /**
     * Starts true and is cleared only at the end of onActivityCreated, so showEffectPage notifies
     * dismissListener for pages the user opens but not for the page shown during setup.
     */
    private boolean viewReady = true;
    /**
     * Input image, which renders only read: each render copies it into effectBitmap first.
     * imageWidth and imageHeight are taken from it.
     */
    private Bitmap sourceBitmap;
    /**
     * onPostExecute calls this without a null check, so it must be set before the first render
     * finishes.
     */
    OnBitmapReadyListener resultListener;
    /**
     * Child 0 holds the controls of the page opened by showEffectPage; child 1 is the view that
     * OK, cancel, back and tryShowControls return to.
     */
    private ViewSwitcher controlSwitcher;
    /**
     * Pages 0 to 3 are shown directly, every slider adjustment (pages 4 to 12) shares child 4 with
     * its one seek bar, and child 5 hosts the tilt-shift fragment.
     */
    ViewFlipper controlFlipper;
    /**
     * Cached on first slider change and then reused to move the value hint along with the thumb.
     */
    LinearLayout.LayoutParams hintLayoutParams;
    private Animation slideInLeftAnim, slideOutLeftAnim, slideInRightAnim, slideOutRightAnim;
    /**
     * The selected position of each adapter mirrors one index in effectParams (texture, border,
     * overlay, filter), kept in step by the select listeners and syncAdapterPositions.
     */
    RecyclerGridAdapter textureAdapter, borderAdapter,
            overlayAdapter, filterAdapter;
    /**
     * Created lazily in ensureThumbnail, which is the only place it is used.
     */
    BitmapProcessor bitmapProcessor;
    /**
     * thumbnailBitmap is a blurred copy of the source used as the tilt-shift mask input;
     * effectBitmap is the mutable ARGB_8888 render target that is reused across renders and set to
     * null when the source changes.
     */
    Bitmap thumbnailBitmap, effectBitmap;
    /**
     * Current effect settings; null until onActivityCreated restores or creates them, so setters
     * that touch it must not run earlier.
     */
    public EffectParams effectParams;
    /**
     * Latest render task; startEffectTask checks its status so that only one render runs at a
     * time.
     */
    ApplyEffectTask effectTask;
    /**
     * Applies filters whose index is 34 or higher; recreated in applyEffects if it is missing.
     */
    LightFilterHelper lightFilterHelper;
    /**
     * Read by loadFilterBitmap to turn an overlay so that its orientation matches the image.
     */
    int imageWidth, imageHeight;
    /**
     * Filled lazily by updateEffectLabel; slots are indexed by page number, and their button texts
     * serve as page labels.
     */
    Button[] effectButtons;
    View autoSetButton;
    SeekBar intensitySeekBar;
    TextView labelText, seekBarHint;
    com.bramerel.collage.musically.grid.tilt.TiltFragment tiltShiftFragment;
    /**
     * Four statistics from applyStatistics, cached so that repeated auto-set presses skip the
     * pixel scan.
     */
    float[] imageStats;
    Context context;
    int thumbSize;
    /**
     * Called at the end of onActivityCreated, once the views are ready, together with
     * presetCallback.
     */
    EffectResources.LoadCallback loadCallback;
    EffectResources.ProUnlockCallback proUnlockCallback;
    EffectResources.PresetCallback presetCallback;
    com.bramerel.collage.musically.grid.squareartlibrary.callback.ChangeListener changeListener;
    com.bramerel.collage.musically.grid.squareartlibrary.callback.PageListener dismissListener;
    /**
     * When set, it takes over frame clicks, it is told the border index restored by
     * applyPendingParams, and the render then skips drawing the frame itself.
     */
    RecyclerGridAdapter.ItemClickListener itemClickListener =null;


    /**
     * After the effect is applied, the processed bitmap will be returned here.
     */
    public interface OnBitmapReadyListener {
        void onBitmapReady(Bitmap result);
    }

    int currentIndex=0;
    /**
     * When true, every onCreate clears the EffectResources cache before the views are built.
     */
    static boolean clearCacheOnCreate;
    /**
     * Builds the shared sepia and grayscale paints that applySepia and applyGrayscale draw with;
     * onActivityCreated calls it before any render can run. In the sepia matrix only the first
     * four rows count: each colour channel becomes a weighted sum of R, G and B, and alpha is
     * kept. White (255,255,255), for example, gives red 1.351×255 (clamped to 255) and blue
     * 0.937×255 ≈ 239.
     */
    public static void initPaints() {
        sepiaPaint = new Paint();
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.set(new float[]{.393f, .769f, .189f, 0, 0
                , .349f, .686f, .168f, 0, 0
                , .272f, .534f, .131f, 0, 0
                , 0, 0, 0, 1f, 0
                , 0, 0, 0, 0, 1f});
        sepiaPaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));

        grayscalePaint = new Paint();
        ColorMatrix matrixGrayscale = new ColorMatrix();
        // Saturation 0 collapses each pixel to a luminance-weighted gray.
        matrixGrayscale.setSaturation(0);
        grayscalePaint.setColorFilter(new ColorMatrixColorFilter(matrixGrayscale));

    }

    boolean processing = false;

    /**
     * Needs getView() and a non-null effectParams, so it only works from onActivityCreated after
     * effectParams is settled. All four adapters share colours, maxAdjustment and adapter mode,
     * and each one gets its own select listener, which writes the chosen position back into
     * effectParams.
     */
    private void setupRecyclerViews() {
        RecyclerGridAdapter.ItemClickListener borderClickListener = new FrameItemClickListener();
        // An external listener replaces the frame click handling only; textures, overlays and
        // filters keep their own listeners.
        if(itemClickListener != null){
        borderClickListener = itemClickListener;
        }
        borderAdapter = new RecyclerGridAdapter(EffectResources.borderThumbs, borderClickListener, R.color.item_view_flipper_background_no_alpha, R.color.red_main, maxAdjustment, EffectResources.getAdapterMode(activity));
        borderAdapter.setSelectedIndexChangedListener(new FrameSelectListener());


        textureAdapter = new RecyclerGridAdapter(EffectResources.textureThumbs, new TextureItemClickListener(), R.color.item_view_flipper_background_no_alpha, R.color.red_main, maxAdjustment, EffectResources.getAdapterMode(activity));
        textureAdapter.setSelectedIndexChangedListener(new TextureSelectListener());


        overlayAdapter = new RecyclerGridAdapter(EffectResources.overlayThumbs, new OverlayItemClickListener(), R.color.item_view_flipper_background_no_alpha, R.color.red_main, maxAdjustment, EffectResources.getAdapterMode(activity));
        overlayAdapter.setSelectedIndexChangedListener(new OverlaySelectListener());


        filterAdapter = new RecyclerGridAdapter(EffectResources.filterThumbs, new FilterItemClickListener(), R.color.item_view_flipper_background_no_alpha, R.color.red_main, maxAdjustment, EffectResources.getAdapterMode(activity));
        filterAdapter.setSelectedIndexChangedListener(new FilterSelectListener());

        // Each RecyclerView gets its own LinearLayoutManager because a layout manager can be
        // attached to only one RecyclerView.
        RecyclerView rv = getView().findViewById(R.id.border_RecyclerView);
        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv.setLayoutManager(llm);
        rv.setAdapter(borderAdapter);
        rv.setItemAnimator(new DefaultItemAnimator());

        RecyclerView rv2 = getView().findViewById(R.id.texture_RecyclerView);
        LinearLayoutManager llm2 = new LinearLayoutManager(context);
        llm2.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv2.setLayoutManager(llm2);
        rv2.setAdapter(textureAdapter);
        rv2.setItemAnimator(new DefaultItemAnimator());

        RecyclerView rv3 = getView().findViewById(R.id.overlay_RecyclerView);
        LinearLayoutManager llm3 = new LinearLayoutManager(context);
        llm3.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv3.setLayoutManager(llm3);
        rv3.setAdapter(overlayAdapter);
        rv3.setItemAnimator(new DefaultItemAnimator());

        RecyclerView rv4 = getView().findViewById(R.id.filter_RecyclerView);
        LinearLayoutManager llm4 = new LinearLayoutManager(context);
        llm4.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv4.setLayoutManager(llm4);
        rv4.setAdapter(filterAdapter);
        rv4.setItemAnimator(new DefaultItemAnimator());

        // Restores the saved selections so that the lists show what effectParams holds.
        textureAdapter.setSelectedPosition(effectParams.textureIndex);
        borderAdapter.setSelectedPosition(effectParams.borderIndex);
        overlayAdapter.setSelectedPosition(effectParams.overlayIndex);
        // A saved filter index beyond the current list, for example one from a longer filter set,
        // falls back to 0, the unfiltered entry.
        if (effectParams.filterIndex >= filterAdapter.getItemCount())
            effectParams.filterIndex = 0;
        filterAdapter.setSelectedPosition(effectParams.filterIndex);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        thumbSize = (int) getResources().getDimension(R.dimen.lib_thumb_save_size);
        View fragmentLayout = inflater.inflate(R.layout.horizontal_fragment_effect, container, false);
        LinearLayout navigationLayout = fragmentLayout.findViewById(R.id.ll_fragment_effect_navigation);
        navigationLayout.setVisibility(showNavigation ? View.VISIBLE : View.GONE);
        return fragmentLayout;
    }

    private boolean showNavigation;

    /**
     * Sets four slider values, puts tint back to 50 (the midpoint that autoSetParameters also
     * treats as no change), then refreshAll moves the seek bar and lists and starts a render. hue
     * is stored through setTemperature.
     */
    public void setEffectValues(int hue, int saturation, int brightness, int contrast) {
        effectParams.setBrightness(brightness);
        effectParams.setContrast(contrast);
        effectParams.setSaturation(saturation);
        effectParams.setTemperature(hue);
        effectParams.setTint(50);
        refreshAll();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = getActivity();
        this.activity = getActivity();
    }

    /**
     * Sets the bitmap on which the effects will be applied.
     */
    public void setSourceBitmap(Bitmap srcBitmap) {
        this.sourceBitmap = srcBitmap;
        imageWidth = sourceBitmap.getWidth();
        imageHeight = sourceBitmap.getHeight();
        effectBitmap = null;
    }

    public static Paint sepiaPaint;
    public static Paint grayscalePaint;

    /**
     * Draws the frame at index over modified, stretched to fill it. Index 0 means no frame, and
     * indices at or beyond borderResources.length are ignored. isThumb picks the small thumbnail
     * drawable instead of the full-size one. It returns early once the fragment is detached,
     * because getResources would need an attached fragment.
     */
    public synchronized void drawTextureOverlay(Bitmap modified, int index, boolean isThumb) {
        if (isAdded() == false)
            return;
        if (index == 0 || EffectResources.borderResources.length <= index)
            return;
        Paint colorblendPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Blend mode 1 switches to multiply; any other mode keeps normal alpha compositing, so the
        // frame's own transparency decides what covers the image.
        if (getBlendMode(index) == 1) {
            colorblendPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        }

        Matrix matrix = new Matrix();

        Bitmap overlayBitmap = isThumb ? BitmapFactory.decodeResource(getResources(), EffectResources.borderThumbs[index])
                : BitmapFactory.decodeResource(getResources(), EffectResources.borderResources[index]);

        // The two axes are scaled separately and the aspect ratio is not kept: a 500×400 frame on
        // a 1000×600 image is scaled by 2.0 and 1.5.
        float widthOfScale = (float) modified.getWidth() / (float) overlayBitmap.getWidth();
        float heightOfScale = (float) modified.getHeight() / (float) overlayBitmap.getHeight();


        matrix.reset();

        Canvas overlayCanvas = new Canvas(modified);
        matrix.postScale(widthOfScale, heightOfScale);
        overlayCanvas.drawBitmap(overlayBitmap, matrix, colorblendPaint);
        // The decoded frame belongs to this method and is recycled right after drawing; modified
        // belongs to the caller and is left alone.
        if (overlayBitmap != null) {
            if (modified != overlayBitmap)
                overlayBitmap.recycle();
        }


    }

    /**
     * overlay style blending for earlier API
     */
    private static Bitmap blendOverlay(Bitmap p1, Bitmap p2, int mode) {

        return null;
    }

    /**
     * sepia toning
     */
    private static void applySepia(Bitmap bmp) {
        // Draws the bitmap onto itself through the sepia paint, so bmp must be mutable and
        // initPaints must already have run.
        new Canvas(bmp).drawBitmap(bmp, 0, 0, sepiaPaint);
    }

    /**
     * Sharpens: each channel moves by factor times its difference from its four neighbours, where
     * that difference is larger than mask (smaller ones are left as noise).
     */
    private static void applySharpen(Bitmap bmp, int mask, float factor) {
        // The pixel array is read from a snapshot (in) and written to out, so sharpened pixels
        // never feed into their neighbours. Pixels at the edges reuse themselves as their missing
        // neighbours. Example: a channel of 100 with four neighbours at 90 has edge 400−360=40,
        // which is above a mask of 18, so with factor 0.1 it becomes 104; if the neighbours were
        // 97 the edge would be 12 and the value would stay 100.
        int w = bmp.getWidth(), h = bmp.getHeight();
        int[] in = new int[w * h], out = new int[w * h];
        bmp.getPixels(in, 0, w, 0, 0, w, h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = in[y * w + x], result = c & 0xFF000000;
                int left = in[y * w + Math.max(x - 1, 0)], right = in[y * w + Math.min(x + 1, w - 1)];
                int up = in[Math.max(y - 1, 0) * w + x], down = in[Math.min(y + 1, h - 1) * w + x];
                // Shifts 0, 8 and 16 cover blue, green and red; alpha was already copied into
                // result from the centre pixel.
                for (int shift = 0; shift <= 16; shift += 8) {
                    int v = (c >> shift) & 0xFF;
                    int edge = 4 * v - ((left >> shift) & 0xFF) - ((right >> shift) & 0xFF)
                            - ((up >> shift) & 0xFF) - ((down >> shift) & 0xFF);
                    if (Math.abs(edge) > mask)
                        v = Math.max(0, Math.min(255, Math.round(v + factor * edge)));
                    result |= v << shift;
                }
                out[y * w + x] = result;
            }
        }
        bmp.setPixels(out, 0, w, 0, 0, w, h);
    }

    static int getBlendMode(int i) {
        return 0;
    }

    /**
     * Draws the overlay scaled onto the original bitmap, using the blend mode chosen by the mode index.
     */
    @SuppressLint("NewApi")
    public void blendOntoBitmap(Bitmap overlayBm, Bitmap originalBm, int mode) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setFilterBitmap(true);
        PorterDuff.Mode blendModeChose = mode == 0 ? PorterDuff.Mode.OVERLAY : PorterDuff.Mode.SCREEN;
        PorterDuffXfermode xfermodeOverlay = new PorterDuffXfermode(blendModeChose);

        paint.setXfermode(mode == 2 ? null : xfermodeOverlay);
        Matrix matrix = new Matrix();

        float widthOfScale = (float) originalBm.getWidth() / (float) overlayBm.getWidth();
        float heightOfScale = (float) originalBm.getHeight() / (float) overlayBm.getHeight();

        matrix.reset();
        Canvas overLayCanvas = new Canvas(originalBm);
        matrix.postScale(widthOfScale, heightOfScale);
        overLayCanvas.drawBitmap(overlayBm, matrix, paint);


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (clearCacheOnCreate) {
            EffectResources.clearCache(getActivity());
        }
        progressDialog = null;

    }

    /*
    * This callback will be executed when the image has been procssed
     * */
    public void setResultListener(OnBitmapReadyListener listener) {
        resultListener = listener;
    }

    public void setChangeListener(com.bramerel.collage.musically.grid.squareartlibrary.callback.ChangeListener listener) {
        this.changeListener = listener;
    }

    public void setDismissListener(com.bramerel.collage.musically.grid.squareartlibrary.callback.PageListener listener) {
        this.dismissListener = listener;
    }

    /**
     * Loads params into the existing effectParams through its set method, then syncs the controls
     * and starts a render; it needs effectParams, so it can only be used after onActivityCreated.
     */
    public void setEffectParams(EffectParams params) {
        effectParams.set(params);
        refreshAll();
    }

    public void setShowNavigation(boolean showNavigation) {
        this.showNavigation = showNavigation;
    }

    /**
     * Used for back presses: while a page is open (child 0), it rolls effectParams back to the
     * snapshot taken when the page was opened, returns to child 1 and reports the press as
     * handled; if it is already on child 1, it returns false so the caller can handle back itself.
     */
    public boolean tryShowControls() {
        if (controlSwitcher.getDisplayedChild() != 0)
            return false;
        applyPendingParams();
        controlSwitcher.setDisplayedChild(1);
        return true;
    }

    public int getControlIndex() {
        // Gives -1 before onActivityCreated has found the flipper.
        return controlFlipper != null ? controlFlipper.getDisplayedChild() : -1;
    }


    /**
     * Maps adjustmentType 0 to 8 to the matching progress getter; any other type leaves the bar at
     * 50. When the value changes, setProgress calls AdjustmentSeekBarListener.onProgressChanged,
     * which writes the same value back and starts no render.
     */
    void syncAdjustmentSeekBar() {
        int val = 50;
        if (effectParams.adjustmentType == 0) {
            val = effectParams.getBrightnessProgress();
        } else if (effectParams.adjustmentType == 1) {
            val = effectParams.getContrastProgress();
        } else if (effectParams.adjustmentType == 2) {
            val = effectParams.getTemperatureProgress();
        } else if (effectParams.adjustmentType == 3) {
            val = effectParams.saturationProgress;
        } else if (effectParams.adjustmentType == 4) {
            val = effectParams.getTintProgress();
        } else if (effectParams.adjustmentType == 5) {
            val = effectParams.getSharpenProgress();
        } else if (effectParams.adjustmentType == 6) {
            val = effectParams.getBlurProgress();
        } else if (effectParams.adjustmentType == 7) {
            val = effectParams.getHighlightProgress();
        } else if (effectParams.adjustmentType == 8) {
            val = effectParams.getShadowProgress();
        }
        intensitySeekBar.setProgress(val);
    }

    public void refreshPreview() {
        startEffectTask();
    }

    /**
     * Rolls effectParams back to the pendingParams snapshot when they differ (which also starts a
     * render), then returns to child 1.
     */
    public void applyAndShowSwitcher() {
        applyPendingParams();
        controlSwitcher.setDisplayedChild(1);
    }

    /**
     * Keeps the current settings by making them the new snapshot, so a later rollback has nothing
     * to undo, then returns to child 1.
     */
    public void revertAndShowSwitcher() {
        pendingParams.set(effectParams);
        controlSwitcher.setDisplayedChild(1);
    }

    /**
     * A registered callback takes precedence, and the toast appears only when none is set.
     */
    void showProRequired() {
        if (proUnlockCallback != null) {
            proUnlockCallback.onProRequired();
            return;
        }
        Toast t = Toast.makeText(context, getString(R.string.buy_pro), Toast.LENGTH_LONG);
        t.setGravity(Gravity.CENTER, t.getXOffset() / 2, t.getYOffset() / 2);
        t.show();

    }

    /**
     * Resets every setting and then syncs the seek bar and lists and starts a render;
     * resetAllParams below does the same without rendering.
     */
    void resetFilter() {
        effectParams.reset();
        refreshAll();
    }

    void resetAllParams() {
        effectParams.reset();
        syncAdapterPositions();
        syncAdjustmentSeekBar();
    }

    void refreshAll() {
        syncAdjustmentSeekBar();
        syncAdapterPositions();
        startEffectTask();
    }

    /**
     * Pushes effectParams into the four lists; readAdapterPositions does the reverse.
     */
    void syncAdapterPositions() {
        textureAdapter.setSelectedPosition(effectParams.textureIndex);
        borderAdapter.setSelectedPosition(effectParams.borderIndex);
        overlayAdapter.setSelectedPosition(effectParams.overlayIndex);
        filterAdapter.setSelectedPosition(effectParams.filterIndex);
    }

    /**
     * Pulls all four list selections into effectParams and renders. Item click listeners call it
     * once a choice is allowed, so a locked item leaves effectParams unchanged.
     */
    void readAdapterPositions() {
        effectParams.filterIndex = filterAdapter.getSelectedPosition();
        effectParams.borderIndex = borderAdapter.getSelectedPosition();
        effectParams.textureIndex = textureAdapter.getSelectedPosition();
        effectParams.overlayIndex = overlayAdapter.getSelectedPosition();
        startEffectTask();
    }

    /**
     * Snapshot taken by myClickHandler on every click except cancel; restoring it discards changes
     * made since the last click.
     */
    EffectParams pendingParams = new EffectParams();

    /**
     * Does nothing when nothing changed, which avoids a needless render. Otherwise it copies the
     * snapshot into effectParams, moves the lists to match, tells the external frame listener
     * about the restored border (because the render does not draw frames while that listener is
     * set), clamps a filter index beyond the list to 0, and renders.
     */
    private void applyPendingParams() {
        if (effectParams.differsFrom(pendingParams)) {
            effectParams.set(pendingParams);
            textureAdapter.setSelectedPosition(effectParams.textureIndex);
            borderAdapter.setSelectedPosition(effectParams.borderIndex);
            if(itemClickListener != null){
            	itemClickListener.onItemClicked(effectParams.borderIndex);
            }
            overlayAdapter.setSelectedPosition(effectParams.overlayIndex);
            if (effectParams.filterIndex >= filterAdapter.getItemCount())
                effectParams.filterIndex = 0;
            filterAdapter.setSelectedPosition(effectParams.filterIndex);
            startEffectTask();
        }
    }

    /**
     * Set while a render runs and the parameters change again; the render then runs once more.
     */
    boolean rerunEffectTask;

    /**
     * Requests made while a render runs only set rerunEffectTask, so three slider releases during
     * one render lead to a single extra render, which reads the latest effectParams when it
     * starts.
     */
    public void startEffectTask() {
        if (effectTask != null && effectTask.getStatus()== com.bramerel.collage.musically.grid.task.CustomAsyncTask.Status.RUNNING){
            rerunEffectTask = true;
        }
        else {

            // A task instance can be executed only once, so each render gets a new one.
            effectTask = new ApplyEffectTask();
            try {
                effectTask.execute();
            } catch (Exception e) {
            }
        }
    }


    SeekBar.OnSeekBarChangeListener seekListener = new AdjustmentSeekBarListener();

    /**
     * Number of image statistics used by the automatic adjustment
     */
    int statCount = 4;

    /**
     * Any stat that is not positive counts as missing, so an image whose hue spread is exactly 0
     * (for example an all-gray one) is measured again on every auto-set press.
     */
    boolean hasAllStats() {
        if (imageStats == null)
            return false;
        for (int i = 0; i < statCount; i++) {
            if (imageStats[i] <= 0)
                return false;
        }
        return true;
    }

    /**
     * Measures a downsampled copy of the source and derives slider values from it, with 50 meaning
     * no change. Below 810,000 pixels the image is copied at full size, below 4,000,000 it is
     * halved, and otherwise it is quartered: 3000×2000 (6,000,000 pixels) is measured at 750×500.
     */
    void autoSetParameters() {
        if (hasAllStats() == false) {
            imageStats = new float[statCount];
            int w = sourceBitmap.getWidth(), h = sourceBitmap.getHeight();
            int pixelCount = sourceBitmap.getWidth() * sourceBitmap.getHeight();
            int downSampleSize = pixelCount < 900 * 900 ? 1
                    : (pixelCount < 2000 * 2000 ? 2 : 4);
            Bitmap smallBitmap = downSampleSize > 1 ? sourceBitmap.createScaledBitmap(sourceBitmap, w / downSampleSize,
                    h / downSampleSize, false)
                    : sourceBitmap.copy(Bitmap.Config.ARGB_8888, false);
            if (downSampleSize > 1) {
                // A scaled bitmap may keep the source's config, and applyStatistics reads 32-bit
                // pixels, so anything other than ARGB_8888 is converted first.
                if (smallBitmap.getConfig().compareTo(Bitmap.Config.ARGB_8888) != 0) {
                    Bitmap temp = smallBitmap.copy(Bitmap.Config.ARGB_8888, false);
                    smallBitmap.recycle();
                    smallBitmap = temp;
                }
            }
            applyStatistics(smallBitmap, imageStats);
            smallBitmap.recycle();
        }
        if (imageStats == null || imageStats.length < statCount)
            return;


        float totalHue = imageStats[0], meanSaturation = imageStats[1],
                meanBrightness = imageStats[2], midPointContrast = imageStats[3];
        int targetMean = 50, hue = 50, saturation = 50, brightness = 50,
                contrast = 50;
        //brightness
        brightness = meanBrightness < 0.46 || meanBrightness > 0.54 ? (int) (targetMean + 45.0 * (0.5 - meanBrightness)) : targetMean;
        // A hue spread of 0.2 gives 0.2×20 + 50 = 54; this value ends up in temperature through
        // setEffectValues.
        hue = totalHue > 0.1 ? (int) (totalHue * 20 + targetMean) : 50;
        // Mean brightness lies between 0 and 1, so it is always below 4 and always scales the
        // result: saturation 0.4 with brightness 0.3 gives 0.3×0.4×25 + 50 = 53.
        saturation = meanSaturation > 0.17 ? (int) ((meanBrightness < 4 ? meanBrightness : 1) * meanSaturation * 25 + targetMean) : 50;
        float divisor = midPointContrast > 2 ? 2 : midPointContrast;
        // The contrast stat is capped at 2, and values between 0.9 and 1.1 count as normal: 0.6
        // gives 50 + 0.4×10 = 54, and 2 or more gives 40.
        contrast = divisor < 0.9 || divisor > 1.1 ? (int) (targetMean + (1 - divisor) * 10) : 50;
        this.setEffectValues(hue, saturation, brightness, contrast);
    }


    /**
     * Builds the blurred tilt-shift mask input only if it is missing or recycled. The blur radius
     * grows with the square root of the pixel count relative to 2048×2048: 4096×3072 gives 15×1.73
     * ≈ 25.98, passed as 25, while 256×256 gives 1.875, which becomes 1 after the int cast.
     */
    public void ensureThumbnail(Context context) {
        if (thumbnailBitmap == null || thumbnailBitmap.isRecycled()) {
            if (bitmapProcessor == null) {
                bitmapProcessor = new BitmapProcessor();
            }

            float scaleFactor = 2048;

            float wh = sourceBitmap.getWidth() * sourceBitmap.getHeight();
            float widthOfImage = 15f * (float) Math.sqrt(wh / (scaleFactor * scaleFactor));
            // The floor of 1.5 still turns into a radius of 1 after the int cast, so very small
            // images get the lightest blur rather than 0.
            if (widthOfImage < 1.5) {
                widthOfImage = 1.5f;
            }
            thumbnailBitmap = bitmapProcessor.blur(context, sourceBitmap, (int) widthOfImage);

        }
    }

    /**
     * Swaps in a new source and recycles the old mask so that the next ensureThumbnail blurs the
     * new image.
     */
    public void replaceThumbnail(Bitmap replacement) {
        setSourceBitmap(replacement);
        if (thumbnailBitmap != null && (thumbnailBitmap.isRecycled() == false)) {
            thumbnailBitmap.recycle();
        }
        thumbnailBitmap = null;
    }

    /**
     * Blends the selected texture onto the bitmap
     *
     * @param modified Bitmap onto which the texture should be applied
     * @param applySp  whether the thumbnail version of the texture is used
     */
    @SuppressLint("NewApi")
    public void applyTextureBlend(Bitmap modified, int textureIndex, boolean applySp) {
        // Texture 0 means none; the texture's mode from EffectResources.textureModes picks
        // multiply or overlay, with screen for any other mode, and on API 10 and below overlay
        // falls back to multiply.
        if (textureIndex == 0 || isAdded() == false)
            return;
        Paint colorblendPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        PorterDuff.Mode mode = PorterDuff.Mode.SCREEN;
        if (EffectResources.textureModes[textureIndex] == EffectResources.MODE_MULTIPLY) {
            mode = PorterDuff.Mode.MULTIPLY;
        } else if (EffectResources.textureModes[textureIndex] == EffectResources.MODE_OVERLAY
                && Build.VERSION.SDK_INT > 10) {
            mode = PorterDuff.Mode.OVERLAY;
        } else if (EffectResources.textureModes[textureIndex] == EffectResources.MODE_OVERLAY
                && Build.VERSION.SDK_INT <= 10) {
            mode = PorterDuff.Mode.MULTIPLY;
        }
        colorblendPaint.setXfermode(new PorterDuffXfermode(mode));
        // matrix for scale of the image
        Matrix matrix = new Matrix();

        Bitmap overlayBitmap = null;

        if (applySp) {
            overlayBitmap = BitmapFactory.decodeResource(getResources(),
                    EffectResources.textureThumbs[textureIndex]);
        } else {

            BitmapFactory.Options option = new BitmapFactory.Options();
            // When available memory is at or below 1.024E07, the texture is decoded at half width
            // and height (a quarter of the pixels), then stretched back to the image size like the
            // thumbnail path.
            option.inSampleSize = EffectResources.getAvailableMemory() > 1.024E07 ? 1 : 2;
            overlayBitmap = BitmapFactory.decodeResource(getResources(),
                    EffectResources.textureResources[textureIndex], option);
        }
        float widthOfScale = (float) modified.getWidth() / (float) overlayBitmap.getWidth();
        float heightOfScale = (float) modified.getHeight() / (float) overlayBitmap.getHeight();


        matrix.reset();

        Canvas overlayCanvas = new Canvas(modified);
        matrix.postScale(widthOfScale, heightOfScale);
        overlayCanvas.drawBitmap(overlayBitmap, matrix, colorblendPaint);
        if (overlayBitmap != null) {
            if (modified != overlayBitmap)
                overlayBitmap.recycle();
        }

    }

    /**
     * Runs the sharpen pass with threshold 18 and factor 0.1; the tilt-shift path calls it after
     * the masked blur is drawn.
     */
    void applyBlurPass(Bitmap modified) {
        applySharpen(modified, 18, 0.1f);
    }

    int selectedEffect = 0;

    /**
     * Accepts pages 0 to 13 only. Before the view exists, the page is just stored, and
     * onActivityCreated shows it.
     */
    public void setSelectedEffect(int eff) {
        if (eff < 0 || eff >= 14)
            return;
        this.selectedEffect = eff;
        if (getView() != null)
            showEffectPage(eff);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState == null) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                effectParams = bundle.getParcelable(getString(R.string.effect_parameter_bundle_name));
            }
        } else {
            effectParams = savedInstanceState.getParcelable(getString(R.string.effect_parameter_bundle_name));
        }
        if (effectParams == null) {
            effectParams = new EffectParams();
        }
        context = getActivity();
        activity = getActivity();
        initPaints();
        setupRecyclerViews();
        controlSwitcher = getView().findViewById(R.id.viewswitcher);
        controlFlipper = getView().findViewById(R.id.control_container);
        slideInLeftAnim = AnimationUtils.loadAnimation(activity, R.anim.slide_in_left);
        slideOutLeftAnim = AnimationUtils.loadAnimation(activity, R.anim.slide_out_left);
        slideInRightAnim = AnimationUtils.loadAnimation(activity, R.anim.slide_in_right);
        slideOutRightAnim = AnimationUtils.loadAnimation(activity, R.anim.slide_out_right);
        labelText = getView().findViewById(R.id.lib_current_adjustmen_label);

        showEffectPage(selectedEffect);
        // Setup opens the stored page's controls but then shows child 1 at once.
        controlSwitcher.setDisplayedChild(1);
        updateEffectLabel(selectedEffect);
      
        if (loadCallback != null)
            loadCallback.onLoaded();
        if (presetCallback != null)
            presetCallback.onPresetsReady();
        intensitySeekBar = getView().findViewById(R.id.seek_bar_adjustment);
        intensitySeekBar.setOnSeekBarChangeListener(seekListener);
        lightFilterHelper = new LightFilterHelper(context);
        // From here on, showEffectPage reports page changes to dismissListener.
        viewReady = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(getString(R.string.effect_parameter_bundle_name), effectParams);
        super.onSaveInstanceState(outState);
    }

    /**
     * Returns a new ARGB_8888 overlay bitmap owned by the caller, or null for index 0, an index
     * out of range, or a detached fragment. Memory decides the sample size, as in
     * applyTextureBlend.
     */
    Bitmap loadFilterBitmap(int index) {
        if (isAdded() == false)
            return null;
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inPreferredConfig = Bitmap.Config.ARGB_8888;
        option.inSampleSize = EffectResources.getAvailableMemory() > 1.024E07 ? 1 : 2;

        if (index <= 0 || index >= EffectResources.overlayResources.length)
            return null;
        Bitmap filterBm = BitmapFactory.decodeResource(getResources(),
                EffectResources.overlayResources[index], option);
        if (filterBm.getConfig() != Bitmap.Config.ARGB_8888) {
            Bitmap tmp = filterBm.copy(Bitmap.Config.ARGB_8888, false);
            if (tmp != filterBm) {
                filterBm.recycle();
            }
            filterBm = tmp;
        }
    
        int w = filterBm.getWidth();
        int h = filterBm.getHeight();
        // The overlay is turned 90 degrees when its orientation differs from the image's: a
        // 1600×1200 overlay on a 1200×1600 portrait image becomes 1200×1600. A square image never
        // turns it.
        boolean imgPortrait = imageHeight > imageWidth;
        // rotate the overlay when its orientation differs from the image
        if ((imgPortrait && h < w) || (imageHeight < imageWidth && h > w)) {
            Matrix matrix = new Matrix();
            matrix.postRotate(90);
            Bitmap scaledBitmap = Bitmap.createBitmap(filterBm, 0, 0, filterBm.getWidth(), filterBm.getHeight(), matrix, true);
            // createBitmap can return its input, so the original is recycled only when a new
            // bitmap was made.
            if (scaledBitmap != filterBm) {
                filterBm.recycle();
            }
            filterBm = scaledBitmap;
        }
        return filterBm;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Index 0 (and anything 34 or above) means no filter. After the shift by one, 1 maps to
     * grayscale, 2 to sepia, and 3 to 33 to applyEffect2 to applyEffect32; filter 5, for example,
     * runs applyEffect4. The bitmap must be mutable, and initPaints must have run for the first
     * two.
     */
    static public void applyEffectByIndex(int index, Bitmap modified) {

        index = index >= 34 ? 0 : index;
        index -= 1;
      
        if (Build.VERSION.SDK_INT != 7 && index != -1) {
            if (index == 0)
                applyGrayscale(modified);
            else if (index == 1)
                applySepia(modified);
            else if (index == 2) {
                applyEffect2(modified);
            } else if (index == 3) {
                applyEffect3(modified);
            } else if (index == 4) {
                applyEffect4(modified);
            } else if (index == 5) {
                applyEffect5(modified);
            } else if (index == 6) {
                applyEffect6(modified);
            } else if (index == 7) {
                applyEffect7(modified);

            } else if (index == 8) {
                applyEffect8(modified);
            } else if (index == 9) {
                applyEffect9(modified);
            } else if (index == 10) {
                applyEffect10(modified);

            } else if (index == 11) {
                applyEffect11(modified);

            } else if (index == 12) {
                applyEffect12(modified);

            } else if (index == 13) {
                applyEffect13(modified);

            } else if (index == 14) {
                applyEffect14(modified);

            } else if (index == 15) {
                applyEffect15(modified);

            } else if (index == 16) {
                applyEffect16(modified);

            } else if (index == 17) {
                applyEffect17(modified);

            } else if (index == 18) {
                applyEffect18(modified);

            } else if (index == 19) {
                applyEffect19(modified);

            } else if (index == 20) {
                applyEffect20(modified);

            } else if (index == 21) {
                applyEffect21(modified);
            } else if (index == 22) {
                applyEffect22(modified);

            } else if (index == 23) {
                applyEffect23(modified);
            } else if (index == 24) {
                applyEffect24(modified);
            } else if (index == 25) {
                applyEffect25(modified);
            } else if (index == 26) {
                applyEffect26(modified);
            } else if (index == 27) {
                applyEffect27(modified);
            } else if (index == 28) {
                applyEffect28(modified);
            } else if (index == 29) {
                applyEffect29(modified);
            } else if (index == 30) {
                applyEffect30(modified);
            } else if (index == 31) {
                applyEffect31(modified);
            } else if (index == 32) {
                applyEffect32(modified);
            }
        }
    }


    /**
     * Fills hue spread (standard deviation of hue / 360), mean saturation, mean brightness (0..1)
     * and contrast (mean distance of brightness from 0.5, over 0.25: 1 = normal).
     */
    public static void applyStatistics(Bitmap input, float[] outputPhoto) {
        int w = input.getWidth(), h = input.getHeight();
        int[] pixels = new int[w * h];
        input.getPixels(pixels, 0, w, 0, 0, w, h);
        float[] hsv = new float[3];
        double hueSum = 0, hueSquares = 0, saturationSum = 0, brightnessSum = 0, contrastSum = 0;
        for (int c : pixels) {
            Color.colorToHSV(c, hsv);
            // Hue is scaled to 0..1 before the sums, so the spread is a fraction of the colour
            // wheel; gray pixels report hue 0 and count too.
            hueSum += hsv[0] / 360;
            hueSquares += (hsv[0] / 360) * (hsv[0] / 360);
            saturationSum += hsv[1];
            brightnessSum += hsv[2];
            contrastSum += Math.abs(hsv[2] - 0.5f);
        }
        int n = pixels.length;
        // Variance is E[x²]−E[x]², clamped at 0 so that rounding cannot produce a negative value
        // under the square root.
        outputPhoto[0] = (float) Math.sqrt(Math.max(0, hueSquares / n - (hueSum / n) * (hueSum / n)));
        outputPhoto[1] = (float) (saturationSum / n);
        outputPhoto[2] = (float) (brightnessSum / n);
        outputPhoto[3] = (float) (contrastSum / n / 0.25);
    }

    /**
     * Hue turn (degrees), saturation (-100..100), white balance (-1 cool .. 1 warm), contrast
     * factor about the midpoint plus brightness offset, as one colour matrix; then the shadows
     * (blackAmount) and highlights (paraDegree) as a tone curve.
     */
    private static void applyColorAdjustments(Bitmap input, int hueVal, int saturation, int brightPoint, float brightFactor, int blackAmount, float wbVal, float paraDegree) {
        // Each postConcat applies its step after the ones before it, so the order is: hue turn,
        // saturation, white balance, contrast and brightness.
        ColorMatrix colorMatrix = new ColorMatrix(), step = new ColorMatrix();
        // Converting to YUV and turning about axis 0 (the luma axis) turns hue while keeping
        // brightness, and the image is then converted back to RGB.
        colorMatrix.setRGB2YUV();
        step.setRotate(0, hueVal);
        colorMatrix.postConcat(step);
        step.setYUV2RGB();
        colorMatrix.postConcat(step);
        // Saturation -100 gives 0 (gray), 0 leaves colours as they are, and 100 doubles
        // saturation.
        step.setSaturation(1 + saturation / 100f);
        colorMatrix.postConcat(step);
        // wbVal 1 scales red by 1.2 and blue by 0.8; -1 does the reverse.
        step.setScale(1 + wbVal / 5, 1, 1 - wbVal / 5, 1);
        colorMatrix.postConcat(step);
        // This offset keeps 128 fixed when brightPoint is 0: with factor 1.2, 128×1.2 + 128×(−0.2)
        // = 128, while 200 becomes 214.4.
        float offset = 128 * (1 - brightFactor) + brightPoint;
        step.set(new float[]{brightFactor, 0, 0, 0, offset, 0, brightFactor, 0, 0, offset,
                0, 0, brightFactor, 0, offset, 0, 0, 0, 1, 0});
        colorMatrix.postConcat(step);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        new Canvas(input).drawBitmap(input, 0, 0, paint);
        // When both are 0 the curve would change nothing, so the per-pixel pass is skipped.
        if (blackAmount == 0 && paraDegree == 0)
            return;
        int[] curve = new int[256];
        for (int v = 0; v < 256; v++) {
            float t = v / 255f;
            // blackAmount lifts darks with weight (1−t)² and paraDegree×60 lifts lights with t².
            // With blackAmount 30 and paraDegree 0.5: 0 becomes 30, 255 is clamped to 255, and 128
            // becomes about 128 + 7.4 + 7.6 = 143.
            curve[v] = Math.max(0, Math.min(255, Math.round(v + blackAmount * (1 - t) * (1 - t) + paraDegree * 60 * t * t)));
        }
        int w = input.getWidth(), h = input.getHeight();
        int[] pixels = new int[w * h];
        input.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            pixels[i] = (c & 0xFF000000) | curve[(c >> 16) & 0xFF] << 16 | curve[(c >> 8) & 0xFF] << 8 | curve[c & 0xFF];
        }
        input.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    private int maxAdjustment = 1000;

    /**
     * Blurs in place, more with each level (1..50).
     */
    public static void applyLevel(Bitmap bmp, int level) {
        // Integer division makes the radius step every five levels: level 1 gives radius 1, 5
        // gives 2, and 50 gives 11.
        BitmapProcessor.boxBlur(bmp, 1 + level / 5);
    }

    private static void applyGrayscale(Bitmap input) {
        new Canvas(input).drawBitmap(input, 0, 0, grayscalePaint);
    }

    /**
     * Overlay 2 is drawn with plain alpha through blendOntoBitmap mode 2, and every other overlay
     * with screen (mode 1).
     */
    static int getOverlayMode(int i) {
        if (i == 2)
            return 2;
        else
            return 1;
    }

    /**
     * Slots 5 and 6 hold temperature and contrast, matching the page numbers myClickHandler uses
     * for them. Index -1 leaves the label as it is, and any index must be below 14.
     */
    private void updateEffectLabel(int index) {
        if (effectButtons == null) {
            effectButtons = new Button[14];
            effectButtons[0] = getView().findViewById(R.id.button_fx);
            effectButtons[1] = getView().findViewById(R.id.button_frame);
            effectButtons[2] = getView().findViewById(R.id.button_light);
            effectButtons[3] = getView().findViewById(R.id.button_texture);
            effectButtons[4] = getView().findViewById(R.id.button_brightness);
            effectButtons[6] = getView().findViewById(R.id.button_contrast);
            effectButtons[5] = getView().findViewById(R.id.button_temperature);
            effectButtons[7] = getView().findViewById(R.id.button_saturation);
            effectButtons[8] = getView().findViewById(R.id.button_tint);
            effectButtons[9] = getView().findViewById(R.id.button_sharpen);
            effectButtons[10] = getView().findViewById(R.id.button_blur);
            effectButtons[11] = getView().findViewById(R.id.button_highlights);
            effectButtons[12] = getView().findViewById(R.id.button_shadows);
            effectButtons[13] = getView().findViewById(R.id.button_tilt_shift);
        }
        if (index >= 0)
            labelText.setText(effectButtons[index].getText());
    }

    /**
     * Relies on effectButtons having been filled, which updateEffectLabel does during
     * onActivityCreated.
     */
    public String getEffectName(int index) {
        return index >= 0 ? effectButtons[index].getText().toString() : "Effect";
    }

    /**
     * Opens the controls (child 0), shows the auto-set button only for slider pages, and moves the
     * flipper. A higher page slides in from the right and a lower one from the left: going from
     * page 3 to page 1 slides in from the left.
     */
    void showEffectPage(int page) {
        if (viewReady == false && dismissListener != null)
            dismissListener.onPageSelected(page);
        controlSwitcher.setDisplayedChild(0);
        if (autoSetButton == null) {
            autoSetButton = getView().findViewById(R.id.button_auto_set_parameters);
        }
        autoSetButton.setVisibility(View.INVISIBLE);
        int current = controlFlipper.getDisplayedChild();
        if (page == 0 || page == 1) {
            updateEffectLabel(page);
            if (current != page) {
                controlFlipper.setInAnimation(page > current ? slideInRightAnim : slideInLeftAnim);
                controlFlipper.setOutAnimation(page > current ? slideOutLeftAnim : slideOutRightAnim);
                controlFlipper.setDisplayedChild(page);
            }
        }
        if (page == 2) {
            updateEffectLabel(page);
            if (current != page) {
                // Page 2 counts as lower than pages 3 and 4, so it arrives from the left when
                // coming from them and from the right otherwise.
                if (current == 3 || current == 4) {
                    controlFlipper.setInAnimation(slideInLeftAnim);
                    controlFlipper.setOutAnimation(slideOutRightAnim);
                } else {
                    controlFlipper.setInAnimation(slideInRightAnim);
                    controlFlipper.setOutAnimation(slideOutLeftAnim);
                }
                controlFlipper.setDisplayedChild(page);
            }
        }
        if (page == 3) {
            updateEffectLabel(page);
            if (current != page) {
                if (current == 4) {
                    controlFlipper.setInAnimation(slideInLeftAnim);
                    controlFlipper.setOutAnimation(slideOutRightAnim);
                } else {
                    controlFlipper.setInAnimation(slideInRightAnim);
                    controlFlipper.setOutAnimation(slideOutLeftAnim);
                }
                controlFlipper.setDisplayedChild(page);
            }
        }
        // Pages 4 to 12 all share flipper child 4, so moving between two sliders changes only the
        // label and the button, with no animation. Page 13 is not handled here, since
        // myClickHandler opens tilt-shift itself.
        if ((page >= 4 && page <= 7) ||
                page == 5 || page == 8 || page == 9 || page == 10 || page == 11 || page == 12) {
            updateEffectLabel(page);

            autoSetButton.setVisibility(View.VISIBLE);
            if (current != 4) {
                controlFlipper.setInAnimation(slideInRightAnim);
                controlFlipper.setOutAnimation(slideOutLeftAnim);
                controlFlipper.setDisplayedChild(4);
            }
        }

    }


    /**
     * Every click except cancel first snapshots effectParams, so cancel later restores the state
     * from the last click, which is usually the one that opened the page. Only the slider buttons
     * fall through to the seek bar sync at the end; every other branch returns early.
     */
    public void myClickHandler(int viewId) {
        if (viewId != R.id.button_lib_cancel) {
            pendingParams.set(effectParams);
        }
        if (viewId == R.id.button_fx) {
            showEffectPage(0);
            return;
        } else if (viewId == R.id.button_frame) {
            showEffectPage(1);
            return;
        } else if (viewId == R.id.button_light) {
            showEffectPage(2);
            return;
        } else if (viewId == R.id.button_texture) {
            showEffectPage(3);
            return;
        } else if (viewId == R.id.button_filter_reset) {
            resetFilter();
            return;
        } else if (viewId == R.id.button_brightness) {
            showEffectPage(4);
            // adjustmentType is set after the page is shown and before the final sync reads it, so
            // the bar shows the value of the newly chosen adjustment.
            effectParams.adjustmentType = 0;
        } else if (viewId == R.id.button_contrast) {
            showEffectPage(6);
            effectParams.adjustmentType = 1;
        } else if (viewId == R.id.button_temperature) {
            showEffectPage(5);
            effectParams.adjustmentType = 2;
        } else if (viewId == R.id.button_saturation) {
            showEffectPage(7);
            effectParams.adjustmentType = 3;
        } else if (viewId == R.id.button_tint) {
            showEffectPage(8);
            effectParams.adjustmentType = 4;
        } else if (viewId == R.id.button_sharpen) {
            showEffectPage(9);
            effectParams.adjustmentType = 5;
        } else if (viewId == R.id.button_blur) {
            showEffectPage(10);
            effectParams.adjustmentType = 6;
        } else if (viewId == R.id.button_highlights) {
            showEffectPage(11);
            effectParams.adjustmentType = 7;
        } else if (viewId == R.id.button_shadows) {
            showEffectPage(12);
            effectParams.adjustmentType = 8;
        } else if (viewId == R.id.button_tilt_shift) {

            // Tilt-shift uses flipper child 5 without a label. An existing fragment is found by
            // tag and reused; otherwise a new one receives a freshly rendered base and the blurred
            // mask.
            controlFlipper.setDisplayedChild(5);
            updateEffectLabel(-1);
            final FragmentManager fManager = getFragmentManager();
            tiltShiftFragment = (com.bramerel.collage.musically.grid.tilt.TiltFragment) fManager.findFragmentByTag("my_tilt_fragment");
            if (tiltShiftFragment == null) {
                tiltShiftFragment = new com.bramerel.collage.musically.grid.tilt.TiltFragment();

                if (effectBitmap == null) {
                    effectBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                } else {

                    // Redraws the source over the reused target; the sizes match because
                    // setSourceBitmap drops effectBitmap whenever the source changes.
                    new Canvas(effectBitmap).drawBitmap(sourceBitmap, 0, 0, new Paint());
                }
                ensureThumbnail(getActivity());
                applyBlurPass(effectBitmap);
                tiltShiftFragment.setBitmaps(effectBitmap, thumbnailBitmap);
                tiltShiftFragment.setShaders(effectParams.tiltShaders);

                tiltShiftFragment.setListener(new com.bramerel.collage.musically.grid.tilt.TiltFragment.TiltListener() {

                    // Cancel keeps the earlier shaders, removes the fragment and renders again to
                    // bring back the normal result.
                    @Override
                    public void onCancel() {
                        if (changeListener != null)
                            changeListener.onChange(true);
                        removeTiltFragment();
                        startEffectTask();
                    }

                    // Apply stores the new shaders before removing the fragment, so the render
                    // started next includes the tilt mask.
                    @Override
                    public void onApply(com.bramerel.collage.musically.grid.tilt.TiltShaders shaders) {
                        if (changeListener != null)
                            changeListener.onChange(true);
                        effectParams.tiltShaders = shaders;
                        FragmentTransaction fragmentTransaction = fManager.beginTransaction();
                        fragmentTransaction.remove(tiltShiftFragment);
                        fragmentTransaction.commit();
                        startEffectTask();
                    }
                });

                FragmentTransaction fragmentTransaction = fManager.beginTransaction();
                fragmentTransaction.add(R.id.lyrebird_lib_tilt_fragment_container, tiltShiftFragment, "my_tilt_fragment");
                fragmentTransaction.commit();
            } else {
                // A reused fragment may have lost its bitmaps, so any that are missing are filled
                // from the current render and mask before it is shown.
                if (thumbnailBitmap == null)
                    ensureThumbnail(getActivity());
                if (tiltShiftFragment.sourceBitmap == null)
                    tiltShiftFragment.sourceBitmap = effectBitmap;
                if (tiltShiftFragment.maskBitmap == null)
                    tiltShiftFragment.maskBitmap = thumbnailBitmap;
                getFragmentManager().beginTransaction().show(tiltShiftFragment).commit();
            }
            return;
        } else if (viewId == R.id.button_auto_set_parameters) {
            autoSetParameters();
            return;
        } else if (viewId == R.id.button_lib_cancel || viewId == R.id.button_lib_ok) {
            // Cancel rolls back to the snapshot; OK keeps the current settings. Both return to
            // child 1.
            if (viewId == R.id.button_lib_cancel) {
                applyPendingParams();
            }

            controlSwitcher.setDisplayedChild(1);
            return;
        } else {
            return;
        }
        // Reached only by the slider buttons, whose branches set adjustmentType.
        syncAdjustmentSeekBar();
    }

    private void removeTiltFragment() {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.remove(tiltShiftFragment);
        fragmentTransaction.commit();
    }

    /**
     * Slider changes update effectParams and the hint live, but a render starts only when the
     * finger lifts, so dragging does not queue renders. The seek bar must be a CustomSeekBarHint
     * for the thumb cast to work.
     */
    class AdjustmentSeekBarListener implements SeekBar.OnSeekBarChangeListener {


        @Override
        public void onProgressChanged(SeekBar seekBar, int prog, boolean fromTouch) {

            if (seekBarHint == null) {
                seekBarHint = getView().findViewById(R.id.seekbar_hint);
            }

            if (hintLayoutParams == null) {
                hintLayoutParams = (android.widget.LinearLayout.LayoutParams) seekBarHint.getLayoutParams();
            }

            Rect r = ((CustomSeekBarHint) seekBar).getSeekBarThumb().getBounds();
            seekBarHint.setText(String.valueOf(prog));
            seekBarHint.getPaint().getTextBounds(seekBarHint.getText().toString(), 0, seekBarHint.getText().length(), textBounds);
            // Centres the hint text over the thumb: a thumb centre of 300 with text 20 pixels wide
            // gives a left margin of 290.
            hintLayoutParams.setMargins(r.centerX() - textBounds.width() / 2, 0, 0, 0);
            seekBarHint.setLayoutParams(hintLayoutParams);

            // Writes the value to whichever adjustment the current page controls; the type numbers
            // match syncAdjustmentSeekBar.
            if (effectParams.adjustmentType == 0) {
                effectParams.setBrightness(prog);
            } else if (effectParams.adjustmentType == 1) {
                effectParams.setContrast(prog);
            } else if (effectParams.adjustmentType == 2) {
                effectParams.setTemperature(prog);
            } else if (effectParams.adjustmentType == 3) {
                effectParams.setSaturation(prog);
            } else if (effectParams.adjustmentType == 4) {
                effectParams.setTint(prog);
            } else if (effectParams.adjustmentType == 5) {
                effectParams.setSharpen(prog);
            } else if (effectParams.adjustmentType == 6) {
                effectParams.setBlur(prog);
            } else if (effectParams.adjustmentType == 7) {
                effectParams.setHighlight(prog);
            } else if (effectParams.adjustmentType == 8) {
                effectParams.setShadow(prog);
            }

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (seekBarHint == null) {
                seekBarHint = getView().findViewById(R.id.seekbar_hint);
            }
            seekBarHint.setVisibility(View.VISIBLE);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (seekBarHint == null) {
                seekBarHint = getView().findViewById(R.id.seekbar_hint);
            }
            seekBarHint.setVisibility(View.INVISIBLE);
            refreshPreview();
        }
    }

    /**
     * Reused for every hint measurement to avoid allocating on each slider change.
     */
    Rect textBounds = new Rect();


    /**
     * The filter presets all pass through applyColorMatrix as (saturation, red, green, blue scale,
     * then red, green, blue offset in 0..255 units).
     */
    private static void applyEffect2(Bitmap bmp) {
        applyColorMatrix(bmp, 1, 1.1f, 1, 0.85f, 10, 0, -10);
    }

    private static void applyEffect3(Bitmap bmp) {
        applyColorMatrix(bmp, 1, 0.85f, 1, 1.15f, -10, 0, 15);
    }

    private static void applyEffect4(Bitmap bmp) {
        applyColorMatrix(bmp, 0.7f, 0.8f, 0.8f, 0.8f, 40, 40, 40);
    }

    private static void applyEffect5(Bitmap bmp) {
        // Only boosts saturation, by a factor of 1.6, and leaves the channel levels as they are.
        applyColorMatrix(bmp, 1.6f, 1, 1, 1, 0, 0, 0);
    }

    private static void applyEffect6(Bitmap bmp) {
        applyColorMatrix(bmp, 1, 1.4f, 1.4f, 1.4f, -50, -50, -50);
    }

    private static void applyEffect12(Bitmap bmp) {
        applyColorMatrix(bmp, 1, 1.2f, 1.2f, 1.2f, 20, 20, 20);
    }

    private static void applyEffect13(Bitmap bmp) {
        applyColorMatrix(bmp, 0.6f, 0.8f, 1, 1, 0, 10, 20);
    }

    private static void applyEffect14(Bitmap bmp) {
        applyColorMatrix(bmp, 1.2f, 1.2f, 1, 0.7f, 15, 5, 0);
    }

    private static void applyEffect15(Bitmap bmp) {
        applyColorMatrix(bmp, 0.2f, 0.9f, 1, 1.2f, 0, 0, 10);
    }

    private static void applyEffect27(Bitmap bmp) {
        applyColorMatrix(bmp, 0.5f, 1, 1, 1, 0, 0, 0);
    }

    private static void applyEffect26(Bitmap bmp) {
        applyColorMatrix(bmp, 0.7f, 0.6f, 0.7f, 1, 0, 0, 20);
    }

    private static void applyEffect7(Bitmap bmp) {
        // A scale of -1 with an offset of 255 inverts each channel: 200 becomes 55, giving a
        // negative.
        applyColorMatrix(bmp, 1, -1, -1, -1, 255, 255, 255);
    }

    private static void applyEffect8(Bitmap bmp) {
        applyColorMatrix(bmp, 1, 0.9f, 1.15f, 0.9f, 0, 10, 0);
    }

    private static void applyEffect9(Bitmap bmp) {
        applyColorMatrix(bmp, 1, 1.1f, 0.85f, 1.1f, 10, 0, 10);
    }

    private static void applyEffect10(Bitmap bmp) {
        applyColorMatrix(bmp, 0.5f, 1, 0.95f, 0.75f, 20, 15, 0);
    }

    private static void applyEffect11(Bitmap bmp) {
        applyColorMatrix(bmp, 1, 0.7f, 0.7f, 0.7f, 0, 0, 0);
    }

    private static void applyEffect18(Bitmap bmp) {
        applyColorMatrix(bmp, 1, 1, 1, 1.3f, 0, 0, 0);
    }

    private static void applyEffect16(Bitmap bmp) {
        applyColorMatrix(bmp, 1, 1.3f, 1, 1, 0, 0, 0);
    }

    private static void applyEffect28(Bitmap bmp) {
        applyColorMatrix(bmp, 1, 0.8f, 1.05f, 1.05f, -10, 10, 10);
    }

    private static void applyEffect29(Bitmap bmp) {
        applyColorMatrix(bmp, 1.2f, 1.2f, 0.9f, 0.8f, 20, 0, 10);
    }

    private static void applyEffect30(Bitmap bmp) {
        applyColorMatrix(bmp, 0.9f, 1.05f, 1, 0.9f, 15, 10, 25);
    }

    private static void applyEffect31(Bitmap bmp) {
        applyColorMatrix(bmp, 0, 0.8f, 1.1f, 0.8f, 0, 20, 0);
    }

    private static void applyEffect32(Bitmap bmp) {
        applyColorMatrix(bmp, 0, 1, 0.85f, 0.65f, 10, 0, -10);
    }

    private static void applyEffect17(Bitmap bmp) {
        applyColorMatrix(bmp, 1, 1, 1.3f, 1, 0, 0, 0);
    }

    private static void applyEffect19(Bitmap bmp) {
        applyColorMatrix(bmp, 0.5f, 0.9f, 0.9f, 0.9f, 50, 50, 50);
    }

    private static void applyEffect20(Bitmap bmp) {
        // Saturation 0 first turns the image gray, then the scale of 1.5 with offset -60 adds
        // contrast: 100 becomes 90 and 200 becomes 240.
        applyColorMatrix(bmp, 0, 1.5f, 1.5f, 1.5f, -60, -60, -60);
    }

    private static void applyEffect21(Bitmap bmp) {
        applyColorMatrix(bmp, 0, 0.8f, 0.9f, 1.1f, 20, 30, 50);
    }

    private static void applyEffect22(Bitmap bmp) {
        applyColorMatrix(bmp, 0.8f, 1.1f, 0.9f, 0.95f, 25, 5, 15);
    }

    private static void applyEffect23(Bitmap bmp) {
        applyColorMatrix(bmp, 1.1f, 0.9f, 1.1f, 0.7f, 0, 15, -10);
    }

    private static void applyEffect24(Bitmap bmp) {
        applyColorMatrix(bmp, 1, 1, 0.8f, 1.2f, 10, -5, 20);
    }

    private static void applyEffect25(Bitmap bmp) {
        applyColorMatrix(bmp, 0.8f, 1.15f, 1.05f, 0.7f, 20, 10, -15);
    }

    /**
     * A plain colour change in the style of applySepia: saturation, then a scale and an offset
     * (0..255) per channel.
     */
    private static void applyColorMatrix(Bitmap bmp, float saturation, float r, float g, float b, float rOffset,
                                         float gOffset, float bOffset) {
        // Saturation is applied before the per-channel scale and offset. With applyEffect4, for
        // example, a channel value of 100 after desaturation becomes 100×0.8 + 40 = 120.
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(saturation);
        colorMatrix.postConcat(new ColorMatrix(new float[]{r, 0, 0, 0, rOffset, 0, g, 0, 0, gOffset,
                0, 0, b, 0, bOffset, 0, 0, 0, 1, 0}));
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        new Canvas(bmp).drawBitmap(bmp, 0, 0, paint);
    }

    /**
     * Sets a static flag, so it unlocks items in every instance; the click listeners compare
     * positions with each adapter's lastFreeIndex only while it is false.
     */
    public void setProUnlocked(boolean isPro) {
        EffectResources.isPro = isPro;
    }

    /**
     * An open tilt-shift fragment is cancelled and removed first; otherwise an open control page
     * is rolled back. True means the back press was handled.
     */
    public boolean handleBackPress() {
        if (tiltShiftFragment != null && tiltShiftFragment.isVisible()) {
            tiltShiftFragment.cancel();
            removeTiltFragment();

            return true;
        }
        return tryShowControls();
    }


    /**
     * Created lazily in onPreExecute and dismissed when a render ends or the fragment pauses.
     */
    public ProgressDialog progressDialog;

    @Override
    public void onPause() {
        super.onPause();
        if (progressDialog != null)
            progressDialog.dismiss();
    }


    /**
     * The select listeners keep effectParams in step with each list's highlighted position.
     */
    class FrameSelectListener implements RecyclerGridAdapter.SelectedIndexChangedListener {
        @Override
        public void selectedIndexChanged(int p) {
            effectParams.borderIndex = p;
        }
    }

    /**
     * Items above lastFreeIndex need pro while it is locked; any other click copies all four
     * selections into effectParams and renders. The other three click listeners follow the same
     * rule for their own lists.
     */
    class FrameItemClickListener implements RecyclerGridAdapter.ItemClickListener {
        @Override
        public void onItemClicked(int position) {
            if (!EffectResources.isPro && (position > borderAdapter.lastFreeIndex)) {
                showProRequired();
            } else {
                readAdapterPositions();
            }
        }
    }

    class TextureSelectListener implements RecyclerGridAdapter.SelectedIndexChangedListener {
        @Override
        public void selectedIndexChanged(int position) {
            effectParams.textureIndex = position;
        }
    }

    class TextureItemClickListener implements RecyclerGridAdapter.ItemClickListener {
        @Override
        public void onItemClicked(int position) {
            if (!EffectResources.isPro && (position > textureAdapter.lastFreeIndex)) {
                showProRequired();
            } else {
                readAdapterPositions();
            }
        }
    }

    class OverlaySelectListener implements RecyclerGridAdapter.SelectedIndexChangedListener {
        @Override
        public void selectedIndexChanged(int position) {
            effectParams.overlayIndex = position;
        }
    }

    class OverlayItemClickListener implements RecyclerGridAdapter.ItemClickListener {
        @Override
        public void onItemClicked(int position) {
            if (!EffectResources.isPro && (position > overlayAdapter.lastFreeIndex)) {
                showProRequired();
            } else {
                readAdapterPositions();
            }
        }
    }

    class FilterSelectListener implements RecyclerGridAdapter.SelectedIndexChangedListener {
        @Override
        public void selectedIndexChanged(int position) {
            effectParams.filterIndex = position;
        }
    }

    class FilterItemClickListener implements RecyclerGridAdapter.ItemClickListener {
        @Override
        public void onItemClicked(int position) {
            if (!EffectResources.isPro && (position > filterAdapter.lastFreeIndex)) {
                showProRequired();
            } else {
                readAdapterPositions();
            }
        }
    }

    /**
     * A new task is made for each render, so previewBitmap and previewFilterIndex start empty on
     * each run and the preview cache helps only within one run.
     */
    class ApplyEffectTask extends com.bramerel.collage.musically.grid.task.CustomAsyncTask<Void, Void, Void> {
        Paint scalePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        Bitmap previewBitmap;
        int previewFilterIndex = -1;
        Matrix scaleMatrix = new Matrix();

        /**
         * Builds a blurred copy at 40% size, with sides rounded up to even numbers: a 1003×751
         * source gives 401.2→401→402 by 300.4→300, and the caller scales it by 2.5 (402×2.5 =
         * 1005) so that it covers the full image.
         */
        public Bitmap getPreviewBitmap(int index) {

            if (previewFilterIndex == index && previewBitmap != null)
                return previewBitmap;
            if (previewBitmap == null) {
                int previewImageWidth = Math.round(sourceBitmap.getWidth() * 0.4f);
                int previewImageHeight = Math.round(sourceBitmap.getHeight() * 0.4f);
                previewImageWidth = previewImageWidth % 2 == 1 ? previewImageWidth + 1 : previewImageWidth;
                previewImageHeight = previewImageHeight % 2 == 1 ? previewImageHeight + 1 : previewImageHeight;
                if (Build.VERSION.SDK_INT < 12) {
                    BitmapFactory.Options option = new BitmapFactory.Options();
                    option.inDither = true;
                    option.inScaled = false;
                    option.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    option.inPurgeable = true;
                    previewBitmap = BitmapProcessor.createScaledBitmap(sourceBitmap, previewImageWidth, previewImageHeight, false);
                } else {
                    previewBitmap = sourceBitmap.createScaledBitmap(sourceBitmap, previewImageWidth, previewImageHeight, false);
                }
            } else {
                // An existing preview is refreshed by drawing the source into it at 0.4 scale
                // before the blur is applied again.
                Canvas canvas = new Canvas(previewBitmap);
                scaleMatrix.reset();
                scaleMatrix.postScale(0.4f, 0.4f);
                canvas.drawBitmap(sourceBitmap, scaleMatrix, scalePaint);
            }
            applyLevel(previewBitmap, index);
            previewFilterIndex = index;
            return previewBitmap;
        }


        @Override
        protected Void doInBackground(Void... params) {
            // Stops before touching the bitmaps if the fragment has been detached, since later
            // steps need getResources.
            if (EffectFragment.this.isAdded() == false) {
                processing = false;
                return null;
            }
            /// copy the original to effect bitmap
            if (effectBitmap == null) {
                // The first render allocates a mutable ARGB_8888 copy; later renders redraw the
                // source into that same target.
                effectBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
            } else {
                new Canvas(effectBitmap).drawBitmap(sourceBitmap, 0, 0, new Paint());
            }

            Canvas canvas = new Canvas(effectBitmap);
            canvas.drawBitmap(sourceBitmap, 0, 0, new Paint());

            if (effectParams.levelIndex > 0) {
                // A level above 0 replaces the base with the blurred preview scaled back up by
                // 2.5.
                Bitmap filterBm = getPreviewBitmap(effectParams.levelIndex);

                Canvas can = new Canvas(effectBitmap);
                scaleMatrix.reset();
                scaleMatrix.postScale(2.5f, 2.5f);
                can.drawBitmap(filterBm, scaleMatrix, scalePaint);
            }
            // An active tilt mode needs the blurred mask, so it is built here if it is missing.
            if (effectParams.tiltShaders != null && effectParams.tiltShaders.mode != com.bramerel.collage.musically.grid.tilt.TiltShaders.TiltMode.NONE && thumbnailBitmap == null)
                ensureThumbnail(EffectFragment.this.getActivity());
            if (effectParams.tiltShaders != null && thumbnailBitmap != null && effectParams.tiltShaders.mode != com.bramerel.collage.musically.grid.tilt.TiltShaders.TiltMode.NONE) {
                // drawMasked draws onto the canvas that wraps effectBitmap, then the sharpen pass
                // runs over the result.
                com.bramerel.collage.musically.grid.tilt.TiltController.drawMasked(canvas, thumbnailBitmap, effectBitmap.getWidth(), effectBitmap.getHeight(), effectParams.tiltShaders);
                applyBlurPass(effectBitmap);
            }
            // A second detach check before the filter chain, which needs resources; cancel(true)
            // marks the task as cancelled.
            if (EffectFragment.this.isAdded() == false) {
                cancel(true);
                processing = false;
                return null;
            }
            applyEffects(effectBitmap);
            return null;
        }

        /**
         * Order: indexed filter, colour settings, sharpen, overlay, texture, frame. Each step
         * draws into img in place.
         */
        void applyEffects(Bitmap img) {
            // Indices up to 33 are built-in filters; from 34 the light filters take over with a
            // zero-based index, so 36 selects light filter 2.
            if (effectParams.filterIndex <= 33)
                applyEffectByIndex(effectParams.filterIndex, img);
            else {
                if (lightFilterHelper == null) {
                    lightFilterHelper = new LightFilterHelper(context);
                }
                lightFilterHelper.applyFilter(img, effectParams.filterIndex - 34);
            }
            // The colour pass is skipped when every setting is neutral (hue 0, saturation 0,
            // bright point 0, factor 1, black 0, white balance 0, paraDegree 0).
            if (effectParams.hueValue != 0 || effectParams.saturationValue != 0 || effectParams.getBrightPoint() != 0
                    || effectParams.getBrightFactor() != 1 || effectParams.getBlackAmount() != 0 || effectParams.whiteBalance != 0 || effectParams.paraDegree != 0)
                applyColorSettings(img);
            if (effectParams.sharpenStrength > 0) {
                applySharpen(img, 18, effectParams.sharpenStrength);
            }
            // loadFilterBitmap returns null for index 0, so no overlay is drawn in that case.
            Bitmap filterBm = loadFilterBitmap(effectParams.overlayIndex);
            if (filterBm != null && filterBm.isRecycled() == false) {
                // blendOntoBitmap draws the overlay with screen or plain alpha, as getOverlayMode
                // chooses.
                if (Build.VERSION.SDK_INT > 10 || getOverlayMode(overlayAdapter.getSelectedPosition()) != 0)
                    blendOntoBitmap(filterBm, img, getOverlayMode(effectParams.overlayIndex));
                else {
                    blendOverlay(filterBm, img, getOverlayMode(effectParams.overlayIndex));
                }
            }

            applyTextureBlend(img, effectParams.textureIndex, false);
            // The frame is drawn here only when no external frame listener has taken over.
            if(itemClickListener == null){
            drawTextureOverlay(img, effectParams.borderIndex, false);
            }
            Canvas cv = new Canvas(img);


            if (effectParams.filterIndex < 2) {
                cv.drawBitmap(img, 0, 0, new Paint());
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread, so the flag and the dialog are changed here rather than in
            // doInBackground.
            processing = false;
            try {
                progressDialog.dismiss();
            } catch (Exception e1) {
            }
            if (EffectFragment.this.isAdded() == false)
                return;
            // Delivers the shared effectBitmap itself, which the next render overwrites in place.
            resultListener.onBitmapReady(effectBitmap);
            // This task still counts as running here, so it is let go before the rerun starts.
            if (rerunEffectTask) {
                rerunEffectTask = false;
                effectTask = null;
                startEffectTask();
            }
        }

        @Override
        protected void onPreExecute() {
          
            // Runs on the UI thread before doInBackground, so the dialog is shown before any pixel
            // work starts.
            processing = true;
        
            try {
                if (progressDialog == null)
                    progressDialog = new ProgressDialog(context);
                progressDialog.show();
            } catch (Exception e) {

            }
        }

        /**
         * Passes the seven colour settings from effectParams to applyColorAdjustments, which
         * changes img in place.
         */
        void applyColorSettings(Bitmap img) {
            applyColorAdjustments(img, effectParams.hueValue, effectParams.saturationValue, effectParams.getBrightPoint(), effectParams.getBrightFactor(), effectParams.getBlackAmount(),
                    effectParams.whiteBalance, effectParams.paraDegree);
        }

    }
}
