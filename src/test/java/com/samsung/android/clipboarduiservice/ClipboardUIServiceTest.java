/*
 * Drives the UI service through its binder and checks what the panel does. Tapping pastes into the
 * registered target, the target's type enables or dims clips, and a dismiss by binder or broadcast
 * closes the panel and stops the service. Rotation rebuilds the panel with its state, and the
 * drawer height follows resources, input method settings and the hardware keyboard. Each test
 * builds a fresh FrameworkHost, opens the panel with show(), and runs idleFor(0) after a change so
 * posted work is done before asserting.
 */
package com.samsung.android.clipboarduiservice;

import static com.samsung.android.clipboarduiservice.FrameworkHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.IBinder;
import android.os.Process;
import android.os.UserHandle;
import android.provider.Settings;
import android.sec.clipboard.IClipboardDataPasteEvent;
import android.sec.clipboard.data.ClipboardData;
import android.view.View;

import com.samsung.android.clipboarduiservice.view.ClipboardNormalDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClipboardUIServiceTest {
    /**
     * Records each clip handed to it, in call order, for the tests to compare.
     */
    static class PasteTarget implements IClipboardDataPasteEvent {
        final List<ClipboardData> pasted = new ArrayList<>();

        @Override
        public void onClipboardDataPaste(ClipboardData data) {
            pasted.add(data);
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    @Test
    public void tappingAClipPastesItIntoTheTarget() throws Exception {
        ClipboardData second = text("second");
        FrameworkHost host = new FrameworkHost(text("third"), second, text("first"));
        PasteTarget target = new PasteTarget();
        host.ui.setPasteTargetViewType(1, target);
        ClipboardNormalDialog dialog = host.show();

        // Clips were copied third, second, first, so position 1 is "second". The tap must paste it
        // into the target and also make it the primary clip of the system clipboard.
        item(dialog, 1).performClick();

        assertEquals(List.of(second), target.pasted);
        ClipboardManager clipboard = host.app.getSystemService(ClipboardManager.class);
        assertEquals("second", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void pasteTargetTypeDimsTheClipsItCannotTake() throws Exception {
        // Copied in reverse of display order, so positions 0 to 3 are the text, image, HTML and
        // URI clips.
        FrameworkHost host = new FrameworkHost(uri(""), html("", "<b></b>"), image(new java.io.File("/none.png")),
                text("words"));
        ClipboardNormalDialog dialog = host.show();

        host.ui.setPasteTargetViewType(3, new PasteTarget());
        idleFor(0);
        // Under target type 3 only position 1, the image clip, stays enabled. Enabled items hide
        // the dim overlay while the others show it.
        boolean[] imageOnly = {false, true, false, false};
        for (int i = 0; i < 4; i++) {
            assertEquals("item " + i, imageOnly[i], item(dialog, i).isEnabled());
            assertEquals(imageOnly[i] ? View.GONE : View.VISIBLE,
                    item(dialog, i).findViewById(R.id.clip_container_dim_image).getVisibility());
        }

        host.ui.setPasteTargetViewType(2, new PasteTarget());
        idleFor(0);
        // Under type 2 only the text clip at position 0 is enabled.
        boolean[] textOnly = {true, false, false, false};
        for (int i = 0; i < 4; i++) {
            assertEquals("item " + i, textOnly[i], item(dialog, i).isEnabled());
        }

        // Setting the same type again keeps the existing item views and only swaps in the new
        // paste target.
        View before = item(dialog, 0);
        PasteTarget latest = new PasteTarget();
        host.ui.setPasteTargetViewType(2, latest);
        idleFor(0);
        assertSame(before, item(dialog, 0));
        assertSame(latest, ((ClipboardUIService) host.ui).getClipboardDataPasteEvent());
    }

    /**
     * Shared end state for every close path: the panel is gone, the binder reports not showing,
     * and the starter stopped itself. A dismissClipboardDialog broadcast also went to all users,
     * and no receiver is left registered.
     */
    private void assertClosedAndStopped(FrameworkHost host, ClipboardNormalDialog dialog) throws Exception {
        assertFalse(dialog.isShowing());
        assertFalse(host.ui.isShowing());
        assertTrue(shadowOf(host.starter.get()).isStoppedBySelf());
        assertTrue(shadowOf(host.app).getBroadcastIntentsForUser(UserHandle.ALL).stream()
                .anyMatch(i -> "dismissClipboardDialog".equals(i.getAction())));
        assertTrue(shadowOf(host.app).getRegisteredReceivers().isEmpty());
        // A clip copied after closing must not reach the old grid, which keeps its single item.
        host.manager.addData(text("copied later"));
        idleFor(0);
        assertEquals(1, grid(dialog).getChildCount());
    }

    @Test
    public void binderDismissClosesThePanelAndEndsTheService() throws Exception {
        FrameworkHost host = new FrameworkHost(text("one"));
        ClipboardNormalDialog dialog = host.show();
        host.ui.dismiss(0, true);
        idleFor(0);
        assertClosedAndStopped(host, dialog);

        // Destroying the stopped starter is expected to kill the host process.
        host.starter.destroy();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /**
     * Sends the broadcast on the application context and expects the same end state as a binder
     * dismiss.
     */
    private void assertBroadcastClosesThePanel(Intent intent) throws Exception {
        FrameworkHost host = new FrameworkHost(text("one"));
        ClipboardNormalDialog dialog = host.show();
        host.app.sendBroadcast(intent);
        idleFor(0);
        assertClosedAndStopped(host, dialog);
    }

    @Test
    public void inputMethodDismissClosesThePanel() throws Exception {
        assertBroadcastClosesThePanel(new Intent("DismissClipboardDialogFromIMMService"));
    }

    @Test
    public void userSwitchClosesThePanel() throws Exception {
        assertBroadcastClosesThePanel(new Intent(Intent.ACTION_USER_SWITCHED));
    }

    @Test
    public void rotationRebuildsThePanelAndItsClearConfirm() throws Exception {
        FrameworkHost host = new FrameworkHost(text("one"));
        ClipboardNormalDialog dialog = host.show();
        // Opens the clear confirmation first, so the test can see that the rebuilt panel restores
        // it.
        dialog.findViewById(R.id.clearButton).performClick();
        assertTrue(dialog.isShowClearConfirmDialog());

        RuntimeEnvironment.setQualifiers("+land");
        host.starter.get().onConfigurationChanged(host.app.getResources().getConfiguration());
        idleFor(0);

        // The rebuilt panel is a new dialog, found as the shown ClipboardNormalDialog that is not
        // the old one. The old one must be closed and the service left running.
        ClipboardNormalDialog rebuilt = (ClipboardNormalDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof ClipboardNormalDialog && d != dialog).findFirst().get();
        assertFalse(dialog.isShowing());
        assertTrue(rebuilt.isShowing());
        assertTrue(rebuilt.isShowClearConfirmDialog());
        assertFalse(shadowOf(host.starter.get()).isStoppedBySelf());
    }

    @Test
    public void keyboardChangeAloneIsAbsorbed() throws Exception {
        FrameworkHost host = new FrameworkHost(text("one"));
        ClipboardNormalDialog dialog = host.show();
        Configuration keyboard = new Configuration(host.app.getResources().getConfiguration());
        // Flipping hardKeyboardHidden between 1 and 2 gives a configuration that differs only in
        // keyboard state, and the same dialog must remain showing.
        keyboard.hardKeyboardHidden = keyboard.hardKeyboardHidden == 1 ? 2 : 1;
        host.starter.get().onConfigurationChanged(keyboard);
        idleFor(0);
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(dialog.isShowing());
    }

    /**
     * Opens the panel and returns the sliding drawer's layout height.
     */
    private static int drawerHeight(FrameworkHost host) throws Exception {
        ClipboardNormalDialog dialog = host.show();
        return dialog.findViewById(R.id.slidingdrawer).getLayoutParams().height;
    }

    @Test
    public void drawerHeightDefaultsToHeaderPlusContent() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // With no stored input method height and no hardware keyboard, the drawer is the header
        // height plus the content height.
        assertEquals(res.getDimensionPixelSize(R.dimen.clipboard_panel_height)
                + res.getDimensionPixelSize(R.dimen.clipboard_content_panel_height), drawerHeight(new FrameworkHost()));
    }

    @Test
    public void drawerHeightFollowsTheInputMethodsStoredHeightPerOrientation() throws Exception {
        FrameworkHost host = new FrameworkHost();
        // Stored per user: 280 applies in portrait, and after the switch to landscape the rebuilt
        // panel takes 260.
        Settings.System.putIntForUser(host.app.getContentResolver(), "com.sec.android.inputmethod.height", 280,
                UserHandle.myUserId());
        Settings.System.putIntForUser(host.app.getContentResolver(), "com.sec.android.inputmethod.height_landscape",
                260, UserHandle.myUserId());
        assertEquals(280, drawerHeight(host));

        RuntimeEnvironment.setQualifiers("+land");
        host.starter.get().onConfigurationChanged(host.app.getResources().getConfiguration());
        idleFor(0);
        assertEquals(260, ShadowDialog.getLatestDialog().findViewById(R.id.slidingdrawer).getLayoutParams().height);
    }

    @Test
    public void drawerHeightIsFixedWithAHardwareKeyboard() throws Exception {
        FrameworkHost host = new FrameworkHost();
        Resources res = host.app.getResources();
        Configuration keyboard = new Configuration(res.getConfiguration());
        // With a hardware keyboard present, the drawer takes the fixed keypad height from
        // resources.
        keyboard.hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_NO;
        res.updateConfiguration(keyboard, res.getDisplayMetrics());
        assertEquals(res.getDimensionPixelSize(R.dimen.clipboard_total_height_mobile_keypad), drawerHeight(host));
    }
}
