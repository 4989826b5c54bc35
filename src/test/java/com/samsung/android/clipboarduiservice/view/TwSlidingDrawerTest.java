/*
 * Drives the panel's TwSlidingDrawer with hand-made touch events. A tap in the gap between the
 * title and the clear button must close both the drawer and the dialog, while a move in between or
 * disabled touch must leave them open. A handle id that names no child must be refused at
 * inflation. openPanel shows a one-clip host and measures the gap point from the laid-out title
 * and clear button, and touch sends each event straight to the drawer in its own coordinates.
 */
package com.samsung.android.clipboarduiservice.view;

import static com.samsung.android.clipboarduiservice.FrameworkHost.*;
import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.samsung.android.clipboarduiservice.FrameworkHost;
import com.samsung.android.clipboarduiservice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TwSlidingDrawerTest {
    /**
     * Down time and event time are both now, with metaState 0; the coordinates are in the drawer's
     * own frame, since the event goes straight to its dispatchTouchEvent.
     */
    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private TwSlidingDrawer drawer;
    private float gapX, gapY;

    private ClipboardNormalDialog openPanel() throws Exception {
        ClipboardNormalDialog dialog = new FrameworkHost(text("a")).show();
        drawer = dialog.findViewById(R.id.slidingdrawer);
        View title = dialog.findViewById(R.id.title);
        View clear = dialog.findViewById(R.id.clearButton);
        // The middle of the gap: a title ending at 200 and a clear button starting at 300 give
        // 250.
        gapX = (title.getRight() + clear.getLeft()) / 2f;
        // Half of the title's bottom edge, which is the title's mid-height when the title starts
        // at the top.
        gapY = title.getBottom() / 2f;
        return dialog;
    }

    @Test
    public void tapInTheTitleGapClosesTheDrawer() throws Exception {
        ClipboardNormalDialog dialog = openPanel();
        // The handle laid out below the drawer's top: the tap is checked where it lands.
        dialog.findViewById(R.id.clipBoardText).offsetTopAndBottom(40);
        touch(drawer, MotionEvent.ACTION_DOWN, gapX, gapY + 40);
        touch(drawer, MotionEvent.ACTION_UP, gapX, gapY + 40);
        idleFor(1000);
        assertFalse(drawer.isOpened());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aMoveCancelsTheTap() throws Exception {
        ClipboardNormalDialog dialog = openPanel();
        touch(drawer, MotionEvent.ACTION_DOWN, gapX, gapY);
        // The move goes to y -30, above the drawer's top, and the test expects the following up
        // neither to count as a tap nor to close the drawer.
        touch(drawer, MotionEvent.ACTION_MOVE, gapX, -30);
        touch(drawer, MotionEvent.ACTION_UP, gapX, -30);
        idleFor(1000);
        assertTrue(drawer.isOpened());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void disabledTouchSwallowsTheGesture() throws Exception {
        ClipboardNormalDialog dialog = openPanel();
        // With touch turned off, the same tap that closes the drawer in the first test must leave
        // it open.
        drawer.setTouchEventState(false);
        touch(drawer, MotionEvent.ACTION_DOWN, gapX, gapY);
        touch(drawer, MotionEvent.ACTION_UP, gapX, gapY);
        idleFor(1000);
        assertTrue(drawer.isOpened());
    }

    @Test
    public void aHandleNamingNoChildFailsAtInflation() {
        // Built straight from attributes, so no layout is inflated and the drawer has no children;
        // neither the handle id nor the content id can be found among them.
        TwSlidingDrawer orphan = new TwSlidingDrawer(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet()
                        .addAttribute(android.R.attr.handle, "@id/title")
                        .addAttribute(android.R.attr.content, "@id/clipboard").build());
        // Calling onFinishInflate by hand runs the child lookup that inflation would run, and the
        // test expects the missing handle to throw.
        assertThrows(IllegalArgumentException.class, orphan::onFinishInflate);
    }
}
