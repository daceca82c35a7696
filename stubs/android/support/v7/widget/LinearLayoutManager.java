// Stand-in for the support library's LinearLayoutManager: one column, or one row when horizontal (RecyclerView does the layout).
package android.support.v7.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    int orientation = VERTICAL;

    public LinearLayoutManager(Context context) {
    }

    /**
     * Any int is stored here, while the library rejects values other than HORIZONTAL or VERTICAL
     * with IllegalArgumentException.
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
        if (recyclerView != null) {
            recyclerView.requestLayout();
        }
    }

    /** The scroll offset. */
    public Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        if (recyclerView != null) {
            state.putInt("x", recyclerView.getScrollX());
            state.putInt("y", recyclerView.getScrollY());
        }
        return state;
    }

    public void onRestoreInstanceState(Parcelable state) {
        if (recyclerView != null && state instanceof Bundle) {
            recyclerView.scrollTo(((Bundle) state).getInt("x"), ((Bundle) state).getInt("y"));
        }
    }
}
