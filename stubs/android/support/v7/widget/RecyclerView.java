// Stand-in for the support library's RecyclerView: a plain ViewGroup holding one bound holder per position, laid out by its layout manager.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;

public class RecyclerView extends ViewGroup {

    private Adapter adapter;
    private LayoutManager layoutManager;
    private final ArrayList<ItemDecoration> decorations = new ArrayList<>();
    private final ArrayList<ViewHolder> holders = new ArrayList<>();
    private final State state = new State();
    private int contentWidth;
    private int contentHeight;
    private float lastX;
    private float lastY;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null && this.adapter.recyclerView == this) {
            this.adapter.recyclerView = null;
        }
        removeAllViews();
        holders.clear();
        scrollTo(0, 0);
        this.adapter = adapter;
        if (adapter != null) {
            adapter.recyclerView = this;
            adapter.onAttachedToRecyclerView(this);
        }
        bindAll();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        // A null manager throws NullPointerException here, whereas the library's setLayoutManager
        // accepts null.
        layoutManager.recyclerView = this;
        requestLayout();
    }

    /**
     * The animator is ignored, so item changes are never animated, unlike the library's default
     * animation of adds, removes and moves.
     */
    public void setItemAnimator(ItemAnimator animator) {
    }

    public void addItemDecoration(ItemDecoration decoration) {
        decorations.add(decoration);
        requestLayout();
    }

    public int getChildAdapterPosition(View child) {
        for (ViewHolder holder : holders) {
            if (holder.itemView == child) {
                return holder.position;
            }
        }
        return -1;
    }

    public ViewHolder findViewHolderForAdapterPosition(int position) {
        // Every position has a holder here, even when off screen, whereas the library gives null
        // for positions that are not laid out.
        return position >= 0 && position < holders.size() ? holders.get(position) : null;
    }

    /** Creates holders up to the item count, drops the surplus and binds every position. */
    @SuppressWarnings("unchecked")
    void bindAll() {
        int count = adapter == null ? 0 : adapter.getItemCount();
        while (holders.size() > count) {
            removeView(holders.remove(holders.size() - 1).itemView);
        }
        for (int position = 0; position < count; position++) {
            if (position == holders.size()) {
                // Each position keeps its own holder with no recycling, and onCreateViewHolder
                // always gets view type 0, because getItemViewType is never consulted as it is in
                // the library.
                ViewHolder holder = adapter.onCreateViewHolder(this, 0);
                holders.add(holder);
                addView(holder.itemView);
            }
            ViewHolder holder = holders.get(position);
            holder.position = position;
            adapter.onBindViewHolder(holder, position);
        }
        requestLayout();
        invalidate();
    }

    private boolean horizontal() {
        return layoutManager instanceof LinearLayoutManager
                && ((LinearLayoutManager) layoutManager).orientation == LinearLayoutManager.HORIZONTAL;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        boolean across = horizontal();
        int spans = layoutManager instanceof GridLayoutManager ? ((GridLayoutManager) layoutManager).spanCount : 1;
        int padWidth = getPaddingLeft() + getPaddingRight();
        int padHeight = getPaddingTop() + getPaddingBottom();
        int cellWidth = Math.max(0, MeasureSpec.getSize(widthSpec) - padWidth) / spans;
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int widthParent = across || MeasureSpec.getMode(widthSpec) == MeasureSpec.UNSPECIFIED ? unspecified
                : MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY);
        int heightParent = across ? MeasureSpec.makeMeasureSpec(Math.max(0, MeasureSpec.getSize(heightSpec) - padHeight),
                MeasureSpec.getMode(heightSpec)) : unspecified;
        int x = 0;
        int y = 0;
        int line = 0;
        contentWidth = 0;
        contentHeight = 0;
        for (int position = 0; position < holders.size(); position++) {
            ViewHolder holder = holders.get(position);
            View child = holder.itemView;
            Rect offsets = holder.offsets;
            offsets.setEmpty();
            Rect one = new Rect();
            for (ItemDecoration decoration : decorations) {
                one.setEmpty();
                decoration.getItemOffsets(one, child, this, state);
                offsets.left += one.left;
                offsets.top += one.top;
                offsets.right += one.right;
                offsets.bottom += one.bottom;
            }
            MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
            int insetWidth = offsets.left + offsets.right + params.leftMargin + params.rightMargin;
            int insetHeight = offsets.top + offsets.bottom + params.topMargin + params.bottomMargin;
            child.measure(getChildMeasureSpec(widthParent, insetWidth, params.width),
                    getChildMeasureSpec(heightParent, insetHeight, params.height));
            if (!across && position % spans == 0) {
                x = 0;
                y += line;
                line = 0;
            }
            holder.left = x + offsets.left + params.leftMargin;
            holder.top = y + offsets.top + params.topMargin;
            int cell = child.getMeasuredWidth() + insetWidth;
            x += across ? cell : Math.max(cell, cellWidth);
            line = Math.max(line, child.getMeasuredHeight() + insetHeight);
            contentWidth = Math.max(contentWidth, x);
            contentHeight = Math.max(contentHeight, y + line);
        }
        setMeasuredDimension(resolveSize(contentWidth + padWidth, widthSpec), resolveSize(contentHeight + padHeight, heightSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (ViewHolder holder : holders) {
            int left = getPaddingLeft() + holder.left;
            int top = getPaddingTop() + holder.top;
            holder.itemView.layout(left, top, left + holder.itemView.getMeasuredWidth(), top + holder.itemView.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastX = event.getX();
            lastY = event.getY();
            return false;
        }
        float moved = horizontal() ? event.getX() - lastX : event.getY() - lastY;
        return event.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.abs(moved) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            int maxX = Math.max(0, contentWidth + getPaddingLeft() + getPaddingRight() - getWidth());
            int maxY = Math.max(0, contentHeight + getPaddingTop() + getPaddingBottom() - getHeight());
            // A drag scrolls the whole view group, clamped to the content, and nothing flings on
            // release as it does in the library.
            scrollTo(Math.min(maxX, Math.max(0, getScrollX() + (int) (lastX - event.getX()))),
                    Math.min(maxY, Math.max(0, getScrollY() + (int) (lastY - event.getY()))));
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams params) {
        return params instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) params)
                : new MarginLayoutParams(params);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams params) {
        return params instanceof MarginLayoutParams;
    }

    public abstract static class Adapter<VH extends ViewHolder> {

        RecyclerView recyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        }

        public final void notifyDataSetChanged() {
            if (recyclerView != null) {
                // This rebinds every position at once, whereas the library only marks the data
                // stale and rebinds on its next layout pass.
                recyclerView.bindAll();
            }
        }
    }

    public abstract static class ViewHolder {

        public final View itemView;
        int position = -1;
        int left;
        int top;
        final Rect offsets = new Rect();

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public final int getAdapterPosition() {
            return position;
        }
    }

    public abstract static class LayoutManager {

        RecyclerView recyclerView;

        public int getItemCount() {
            return recyclerView == null || recyclerView.adapter == null ? 0 : recyclerView.adapter.getItemCount();
        }
    }

    public abstract static class ItemDecoration {

        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
        }
    }

    public static class State {
    }

    public abstract static class ItemAnimator {
    }
}
