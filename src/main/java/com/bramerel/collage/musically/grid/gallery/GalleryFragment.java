/*
 * Gets the photos for a new collage by starting CustomPhotoGalleryActivity when the fragment is
 * created, and again each time it is shown after being hidden. A confirmed result hides the
 * fragment and passes the returned id and orientation arrays to the listener; any other result
 * counts as a dismissal. The listener must be set before the first result arrives.
 */
package com.bramerel.collage.musically.grid.gallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bramerel.collage.musically.grid.collage.CustomPhotoGalleryActivity;

/**
 * Picks the photos of a new collage: each time it is shown it opens CustomPhotoGalleryActivity
 * and hands the checked ids and orientations to its listener.
 */
public class GalleryFragment extends Fragment {

    public static final int DEFAULT_MODE = 0;
    private static final int PICK_PHOTOS = 1;

    GalleryListener listener;
    /**
     * Any mode other than DEFAULT_MODE makes onPhotosSelected report the scrapbook flag as true.
     */
    int mode = DEFAULT_MODE;
    boolean isShape;
    boolean loadTemplate;
    boolean isBottomBar;

    public interface GalleryListener {
        void onDismiss();

        void onPhotosSelected(long[] ids, int[] ori, boolean scrapbook, boolean isShape);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An empty frame, because the fragment shows nothing of its own and the picker activity
        // does the work.
        return new FrameLayout(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        openPicker();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reopens only when the fragment is shown, so hiding it after a result does not start
        // another pick.
        if (!hidden) {
            openPicker();
        }
    }

    private void openPicker() {
        startActivityForResult(new Intent(getActivity(), CustomPhotoGalleryActivity.class), PICK_PHOTOS);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling the picker, or any result other than RESULT_OK, calls onDismiss instead.
        if (resultCode == Activity.RESULT_OK) {
            // Hidden again, so the next show opens the picker anew.
            getFragmentManager().beginTransaction().hide(this).commit();
            listener.onPhotosSelected(data.getLongArrayExtra("photoId"), data.getIntArrayExtra("photoOri"),
                    mode != DEFAULT_MODE, isShape);
        } else {
            onBackPressed();
        }
    }

    public void onBackPressed() {
        listener.onDismiss();
    }

    public void setGalleryListener(GalleryListener listener) {
        this.listener = listener;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setIsShape(boolean isShape) {
        this.isShape = isShape;
    }

    public void setLoadTemplate(boolean loadTemplate) {
        this.loadTemplate = loadTemplate;
    }

    public void setBottomBar(boolean isBottomBar) {
        this.isBottomBar = isBottomBar;
    }
}
