/*
 * Drives a two-level pattern chooser: a tab grid of category icons, and a RecyclerView that shows
 * the grid for the chosen tab. setup must run first. It builds the tab adapter, shows a
 * CategoryAdapter, and then builds content adapters meant to line up with the tabs after the
 * first. Tab clicks reach TabSelectListener, which either reports no pattern or swaps the
 * RecyclerView's adapter, while clicks inside a content grid decode the picked image and report it
 * through PatternCallback. Separately, a gallery result goes through ImageLoader, whose callback
 * decodes the chosen photo into the bitmap field, which holds at most one decoded bitmap.
 */
package com.bramerel.collage.musically.grid.pattern;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.bramerel.collage.musically.grid.collage.DisplayUtils;
import com.bramerel.collage.musically.grid.pattern.ImageGridAdapter.SelectionListener;
import com.bramerel.collage.musically.grid.util.BitmapUtils;
import com.bramerel.collage.musically.grid.helper.ImageLoader;

import java.util.ArrayList;

public class PatternPicker {
/**
 * Static, so shared by every instance; each new PatternPicker replaces it with an empty list.
 */
public static ArrayList<String> selectedPaths = new ArrayList<>();
    public Bitmap bitmap;
    ImageLoader imageLoader =
    null;
    public ImageGridAdapter patternGrid;
    /**
     * Handed to the ImageLoader in createImageLoader; it reads imageLoader.selectedImagePath, so
     * it only works once the loader exists.
     */
    ImageLoader.ImageLoadListener loadListener = new ImageLoadHandler();
    /**
     * Index i serves tab i + 1: entry 0 is a CategoryAdapter, then one grid per image folder, then
     * one per built-in group in PATTERN_IDS.
     */
    ArrayList<GridAdapterBase> adapters  = new ArrayList<>();
    LinearLayout container;
    RecyclerView recyclerView;
    PatternCallback callback;
    Activity activity;

    /**
     * Pattern Callback
     */
    public interface PatternCallback {

        /**
         * Image Loaded
         * @param bitmap Bitmap
         */
        void onImageLoaded(Bitmap bitmap);

        /**
         * Category Changed
         * @param position Position
         */
        void onCategoryChanged(int position);

        /**
         * Pattern Picked
         * @param position Position, -1 = No Pattern.
         * @param bitmap Bitmap
         */
        void onPatternPicked(int position, Bitmap bitmap);

        /**
         * Called Before A Tab Selection Is Handled
         */
        void onClose();
    }

    /**
     * Constructor
     * @param container Container Layout
     * @param recyclerView Grid Recycler View
     */
    public PatternPicker(FragmentActivity activity, PatternCallback callback,
                         LinearLayout container, RecyclerView recyclerView, int width, int height) {
        this.callback = callback;
        this.container = container;
        this.recyclerView = recyclerView;
        PatternPicker.selectedPaths = new ArrayList<>();
        this.activity = activity;
    }

    /**
     * Recycles the previous bitmap once the new one is decoded, so callers must not keep using it;
     * a failed decode keeps it. The limit is halved, e.g. 800 gives 400.
     */
    private Bitmap decodeBitmap(String path, int maxSize) {
        Bitmap b = BitmapUtils.decode(path, maxSize / 2);
        if (b == null) {
            return null;
        }
        if (bitmap != null) {
            bitmap.recycle();
        }
        bitmap = b;

        return bitmap;
    }

    /**
     * Build Pattern Adapters
     * @param activity Activity
     */
    private void buildAdapters(Activity activity, int width, int height) {

        int len = PatternResources.PATTERN_IDS.length;
        adapters.clear();
        // Added first so that tab 1, the second icon, opens it.
        adapters.add(new CategoryAdapter(new CategoryListener(), width, height));

        // patternGrid must already be set by setup, since this reads its tab items.
        int len2 = patternGrid.items.size();

        for (int i = 0; i < len2; i++) {
            // Only tab items flagged fromFile stand for image folders; resource icons are covered
            // by the loop over PATTERN_IDS.
            if (!patternGrid.items.get(i).fromFile) {
                continue;
            }
            // listImages takes the icon's path and lists the folder that holds it.
            ArrayList<PatternItem> result = PatternResources.listImages(patternGrid.items.get(i).path);

            if (result == null || result.isEmpty()) {
                continue;
            }
            adapters.add(new ImageGridAdapter(result,
                    new SelectionListener() {
                @Override
                public void onPositionSelected(int position) {

                }

                @Override
                public void onItemSelected(PatternItem item) {
                    if (callback != null) {
                        Bitmap bitmap = item.fromFile ? BitmapFactory.decodeFile(item.path)
                                : BitmapFactory.decodeResource(activity.getResources(), item.resourceId);

                        // The position argument is always 0 here; the picked image arrives only as
                        // the bitmap, decoded at full size.
                        callback.onPatternPicked(0, bitmap);
                    }
                }

                    }, width, height, true, true));
        }

        // Group i of PATTERN_IDS pairs with ICON_IDS[i + 2], matching the order in which
        // getPatternItems lists the built-in icons after the folders.
        for (int i = 0; i < len; i++) {
            ArrayList<PatternItem> patterns = new ArrayList<>();
            int[] ids = PatternResources.PATTERN_IDS[i];

            for (int id : ids) {
                patterns.add(new PatternItem(id));
            }

            adapters.add(new ImageGridAdapter(patterns,
                    new SelectionListener() {
                        @Override
                        public void onPositionSelected(int position) {

                        }

                        @Override
                        public void onItemSelected(PatternItem item) {
                            Bitmap bitmap = item.fromFile ? BitmapFactory.decodeFile(item.path)
                                    : BitmapFactory.decodeResource(activity.getResources(), item.resourceId);

                            callback.onPatternPicked(0, bitmap);
                        }
                    }, width, height, true, true));
        }

        // Tabs are one more than adapters (tab 0 has none). With no folders: 8 tabs and 7 adapters
        // match. Folders whose icon has no images get no tab either, so a mismatch only reloads
        // the tab items.
        if (patternGrid.items.size() != adapters.size() + 1) {
            patternGrid.setItems(PatternResources.getPatternItems(activity));

        }
}

    /**
     * Handle The Pattern Detail Fragment If It Is Present
     * @param activity Activity
     * @return True If The Fragment Was Handled. Otherwise False.
     */
    public static boolean popDetailFragment(FragmentActivity activity) {
        FragmentManager manager = activity.getSupportFragmentManager();
    // Looked up by tag, so a fragment added under another tag is not found.
    PatternDetailFragment fragment = (PatternDetailFragment) manager.findFragmentByTag("PatternDetailFragmentTAG");
        if (fragment != null) {
            // A fragment that is present but hidden is left in place, and false is returned.
            if (fragment.isVisible()) {
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.remove(fragment);
                // commit schedules the removal rather than running it at once.
                transaction.commit();
                return true;
            }
        }
        return false;
    }

    /**
     * Image Load Handler
     */
    class ImageLoadHandler implements ImageLoader.ImageLoadListener {
        @Override
        public void onImageLoaded() {
            // 800 is the fallback when no activity is held; decodeBitmap then halves whichever
            // limit applies.
            int maxSize = 800;
            if (activity != null) {
                maxSize = DisplayUtils.getMaxImageSize(activity, 1, 800.0F);
            }
            // decodeBitmap recycles the bitmap from a previous load once this decode succeeds.
            Bitmap bitmap = decodeBitmap(imageLoader.selectedImagePath, maxSize);

            // A failed decode reports nothing to the callback.
            if (bitmap != null) {
                callback.onImageLoaded(bitmap);
            }
        }

    }

    /**
     * Create Image Loader
     */
    public void createImageLoader() {
        // Without an activity, no loader is made.
        if (activity != null) {
            imageLoader = new ImageLoader(activity);
            imageLoader.setImageLoadListener(loadListener);

        }
    }

    /**
     * Activity Result
     * @param resultCode Result Code
     * @param data Intent
     */
    public void onActivityResult(int resultCode, Intent data) {
        // Only a successful result creates the loader, and only once; data goes to the loader.
        if (resultCode == Activity.RESULT_OK) {
            if (imageLoader == null) {
                createImageLoader();
            }
            imageLoader.handleGalleryResult(data);

        }
    }

    /**
     * Setup
     * @param activity Activity
     */
    public void setup(FragmentActivity activity, int width, int height) {
        // Tabs are neither selectable nor crop-to-fill, so a tab click reaches
        // TabSelectListener.onPositionSelected and paints no highlight.
        patternGrid = new ImageGridAdapter(PatternResources.getPatternItems(activity),
                new TabSelectListener(), width, height, false, false);

        // Replaces the default selectedPosition of 0, which bindItem would otherwise draw as a
        // highlighted first tab even though tabs are not selectable.
        patternGrid.clearSelection();

        // This CategoryAdapter is a separate instance from adapters[0], so opening tab 1 later
        // swaps in that other instance.
        recyclerView.setAdapter(new CategoryAdapter(new PatternListener(), width, height));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Must come after patternGrid is created, since buildAdapters reads its items.
        buildAdapters(activity, width, height);

    }

    /**
     * Category Listener
     */
    class CategoryListener implements SelectionListener {
        @Override
        public void onPositionSelected(int position) {
            if (callback != null) {
                callback.onCategoryChanged(position);
            }
        }

        @Override
        public void onItemSelected(PatternItem item) {
        }
    }

    /**
     * Pattern Listener
     */
    class PatternListener implements SelectionListener {
        @Override
        public void onPositionSelected(int position) {
            if (callback != null) {
                callback.onCategoryChanged(position);
            }
        }

        @Override
        public void onItemSelected(PatternItem item) {

        }
    }

    /**
     * Tab Select Listener
     */
    class TabSelectListener implements SelectionListener {
        @Override
        public void onPositionSelected(int position) {
            if (callback != null) {
                // onClose runs on every tab click, before any other callback.
                callback.onClose();
                int index;
                if (position == 0) {
                    // Tab 0 means no pattern: -1 with a null bitmap, and the shown grid is left as
                    // it is.
                    callback.onPatternPicked(-1, null);

                } else if (position != 0 && adapters != null && !adapters.isEmpty()) {
                    // Tab n maps to adapters[n - 1]; with no folders, tab 2, the first built-in
                    // group icon, opens adapters[1], the grid for PATTERN_IDS[0].
                    index = position - 1;
                    if (adapters.get(index) != recyclerView.getAdapter()) {
                        // setAdapter attaches the grid, which saves the RecyclerView it needs for
                        // clicks; clearSelection then drops the last pick before its cells bind.
                        recyclerView.setAdapter(adapters.get(index));
                        adapters.get(index).clearSelection();

                    } else {
                        // The grid is already shown, so its cells are rebound to wipe the
                        // highlight that clearSelection alone leaves on screen.
                        adapters.get(index).clearSelection();
                        adapters.get(index).notifyDataSetChanged();
                    }
                    if (container != null) {
                        // The container is shown for any tab other than 0 but is never hidden
                        // here.
                        container.setVisibility(View.VISIBLE);
                    }
                }
            }

        }

        @Override
        public void onItemSelected(PatternItem item) {

        }
    }
}
