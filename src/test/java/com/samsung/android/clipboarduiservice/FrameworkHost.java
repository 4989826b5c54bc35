/*
 * Plays the device's role in Robolectric tests. It registers a clip history as the clipboardEx
 * system service, fills it, creates the starter service, and keeps the binder that service
 * publishes under clipboarduiservice. Tests then call that binder, and show() opens the panel and
 * waits out its background load. Static helpers reach the grid and its items and build each kind
 * of clip.
 */
package com.samsung.android.clipboarduiservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipDescription;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.ServiceManager;
import android.sec.clipboard.ClipboardExManager;
import android.sec.clipboard.IClipboardUIManager;
import android.sec.clipboard.data.ClipboardData;
import android.sec.clipboard.data.list.ClipboardDataHtml;
import android.sec.clipboard.data.list.ClipboardDataUri;
import android.view.View;

import com.samsung.android.clipboarduiservice.view.ClipboardNormalDialog;
import com.samsung.android.clipboarduiservice.view.ClippedStaggeredGridView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/** Does the device framework's part: the clipboard history, the service's start, the UI binder. */
public class FrameworkHost {
    public final Application app = RuntimeEnvironment.getApplication();
    public final ClipboardExManager manager;
    public final ServiceController<ClipboardUIServiceStarter> starter;
    public final IClipboardUIManager ui;

    /** Copies the clips into the history in order, so the last one is clip 0, then starts the service. */
    public FrameworkHost(ClipboardData... clips) {
        this(new ClipboardExManager(RuntimeEnvironment.getApplication()), clips);
    }

    public FrameworkHost(ClipboardExManager manager, ClipboardData... clips) {
        this.manager = manager;
        ((ShadowContextImpl) Shadow.extract(app.getBaseContext())).setSystemService("clipboardEx", manager);
        for (ClipboardData clip : clips) {
            manager.addData(clip);
        }
        starter = Robolectric.buildService(ClipboardUIServiceStarter.class).create();
        // The tests cast ui to ClipboardUIService, so asInterface hands back the published object
        // itself.
        ui = IClipboardUIManager.Stub.asInterface(ServiceManager.getService("clipboarduiservice"));
    }

    /** show() through the binder, then lets the main looper and the panel's loading thread finish. */
    public ClipboardNormalDialog show() throws Exception {
        // Idling the main looper lets the work started by the call finish, so getLatestDialog
        // returns the panel.
        ui.show(0, null);
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardNormalDialog dialog = (ClipboardNormalDialog) ShadowDialog.getLatestDialog();
        awaitSync(dialog);
        return dialog;
    }

    /** Waits until the panel accepts grid touches again: 100 ms after its load ends. */
    public static void awaitSync(ClipboardNormalDialog dialog) throws InterruptedException {
        // Polls the private mScrollEnable flag at most 500 times. Each round sleeps 5 ms of real
        // time so the loading thread can run, then advances the main looper 20 ms so delayed posts
        // fire. That bounds the wait near 2.5 s of real time and 10 s of looper time. If the flag
        // never turns true, the loop just ends and the test goes on.
        for (int i = 0; i < 500 && !(boolean) ReflectionHelpers.getField(dialog, "mScrollEnable"); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // A last idle runs anything posted when the flag turned true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * With 0 it runs only the tasks already due, without moving the clock on.
     */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static ClippedStaggeredGridView grid(ClipboardNormalDialog dialog) {
        return dialog.findViewById(R.id.clipboard);
    }

    public static View item(ClipboardNormalDialog dialog, int position) {
        return grid(dialog).getChildAt(position);
    }

    /** Writes a blank w x h picture to file. */
    public static File writeImage(File file, int w, int h, Bitmap.CompressFormat format) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG ignores the quality of 90; the value matters only for lossy formats.
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(format, 90, out);
        }
        return file;
    }

    public static ClipboardData text(String text) {
        return new ClipboardData(2, ClipData.newPlainText("", text));
    }

    public static ClipboardData image(File file) {
        return new ClipboardData(3, ClipData.newRawUri("", Uri.fromFile(file)));
    }

    public static ClipboardData html(String text, String html) {
        return new ClipboardDataHtml(ClipData.newHtmlText("", text, html));
    }

    public static ClipboardData uri(String uri) {
        return new ClipboardDataUri(ClipData.newRawUri("", Uri.parse(uri)));
    }

    /**
     * Needs at least one URI: the first builds the ClipData with the text/uri-list type, and the
     * rest are added after it.
     */
    public static ClipboardData uriList(String... uris) {
        ClipData clip = new ClipData("", new String[] {ClipDescription.MIMETYPE_TEXT_URILIST},
                new ClipData.Item(Uri.parse(uris[0])));
        for (int i = 1; i < uris.length; i++) {
            clip.addItem(new ClipData.Item(Uri.parse(uris[i])));
        }
        return new ClipboardData(7, clip);
    }

    public static ClipboardData locked(ClipboardData data) {
        // Marks the given clip itself and returns it, so the call can wrap a builder inline.
        data.SetProtectState(true);
        return data;
    }
}
