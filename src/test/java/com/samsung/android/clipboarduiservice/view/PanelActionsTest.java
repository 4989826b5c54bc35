/*
 * Drives ClipboardNormalDialog through FrameworkHost, whose ClipboardExManager holds the clips,
 * and checks the panel's delete, lock, clear-all, close-on-system-event and background-loading
 * behaviour. Most tests show the panel, act through Robolectric's latest dialog or popup, and
 * advance time with idleFor. They then compare the manager's list, read through its private mClips
 * field, with the texts in the grid. The host lists clips in the reverse of the order they are
 * passed, so text(c), text(b), text(a) appear as a, b, c.
 */
package com.samsung.android.clipboarduiservice.view;

import static com.samsung.android.clipboarduiservice.FrameworkHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.sec.clipboard.ClipboardExManager;
import android.sec.clipboard.data.ClipboardData;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.samsung.android.clipboarduiservice.FrameworkHost;
import com.samsung.android.clipboarduiservice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class PanelActionsTest {
    /** Long-presses an item and returns the context menu's entries, as Robolectric shows it. */
    static AlertDialog contextMenu(ClipboardNormalDialog dialog, int position) {
        item(dialog, position).performLongClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static List<String> entries(AlertDialog menu) {
        List<String> titles = new ArrayList<>();
        ListAdapter adapter = menu.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) titles.add(adapter.getItem(i).toString());
        return titles;
    }

    /**
     * Clicks the entry with that title, then idles 300 ms so work the click schedules on the main
     * looper has time to run.
     */
    static void pick(AlertDialog menu, String title) {
        int index = entries(menu).indexOf(title);
        menu.getListView().performItemClick(null, index, menu.getListView().getAdapter().getItemId(index));
        idleFor(300);
    }

    /**
     * Reads the text view of every child the grid holds, in child order.
     */
    static List<String> texts(ClipboardNormalDialog dialog) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < grid(dialog).getChildCount(); i++) {
            texts.add(((TextView) item(dialog, i).findViewById(R.id.clip_container_text)).getText().toString());
        }
        return texts;
    }

    /**
     * Reads the first item's text of each clip straight from the manager's private mClips list, up
     * to its reported size.
     */
    static List<String> clips(ClipboardExManager manager) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < manager.getDataListSize(); i++) {
            texts.add(ReflectionHelpers.<List<ClipboardData>>getField(manager, "mClips").get(i)
                    .getClipData().getItemAt(0).getText().toString());
        }
        return texts;
    }

    @Test
    public void deleteFromTheContextMenu() throws Exception {
        FrameworkHost host = new FrameworkHost(text("c"), text("b"), text("a"));
        ClipboardNormalDialog dialog = host.show();
        AlertDialog menu = contextMenu(dialog, 1);
        // An unlocked item offers Delete then Lock; deleting position 1 removes b from both the
        // manager and the grid.
        assertEquals(List.of("Delete", "Lock"), entries(menu));
        pick(menu, "Delete");
        assertEquals(List.of("a", "c"), clips(host.manager));
        assertEquals(List.of("a", "c"), texts(dialog));

        // Deleting down to one clip keeps the panel open; deleting the last one closes it.
        pick(contextMenu(dialog, 0), "Delete");
        assertTrue(dialog.isShowing());
        pick(contextMenu(dialog, 0), "Delete");
        assertFalse(dialog.isShowing());
    }

    @Test
    public void dismissDuringADeleteRemovesOnlyThatClip() throws Exception {
        FrameworkHost host = new FrameworkHost(text("c"), text("b"), text("a"));
        ClipboardNormalDialog dialog = host.show();
        // Index 0 is Delete; the panel is dismissed twice before the 300 ms idle, and still
        // exactly that one clip goes.
        contextMenu(dialog, 1).getListView().performItemClick(null, 0, 0);
        dialog.dismiss();
        dialog.dismiss();
        idleFor(300);
        assertEquals(List.of("a", "c"), clips(host.manager));
    }

    @Test
    public void showingAgainResyncsAndStopsCleanly() throws Exception {
        // The middle clip has type 2 and null ClipData. Showing the already-shown panel again
        // starts a resync; awaitSync waits for it before each dismiss, and the last dismiss leaves
        // the panel closed.
        FrameworkHost host = new FrameworkHost(text("b"), new ClipboardData(2, null), text("a"));
        ClipboardNormalDialog dialog = host.show();
        dialog.show();
        awaitSync(dialog);
        dialog.dismiss();
        dialog.show();
        awaitSync(dialog);
        dialog.dismiss();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void deleteFromThePopup() throws Exception {
        FrameworkHost host = new FrameworkHost(text("c"), text("b"), text("a"));
        ClipboardNormalDialog dialog = host.show();
        dialog.showDeletePopup(item(dialog, 1));
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Runs the popup's first menu item through its click listener, as a tap would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(0));
        idleFor(300);
        assertEquals(List.of("a", "c"), clips(host.manager));
    }

    @Test
    public void lockAndUnlock() throws Exception {
        FrameworkHost host = new FrameworkHost(text("b"), text("a"));
        ClipboardNormalDialog dialog = host.show();
        // Built from b then a, position 1 is b; locking sets its protect flag and shows the lock
        // icon.
        pick(contextMenu(dialog, 1), "Lock");
        assertTrue(host.manager.getDataListSize() == 2
                && ReflectionHelpers.<List<ClipboardData>>getField(host.manager, "mClips").get(1).GetProtectState());
        assertEquals(View.VISIBLE, item(dialog, 1).findViewById(R.id.clip_container_lock_image).getVisibility());

        // A locked item's menu offers only Unlock, which clears the flag and hides the icon.
        AlertDialog lockMenu = contextMenu(dialog, 1);
        assertEquals(List.of("Unlock"), entries(lockMenu));
        pick(lockMenu, "Unlock");
        assertFalse(ReflectionHelpers.<List<ClipboardData>>getField(host.manager, "mClips").get(1).GetProtectState());
        assertEquals(View.GONE, item(dialog, 1).findViewById(R.id.clip_container_lock_image).getVisibility());
    }

    @Test
    public void lockingPastTenIsRefused() throws Exception {
        ClipboardData[] twelve = new ClipboardData[12];
        // Ten locked clips and two open ones; given the reversed order, position 10 is open 1, and
        // locking it is refused with a toast.
        for (int i = 0; i < 12; i++) twelve[i] = i < 2 ? text("open " + i) : locked(text("locked " + i));
        FrameworkHost host = new FrameworkHost(twelve);
        ClipboardNormalDialog dialog = host.show();
        pick(contextMenu(dialog, 10), "Lock");
        assertEquals("You can lock up to 10 items.", ShadowToast.getTextOfLatestToast());
        assertFalse(ReflectionHelpers.<List<ClipboardData>>getField(host.manager, "mClips").get(10).GetProtectState());
    }

    @Test
    public void clearAllKeepsLockedClips() throws Exception {
        FrameworkHost host = new FrameworkHost(locked(text("kept")), text("b"), text("a"));
        ClipboardNormalDialog dialog = host.show();
        // Clear-all asks for confirmation; the positive button removes every unlocked clip, keeps
        // the locked one, says so in a toast and leaves the panel open on that one clip.
        dialog.findViewById(R.id.clearButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(1000);
        assertEquals(List.of("kept"), clips(host.manager));
        assertEquals("Clipboard cleared. Locked items kept.", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals(List.of("kept"), texts(dialog));
    }

    @Test
    public void clearAllClosesAnEmptiedPanelASecondLater() throws Exception {
        FrameworkHost host = new FrameworkHost(text("b"), text("a"));
        ClipboardNormalDialog dialog = host.show();
        dialog.findViewById(R.id.clearButton).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button only closes the confirmation: the panel stays and both clips remain.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleFor(0);
        assertFalse(confirm.isShowing());
        assertTrue(dialog.isShowing());
        assertEquals(2, host.manager.getDataListSize());

        dialog.findViewById(R.id.clearButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After a full clear the list is empty at 900 ms but the panel is still up; 200 ms later
        // it has closed.
        idleFor(900);
        assertEquals(0, host.manager.getDataListSize());
        assertTrue(dialog.isShowing());
        idleFor(200);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void closingTheDrawerClosesThePanel() throws Exception {
        ClipboardNormalDialog dialog = new FrameworkHost(text("a")).show();
        TwSlidingDrawer drawer = dialog.findViewById(R.id.slidingdrawer);
        // Closing the drawer by animation dismisses the panel once the animation has run.
        drawer.animateClose();
        idleFor(1000);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void systemEventsCloseThePanel() throws Exception {
        FrameworkHost host = new FrameworkHost(text("a"));
        // Each of these broadcasts closes a freshly shown panel: the three close-system-dialogs
        // reasons, a user switch and the three named actions.
        Intent[] closing = {
                new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"),
                new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"),
                new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "assist"),
                new Intent(Intent.ACTION_USER_SWITCHED),
                new Intent("DismissClipboardDialogFromPhoneStatusBar"),
                new Intent("com.android.internal.policy.impl.sec.UserActivityByShortcut"),
                new Intent("com.samsung.intent.action.EMERGENCY_STATE_CHANGED")};
        for (Intent intent : closing) {
            ClipboardNormalDialog dialog = host.show();
            host.app.sendBroadcast(intent);
            idleFor(0);
            assertFalse(intent.toString(), dialog.isShowing());
        }

        ClipboardNormalDialog dialog = host.show();
        // The lock reason does not close the panel, but a ringing call state does.
        host.app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "lock"));
        idleFor(0);
        assertTrue(dialog.isShowing());
        shadowOf(host.app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        idleFor(0);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void systemEventsCloseOnlyTheConfirmAndPopup() throws Exception {
        ClipboardNormalDialog dialog = new FrameworkHost(text("a")).show();
        // With reason globalactions, each action closes the clear confirmation and the delete
        // popup while the panel itself stays.
        for (String action : new String[] {Intent.ACTION_CLOSE_SYSTEM_DIALOGS,
                "com.sec.android.intent.action.AIR_BUTTON", "com.samsung.action.HOME_TRIPLE_CLICK"}) {
            dialog.findViewById(R.id.clearButton).performClick();
            AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
            dialog.showDeletePopup(item(dialog, 0));
            PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
            dialog.getContext().sendBroadcast(new Intent(action).putExtra("reason", "globalactions"));
            idleFor(0);
            assertFalse(action, confirm.isShowing());
            assertFalse(action, shadowOf(popup).isShowing());
            assertTrue(action, dialog.isShowing());
        }
    }

    @Test
    public void userPresentAsksTheManagerToShowThePanel() throws Exception {
        AtomicInteger shows = new AtomicInteger();
        // The manager's showDialog only counts calls; one user-present broadcast must trigger
        // exactly one.
        ClipboardExManager manager = new ClipboardExManager(RuntimeEnvironment.getApplication()) {
            @Override
            public void showDialog() {
                shows.incrementAndGet();
            }
        };
        ClipboardNormalDialog dialog = new FrameworkHost(manager, text("a")).show();
        dialog.getContext().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        idleFor(0);
        assertEquals(1, shows.get());
    }

    /**
     * Sends down and up 10 ms apart, 5 px inside the target's top-left corner, then runs what the
     * main looper has due.
     */
    static void tap(View grid, View target) {
        long now = SystemClock.uptimeMillis();
        float x = target.getLeft() + 5, y = target.getTop() + 5;
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        idleFor(0);
    }

    @Test
    public void loadingLocksThePanelAndQueuesAnotherSync() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        List<Thread> loaders = new CopyOnWriteArrayList<>();
        // The slow clip blocks getClipData on any non-main thread until release opens and records
        // each such thread, so the test can hold a background load midway.
        ClipboardData slow = new ClipboardData(2, ClipData.newPlainText("", "slow")) {
            @Override
            public ClipData getClipData() {
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    loaders.add(Thread.currentThread());
                    try {
                        release.await();
                    } catch (InterruptedException e) {
                        throw new AssertionError(e);
                    }
                }
                return super.getClipData();
            }
        };
        FrameworkHost host = new FrameworkHost(text("b"), slow);
        ClipboardManager clipboard = host.app.getSystemService(ClipboardManager.class);
        // Opens the panel through the host's UI entry point, then polls up to 400 times at 5 ms
        // until mSyncIsOnGoing turns on.
        host.ui.show(0, null);
        idleFor(0);
        ClipboardNormalDialog dialog = (ClipboardNormalDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < 400 && !dialog.mSyncIsOnGoing; i++) {
            Thread.sleep(5);
            idleFor(0);
        }
        TwSlidingDrawer drawer = dialog.findViewById(R.id.slidingdrawer);
        // While loading, the clear button and panel arrow are disabled and the drawer is locked.
        assertFalse(dialog.findViewById(R.id.clearButton).isEnabled());
        assertFalse(dialog.findViewById(R.id.panel_arrow).isEnabled());
        assertTrue(ReflectionHelpers.<Boolean>getField(drawer, "mLocked"));

        // Showing again during the load queues a second sync; releasing the latch lets the first
        // finish, and the loop waits until a second loader thread appears.
        dialog.show();
        release.countDown();
        for (int i = 0; i < 400 && loaders.size() < 2; i++) {
            loaders.get(0).join();
            Thread.sleep(5);
            idleFor(0);
        }
        loaders.get(1).join();
        idleFor(0);
        // Exactly two loads ran; once both end, the flag is off and the controls and drawer are
        // free again.
        assertEquals(2, loaders.size());
        assertFalse(dialog.mSyncIsOnGoing);
        assertTrue(dialog.findViewById(R.id.clearButton).isEnabled());
        assertFalse(ReflectionHelpers.<Boolean>getField(drawer, "mLocked"));

        // Built from b then slow, position 1 holds b. A tap right after loading leaves the system
        // clipboard empty; after 100 ms more, a tap sets b as its primary clip.
        tap(grid(dialog), item(dialog, 1));
        assertFalse(clipboard.hasPrimaryClip());
        idleFor(100);
        tap(grid(dialog), item(dialog, 1));
        assertEquals("b", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
