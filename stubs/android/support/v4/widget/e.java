// Stand-in for the support library's DrawerLayout under its short name (android.support.v4.widget.e): shows and hides its drawer child.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class e extends FrameLayout {

    private f listener;

    public e(Context context, AttributeSet attrs) {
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

    public void setDrawerListener(f listener) {
        this.listener = listener;
    }

    /** isDrawerOpen(gravity) */
    public boolean e(int gravity) {
        View drawer = drawer();
        return drawer != null && drawer.getVisibility() == View.VISIBLE;
    }

    /** openDrawer(view) */
    public void h(View drawerView) {
        drawerView.setVisibility(View.VISIBLE);
        drawerView.bringToFront();
        if (listener != null) {
            listener.a(drawerView, 1f);
            listener.a(drawerView);
        }
    }

    /** closeDrawer(view) */
    public void i(View drawerView) {
        drawerView.setVisibility(View.GONE);
        if (listener != null) {
            listener.a(drawerView, 0f);
            listener.b(drawerView);
        }
    }

    /** SimpleDrawerListener */
    public abstract static class f {

        /** onDrawerStateChanged */
        public void a(int newState) {
        }

        /** onDrawerSlide */
        public void a(View drawerView, float slideOffset) {
        }

        /** onDrawerOpened */
        public void a(View drawerView) {
        }

        /** onDrawerClosed */
        public void b(View drawerView) {
        }
    }
}
