// Stand-in for devsmart's HorizontalListView: an AdapterView that lays out adapter views left to right and scrolls them sideways.
package com.devsmart.android.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * Scrolls adapter views sideways by keeping only the leftmost adapter position and its left
 * offset, then having fill recycle every child into per-view-type pools and lay views out left to
 * right from that offset until the width is covered. Before laying out, keepInBounds uses item
 * widths measured on demand and cached to move the start so no space opens on the left, or on the
 * right once the last item is reached. A horizontal-dominant drag takes the gesture from the
 * parent and children, while a fling runs through the Scroller in computeScroll until the content
 * stops moving. Adapter changes clear the width cache and pools, and a new adapter or invalidation
 * also returns to item 0. Heights that are not exact come from item 0's measured height, and a tap
 * reports the child's index plus the child-0 position to performItemClick.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    private int firstPosition;  // adapter position of the leftmost shown view
    private int firstLeft;      // its left edge, <= 0
    private int shownPosition;  // adapter position of child 0
    private final SparseIntArray widths = new SparseIntArray();
    private final List<ArrayDeque<View>> recycled = new ArrayList<>();
    private final Scroller scroller;
    private final GestureDetector gestures;
    private int lastFlingX;
    private boolean dragging;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            widths.clear();
            recycled.clear(); // view types may have moved
            removeAllViewsInLayout();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            firstPosition = 0;
            firstLeft = 0;
            onChanged();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (!dragging && Math.abs(dx) > Math.abs(dy)) {
                    dragging = true;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (dragging) {
                    scrollContent((int) dx);
                }
                return dragging;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                lastFlingX = 0;
                scroller.fling(0, 0, (int) -vx, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        int position = shownPosition + i;
                        performItemClick(child, position, adapter.getItemId(position));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter newAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        observer.onInvalidated();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
        firstPosition = Math.max(0, position);
        firstLeft = 0;
        requestLayout();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            dragging = false;
        }
        boolean mine = gestures.onTouchEvent(ev);
        boolean children = super.dispatchTouchEvent(ev);
        return mine || children;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragging; // once the list scrolls, the children get a cancel
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int x = scroller.getCurrX();
            if (scrollContent(x - lastFlingX)) {
                postInvalidateOnAnimation();
            } else {
                scroller.forceFinished(true);
            }
            lastFlingX = x;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode != MeasureSpec.EXACTLY && adapter != null && adapter.getCount() > 0) {
            View first = obtain(0);
            measureItem(first, heightMeasureSpec);
            int height = first.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
            recycle(0, first);
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            widths.clear();
        }
        fill();
    }

    /** Moves the content dx pixels to the left; returns whether it moved. */
    private boolean scrollContent(int dx) {
        int oldPosition = firstPosition;
        int oldLeft = firstLeft;
        firstLeft -= dx;
        fill();
        return oldPosition != firstPosition || oldLeft != firstLeft;
    }

    private void fill() {
        for (int i = 0; i < getChildCount(); i++) {
            recycle(shownPosition + i, getChildAt(i));
        }
        removeAllViewsInLayout();
        int count = adapter == null ? 0 : adapter.getCount();
        int width = getWidth();
        if (count == 0 || width == 0) {
            firstPosition = 0;
            firstLeft = 0;
            invalidate();
            return;
        }
        if (firstPosition >= count) {
            firstPosition = count - 1;
            firstLeft = 0;
        }
        keepInBounds(count, width);
        int x = firstLeft;
        for (int p = firstPosition; p < count && x < width; p++) {
            View child = obtain(p);
            measureItem(child, MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
            int top = getPaddingTop();
            addViewInLayout(child, -1, child.getLayoutParams(), true);
            child.layout(x, top, x + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        shownPosition = firstPosition;
        invalidate();
    }

    private void keepInBounds(int count, int width) {
        pullInFromLeft();
        while (firstPosition < count - 1 && firstLeft + widthOf(firstPosition) <= 0) {
            firstLeft += widthOf(firstPosition);
            firstPosition++;
        }
        int x = firstLeft;
        int p = firstPosition;
        while (p < count && x < width) {
            x += widthOf(p++);
        }
        if (p == count && x < width) { // the last view must not leave a gap at the right
            firstLeft += width - x;
            pullInFromLeft();
        }
    }

    private void pullInFromLeft() {
        while (firstLeft > 0 && firstPosition > 0) {
            firstPosition--;
            firstLeft -= widthOf(firstPosition);
        }
        if (firstLeft > 0) {
            firstLeft = 0;
        }
    }

    private int widthOf(int position) {
        int width = widths.get(position, -1);
        if (width < 0) {
            View view = obtain(position);
            measureItem(view, MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
            width = view.getMeasuredWidth();
            widths.put(position, width);
            recycle(position, view);
        }
        return width;
    }

    private void measureItem(View child, int parentHeightSpec) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = generateDefaultLayoutParams();
            child.setLayoutParams(params);
        }
        int widthSpec = params.width > 0
                ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightSpec = getChildMeasureSpec(parentHeightSpec, getPaddingTop() + getPaddingBottom(), params.height);
        child.measure(widthSpec, heightSpec);
    }

    private View obtain(int position) {
        int type = adapter.getItemViewType(position);
        ArrayDeque<View> pool = type >= 0 && type < recycled.size() ? recycled.get(type) : null;
        View convertView = pool != null ? pool.poll() : null;
        return adapter.getView(position, convertView, this);
    }

    private void recycle(int position, View view) {
        if (adapter == null || position >= adapter.getCount()) {
            return;
        }
        int type = adapter.getItemViewType(position);
        if (type < 0) {
            return;
        }
        while (recycled.size() <= type) {
            recycled.add(new ArrayDeque<>());
        }
        recycled.get(type).offer(view);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
