/*
 * Routes each touch gesture to one child sticker. On ACTION_DOWN it scores every child against the
 * touch point and picks the highest. It then clears the selection flag on the other children and
 * starts a touch on the picked one. Later move, secondary-pointer-up and up events go to that same
 * child through the selectedView and selectedIndex fields, which persist between events until
 * ACTION_UP clears them. Every child must be a DecorateView, because each lookup casts it.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.bramerel.collage.musically.grid.canvas.DecorateView;

public class CustomStickerFrameLayout extends FrameLayout {

    public CustomStickerFrameLayout(Context context) {
        super(context);
    }

    public CustomStickerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomStickerFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CustomStickerFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Child receiving the current gesture; null when no gesture is active or when ACTION_DOWN hit
     * no child.
     */
    DecorateView selectedView = null;
    int selectedIndex = -1;

    // Returns the index of the child with the highest score for the touch point, or -1.
    private int findStickerIndex(float x, float y) {
        // The best score starts at -1 and only a strictly larger score replaces it, so ties keep
        // the lower index: scores 0.2, 0.5, 0.5 give 1. A child scoring -1 or less is never
        // chosen, and with no children the result stays -1.
        int sticker_index = -1;
        if (getChildCount() > 0) {
            float maxScore = -1;
            for (int i = 0; i < getChildCount(); i++) {
                DecorateView sticker = (DecorateView) getChildAt(i);
                float score = sticker.getTouchScore(x, y);
                if (score > maxScore) {
                    maxScore = score;
                    sticker_index = i;
                }
            }
        }
        return sticker_index;

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masking drops the pointer-index bits so a secondary pointer lifting matches
        // ACTION_POINTER_UP whichever finger it was.
        final int mainAction = event.getAction() & MotionEvent.ACTION_MASK;
        switch (mainAction) {
            case MotionEvent.ACTION_POINTER_UP:
                if (selectedView != null) {
                    selectedView.dispatchTouchEvent(event);
                }
                break;
            case MotionEvent.ACTION_DOWN:
                float touch_x = event.getX();
                float touch_y = event.getY();
                selectedIndex = findStickerIndex(touch_x, touch_y);
                if (selectedIndex >= 0) {
                    if (getChildCount() > 0) {
                        for (int i = 0; i < getChildCount(); i++) {
                            if (i != selectedIndex) {
                                DecorateView sticker = (DecorateView) getChildAt(i);
                                sticker.setDecorateViewSelected(false);
                            }
                        }
                    }
                    selectedView = (DecorateView) getChildAt(selectedIndex);
                    selectedView.onTouchStart(touch_x, touch_y);
                    selectedView.dispatchTouchEvent(event);
                }
                Log.e("StickerFrameLayout", "p = " + event.getPointerCount());
                break;
            case MotionEvent.ACTION_MOVE:
                if (selectedView != null) {
                    selectedView.dispatchTouchEvent(event);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (selectedView != null) {
                    selectedView.dispatchTouchEvent(event);
                }
                // Cleared only after forwarding, so the child still sees the up event and the next
                // gesture starts with no selection.
                selectedView = null;
                selectedIndex = -1;
                break;
        }
        // True on ACTION_DOWN makes the framework deliver the rest of the gesture here; if no
        // child was hit, false means this view gets no further events for that gesture.
        return selectedIndex >= 0;
    }
}
