/*
 * Lays out ClippedStaggeredGridView over an adapter of fixed-height items and checks column
 * placement, hit testing, drag scrolling and the reset after a data change. Heights keeps its
 * array mutable so the last step can swap the data and notify the grid.
 */
package com.samsung.android.clipboarduiservice.view;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClippedStaggeredGridViewTest {
    /** Items of the given heights; a negative height gives no view. */
    static class Heights extends BaseAdapter {
        int[] heights;

        Heights(int... heights) {
            this.heights = heights;
        }

        public int getCount() {
            return heights.length;
        }

        public Object getItem(int position) {
            return heights[position];
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // No view for a negative height; the grid skips that item, so six heights yield five
            // children.
            if (heights[position] < 0) return null;
            View view = new View(parent.getContext());
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heights[position]));
            return view;
        }
    }

    static void layout(View grid, int width, int height) {
        grid.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, width, height);
    }

    static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, y, 0));
    }

    @Test
    public void itemsGoToTheShortestColumnAndScroll() {
        ClippedStaggeredGridView grid = new ClippedStaggeredGridView(RuntimeEnvironment.getApplication(), null);
        // Three columns with margin 4 in 308 px give column width 100 at x 0, 104 and 208. Each
        // item goes under the shortest column: item 3 (20) under column 1 ending at 30 spans 34 to
        // 54; item 4 (60) under column 2 ending at 40 spans 44 to 104, past the 80 px height.
        grid.setColumnCount(3);
        grid.setItemMargin(4);
        Heights adapter = new Heights(50, 30, 40, 20, 60, -1);
        grid.setAdapter(adapter);
        layout(grid, 308, 80);

        assertEquals(5, grid.getChildCount());
        int[][] frames = {{0, 0, 100, 50}, {104, 0, 204, 30}, {208, 0, 308, 40}, {104, 34, 204, 54}, {208, 44, 308, 104}};
        for (int i = 0; i < frames.length; i++) {
            View child = grid.getChildAt(i);
            assertEquals("item " + i, frames[i][0], child.getLeft());
            assertEquals("item " + i, frames[i][1], child.getTop());
            assertEquals("item " + i, frames[i][2], child.getRight());
            assertEquals("item " + i, frames[i][3], child.getBottom());
        }
        // (104, 34) is item 3's top-left corner; (50, 70) lies in column 0 below item 0 and hits
        // no item.
        assertEquals(3, grid.pointToPosition(104, 34));
        assertEquals(-1, grid.pointToPosition(50, 70));
        assertEquals(0, grid.getFirstPosition());

        // A 50 px upward drag ends at scroll 24, which equals the lowest bottom, 104, minus the 80
        // px height.
        touch(grid, MotionEvent.ACTION_DOWN, 70);
        touch(grid, MotionEvent.ACTION_MOVE, 60);
        touch(grid, MotionEvent.ACTION_MOVE, 20);
        touch(grid, MotionEvent.ACTION_UP, 20);
        assertEquals(24, grid.getScrollY());

        // Replacing the data with two items and laying out again rebuilds the children and returns
        // the scroll to 0.
        adapter.heights = new int[] {10, 10};
        adapter.notifyDataSetChanged();
        layout(grid, 308, 80);
        assertEquals(2, grid.getChildCount());
        assertEquals(0, grid.getScrollY());
    }
}
