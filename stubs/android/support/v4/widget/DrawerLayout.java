// Stand-in for the support library's DrawerLayout: shows and hides its drawer child.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {

    private SimpleDrawerListener listener;

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View drawer = drawer();
        if (drawer != null) {
            drawer.setVisibility(View.GONE);
        }
    }

    /** The child with a left/right (start/end) layout_gravity, else the second child. */
    private View drawer() {
        for (int index = 0; index < getChildCount(); index++) {
            int gravity = ((LayoutParams) getChildAt(index).getLayoutParams()).gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
            if (gravity == Gravity.LEFT || gravity == Gravity.RIGHT) {
                return getChildAt(index);
            }
        }
        return getChildAt(1);
    }

    public void setDrawerListener(SimpleDrawerListener listener) {
        this.listener = listener;
    }

    /**
     * Ignores gravity, unlike the support library, which checks the drawer at that edge.
     */
    public boolean isDrawerOpen(int gravity) {
        View drawer = drawer();
        return drawer != null && drawer.getVisibility() == View.VISIBLE;
    }

    /**
     * Opens at once, with no animation and no onDrawerStateChanged call, unlike the support
     * library.
     */
    public void openDrawer(View drawerView) {
        drawerView.setVisibility(View.VISIBLE);
        drawerView.bringToFront();
        if (listener != null) {
            listener.onDrawerSlide(drawerView, 1f);
            listener.onDrawerOpened(drawerView);
        }
    }

    public void closeDrawer(View drawerView) {
        drawerView.setVisibility(View.GONE);
        if (listener != null) {
            listener.onDrawerSlide(drawerView, 0f);
            listener.onDrawerClosed(drawerView);
        }
    }

    public abstract static class SimpleDrawerListener {

        public void onDrawerStateChanged(int newState) {
        }

        public void onDrawerSlide(View drawerView, float slideOffset) {
        }

        public void onDrawerOpened(View drawerView) {
        }

        public void onDrawerClosed(View drawerView) {
        }
    }
}
