package com.samsung.android.clipboarduiservice.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Staggered grid of clips. Every adapter change rebuilds the children from the adapter. Each child
 * is one column wide and as tall as it asks, and goes to the top of the shortest column in adapter
 * order. Content taller than the grid scrolls vertically by drag.
 */
public class ClippedStaggeredGridView extends ViewGroup {
    private ListAdapter mAdapter = null;
    private int mColumnCount = 1;
    private int mItemMargin = 0;
    private boolean mAddScenario = false;
    /** The adapter position of each child, child 0 first. */
    private final ArrayList<Integer> mPositions = new ArrayList<Integer>();
    private int mContentHeight = 0;
    private final int mTouchSlop;
    private float mLastY = 0;
    private boolean mDragging = false;
    private OnTouchListener mTouchListener = null;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuildChildren();
        }

        @Override
        public void onInvalidated() {
            rebuildChildren();
        }
    };

    public ClippedStaggeredGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        rebuildChildren();
    }

    public void setColumnCount(int columnCount) {
        mColumnCount = Math.max(1, columnCount);
        requestLayout();
    }

    public int getColumnCount() {
        return mColumnCount;
    }

    /** The gap between columns and between the items of a column. */
    public void setItemMargin(int margin) {
        mItemMargin = margin;
        requestLayout();
    }

    /** In an add scenario the grid lays out from the top, so the new clip 0 shows. */
    public void setAddScenario(boolean addScenario) {
        mAddScenario = addScenario;
    }

    /** A delete lays out as any other change does: the rest move up in adapter order. */
    public void setDeleteScenario(boolean deleteScenario) {
    }

    /** The adapter position of the child whose hit rect holds (x, y), else -1. */
    public int pointToPosition(int x, int y) {
        Rect frame = new Rect();
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child.getVisibility() == VISIBLE) {
                child.getHitRect(frame);
                if (frame.contains(x, y)) {
                    return mPositions.get(i);
                }
            }
        }
        return -1;
    }

    public int getFirstPosition() {
        return mPositions.isEmpty() ? 0 : mPositions.get(0);
    }

    private void rebuildChildren() {
        removeAllViews();
        mPositions.clear();
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        for (int position = 0; position < count; position++) {
            View child = mAdapter.getView(position, null, this);
            if (child != null) {
                addView(child);
                mPositions.add(position);
            }
        }
        if (mAddScenario) {
            scrollTo(0, 0);
        }
    }

    private int columnWidth(int width) {
        return Math.max(0, (width - getPaddingLeft() - getPaddingRight()
                - mItemMargin * (mColumnCount - 1)) / mColumnCount);
    }

    /**
     * Places the children in adapter order at the top of the shortest column, the leftmost on a
     * tie, and returns the content height. Children are laid out only when layout is true.
     */
    private int placeChildren(int width, boolean layout) {
        int columnWidth = columnWidth(width);
        int[] tops = new int[mColumnCount];
        Arrays.fill(tops, getPaddingTop());
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            int column = 0;
            for (int c = 1; c < mColumnCount; c++) {
                if (tops[c] < tops[column]) column = c;
            }
            int left = getPaddingLeft() + column * (columnWidth + mItemMargin);
            if (layout) {
                child.layout(left, tops[column], left + columnWidth,
                        tops[column] + child.getMeasuredHeight());
            }
            tops[column] += child.getMeasuredHeight() + mItemMargin;
        }
        int bottom = getPaddingTop();
        for (int top : tops) {
            bottom = Math.max(bottom, top - mItemMargin);
        }
        return bottom + getPaddingBottom();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(columnWidth(width), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            int lpHeight = child.getLayoutParams().height;
            child.measure(childWidthSpec, lpHeight >= 0
                    ? MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
        int content = placeChildren(width, false);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        switch (MeasureSpec.getMode(heightMeasureSpec)) {
            case MeasureSpec.EXACTLY:
                break;
            case MeasureSpec.AT_MOST:
                height = Math.min(content, height);
                break;
            default:
                height = content;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        mContentHeight = placeChildren(r - l, true);
        scrollTo(0, Math.min(getScrollY(), maxScroll()));
    }

    private int maxScroll() {
        return Math.max(0, mContentHeight - getHeight());
    }

    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        mTouchListener = listener;
        super.setOnTouchListener(listener);
    }

    /**
     * The grid's touch listener sees every touch first, those on items too, so a listener that
     * consumes a touch keeps it from the items.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mTouchListener != null && isEnabled() && mTouchListener.onTouch(this, ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** A vertical drag past the touch slop is taken from the items, cancelling their tap. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        trackDrag(ev);
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        trackDrag(ev);
        return true;
    }

    private void trackDrag(MotionEvent ev) {
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = y;
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.abs(y - mLastY) > mTouchSlop && maxScroll() > 0) {
                    mDragging = true;
                }
                if (mDragging) {
                    int target = getScrollY() + (int) (mLastY - y);
                    scrollTo(0, Math.max(0, Math.min(target, maxScroll())));
                    mLastY = y;
                }
                break;
            default:
                mDragging = false;
                break;
        }
    }
}
