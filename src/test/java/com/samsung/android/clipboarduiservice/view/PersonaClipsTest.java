/*
 * Checks that a clipboard panel running in a container user broadcasts the files of the shared
 * clips it deletes or clears, and that it broadcasts nothing when neither the container nor the
 * survey feature is on. Each test starts from two index files written in @Before, one root line
 * and two shared lines, and the @After deletes them through the written list. A test builds a
 * FrameworkHost with three text clips and acts through the panel's context menu or its clear
 * button. It then reads Robolectric's recorded broadcasts through sent. The container is switched
 * on by the system property ro.build.knox.container, which the PersonaManager stub reports as the
 * container version.
 */
package com.samsung.android.clipboarduiservice.view;

import static com.samsung.android.clipboarduiservice.FrameworkHost.*;
import static com.samsung.android.clipboarduiservice.view.PanelActionsTest.contextMenu;
import static com.samsung.android.clipboarduiservice.view.PanelActionsTest.pick;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.samsung.android.clipboarduiservice.ClipboardUIService;
import com.samsung.android.clipboarduiservice.FrameworkHost;
import com.samsung.android.clipboarduiservice.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** Clips of a container user: the root clips.info lists 1 clip, the shared list 2. */
@RunWith(RobolectricTestRunner.class)
public class PersonaClipsTest {
    /**
     * The index lines written below name clip files under these two folders, but those clip files
     * are never created; only the index files are.
     */
    static final File ROOT = new File("/data/clipboard"), SHARED = new File(ROOT, "shared");
    /**
     * Files and folders created by write, the latest first, for removeClipIndexes to delete in
     * that order.
     */
    private final List<File> written = new ArrayList<>();

    private void write(File file, String... lines) throws Exception {
        // Walks up from the file's folder while folders are missing and puts each one at the
        // front. For shared_clips.info, only the shared folder is recorded, because
        // /data/clipboard already exists from the first write.
        for (File dir = file.getParentFile(); !dir.exists(); dir = dir.getParentFile()) written.add(0, dir);
        Files.createDirectories(file.getParentFile().toPath());
        // Writes each string as its own line; the FileManager stub reads them back one path per
        // line and skips empty lines.
        Files.write(file.toPath(), List.of(lines));
        written.add(0, file);
    }

    @Before
    public void writeClipIndexes() throws Exception {
        // The root index names one clip and the shared index names two, in this order. The tests
        // below expect shared deletes and clears to report these exact paths.
        write(new File(ROOT, "clips.info"), "/data/clipboard/root_clip");
        write(new File(SHARED, "shared_clips.info"), "/data/clipboard/shared/clip_a", "/data/clipboard/shared/clip_b");
    }

    @After
    public void removeClipIndexes() {
        // File.delete reports a failure by returning false rather than by throwing, so one failed
        // delete does not stop the rest.
        written.forEach(File::delete);
    }

    /**
     * Filters the broadcasts that Robolectric recorded for the application by action and keeps
     * their sending order; SurveyLoggingTest reuses it.
     */
    static List<Intent> sent(String action) {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> action.equals(i.getAction())).collect(Collectors.toList());
    }

    /**
     * Presses the clear button, then confirms on the latest dialog, which must be the confirmation
     * that this press opened, before idling the host.
     */
    static void clearAll(ClipboardNormalDialog dialog) {
        dialog.findViewById(R.id.clearButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(0);
    }

    @Test
    public void deletingASharedClipBroadcastsItsFile() throws Exception {
        ShadowSystemProperties.override("ro.build.knox.container", "2.0");
        ClipboardNormalDialog dialog = new FrameworkHost(text("shared 1"), text("shared 0"), text("root 0")).show();
        contextMenu(dialog, 0);
        assertTrue(dialog.mShowingMenu.getItem(1).isEnabled());
        // The test expects panel position 2, past the root index's single entry, to stand for the
        // second shared line, clip_b. It also expects the broadcast to carry the current user id
        // 0.
        pick(contextMenu(dialog, 2), "Delete");
        assertFalse(dialog.mShowingMenu.getItem(1).isEnabled());

        Intent removed = sent("com.samsung.knox.clipboard.clipremoved").get(0);
        assertEquals(0, removed.getIntExtra("currentUserId", -1));
        assertEquals("/data/clipboard/shared/clip_b", removed.getStringExtra("RemovedClipFilePath"));
    }

    @Test
    public void clearingAllBroadcastsTheUnlockedSharedFiles() throws Exception {
        ShadowSystemProperties.override("ro.build.knox.container", "2.0");
        ClipboardNormalDialog dialog = new FrameworkHost(locked(text("shared 1")), text("shared 0"), text("root 0")).show();
        clearAll(dialog);
        Intent cleared = sent("com.samsung.knox.clipboard.clipscleared").get(0);
        assertEquals(0, cleared.getIntExtra("currentUserId", -1));
        // Only the first clip is locked, and the expected list holds clip_a alone. The locked
        // clip's file stays out, and so does the root clip's path.
        assertEquals(List.of("/data/clipboard/shared/clip_a"), cleared.getStringArrayListExtra("ClearedClipsArray"));
    }

    @Test
    public void withoutContainerOrSurveyNothingIsBroadcast() throws Exception {
        // No container property is set, and in this sandbox the survey property is unset too, so
        // the FloatingFeature stub reads it as false.
        FrameworkHost host = new FrameworkHost(locked(text("shared 1")), text("shared 0"), text("root 0"));
        ClipboardNormalDialog dialog = host.show();
        pick(contextMenu(dialog, 1), "Delete");
        assertTrue(dialog.mShowingMenu.getItem(1).isEnabled());
        clearAll(dialog);
        ((ClipboardUIService) host.ui).insertLog("app", "FEATURE", null, 0);

        // Three clips, less one delete and one clear-all, leave 1, because the locked clip
        // survives the clear.
        assertEquals(1, host.manager.getDataListSize());
        assertTrue(sent("com.samsung.knox.clipboard.clipremoved").isEmpty());
        assertTrue(sent("com.samsung.knox.clipboard.clipscleared").isEmpty());
        assertTrue(sent(SurveyLoggingTest.SURVEY).isEmpty());
    }
}
