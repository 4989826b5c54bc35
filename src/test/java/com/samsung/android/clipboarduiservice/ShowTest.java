/*
 * Opens the panel over various clip histories and checks what each grid item shows. The checks
 * cover which view is visible for each clip kind, the lock icon, image sizes, text size and line
 * count by length, and the top picture on HTML and URI items. They also cover the cap of twenty
 * items and the empty and all-locked states. Pictures are real PNG files written to a temporary
 * folder, and native graphics mode lets them decode to their real sizes.
 */
package com.samsung.android.clipboarduiservice;

import static com.samsung.android.clipboarduiservice.FrameworkHost.*;
import static org.junit.Assert.*;

import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.sec.clipboard.data.ClipboardData;
import android.sec.clipboard.data.list.ClipboardDataHtml;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.android.clipboarduiservice.view.ClipboardNormalDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    static File png(File file, int w, int h) throws Exception {
        return writeImage(file, w, h, Bitmap.CompressFormat.PNG);
    }

    /**
     * Fails unless the view is visible, so each check also proves which container the item uses.
     */
    static TextView textOf(ClipboardNormalDialog dialog, int position, int id) {
        TextView view = item(dialog, position).findViewById(id);
        assertEquals(View.VISIBLE, view.getVisibility());
        return view;
    }

    /**
     * Also fails when the image view is hidden; the cast expects the panel to have set a
     * BitmapDrawable.
     */
    static Bitmap imageOf(ClipboardNormalDialog dialog, int position) {
        ImageView view = item(dialog, position).findViewById(R.id.clip_container_image);
        assertEquals(View.VISIBLE, view.getVisibility());
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void showListsEveryKindNewestFirst() throws Exception {
        File photo = png(tmp.newFile("photo.png"), 200, 100);
        File thumbed = png(tmp.newFile("thumbed.png"), 200, 100);
        // A companion file named as the picture plus _thum.jpg, 100 by 200, where the picture
        // itself is 200 by 100.
        png(new File(thumbed.getPath() + "_thum.jpg"), 100, 200);
        // Copied oldest first, so the locked text is position 0 and the two-URI list is position
        // 7.
        FrameworkHost host = new FrameworkHost(
                uriList("file:///sdcard/a.txt", "file:///sdcard/b.txt"),
                uriList("file:///sdcard/Download/report.pdf"),
                new ClipboardData(6, ClipData.newIntent("", new Intent("view", Uri.parse("tel:123")))),
                uri("http://example.com/page"),
                html("bold text", "<b>bold text</b>"),
                image(thumbed),
                image(photo),
                locked(text("first clip")));
        ClipboardNormalDialog dialog = host.show();

        assertTrue(host.ui.isShowing());
        assertEquals(8, grid(dialog).getChildCount());
        assertEquals("first clip", textOf(dialog, 0, R.id.clip_container_text).getText().toString());
        assertEquals(View.VISIBLE, item(dialog, 0).findViewById(R.id.clip_container_lock_image).getVisibility());
        assertEquals(View.GONE, item(dialog, 1).findViewById(R.id.clip_container_lock_image).getVisibility());
        // The plain picture is expected at height 48 and the one with a companion at 120, so the
        // companion changes what is drawn.
        assertEquals(48, imageOf(dialog, 1).getHeight());
        assertEquals(120, imageOf(dialog, 2).getHeight());
        assertEquals("bold text", textOf(dialog, 3, R.id.clip_container_html).getText().toString());
        assertEquals("http://example.com/page", textOf(dialog, 4, R.id.clip_container_html).getText().toString());
        // The intent clip shows its data URI in the plain text view.
        assertEquals("tel:123", textOf(dialog, 5, R.id.clip_container_text).getText().toString());
        // A single-URI list shows the last path segment as its name.
        assertEquals("report.pdf", textOf(dialog, 6, R.id.clip_container_multiple_uri_name).getText().toString());
        assertEquals("1 items", textOf(dialog, 6, R.id.clip_container_multiple_uri_count).getText().toString());
        assertEquals("2 items", textOf(dialog, 7, R.id.clip_container_multiple_uri_count).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.clearButton).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.noItemTextView).getVisibility());

        // Showing again while open must reuse the dialog instead of stacking a second.
        host.show();
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void noClipsShowTheNoItemText() throws Exception {
        ClipboardNormalDialog empty = new FrameworkHost().show();
        assertTrue(empty.isShowing());
        assertEquals(View.VISIBLE, empty.findViewById(R.id.noItemTextView).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.clearButton).getVisibility());
    }

    @Test
    public void onlyLockedClipsHideTheClearButton() throws Exception {
        // Locked clips are still listed, yet with nothing clearable the clear button hides and the
        // no-item text stays hidden.
        ClipboardNormalDialog allLocked = new FrameworkHost(locked(text("a")), locked(text("b"))).show();
        assertEquals(View.GONE, allLocked.findViewById(R.id.clearButton).getVisibility());
        assertEquals(View.GONE, allLocked.findViewById(R.id.noItemTextView).getVisibility());
    }

    @Test
    public void atMostTwentyClipsShow() throws Exception {
        ClipboardData[] many = new ClipboardData[22];
        for (int i = 0; i < many.length; i++) many[i] = text("clip " + i);
        ClipboardNormalDialog full = new FrameworkHost(many).show();
        // 22 copied and 20 shown, with the newest, clip 21, first in the grid.
        assertEquals(20, grid(full).getChildCount());
        assertEquals("clip 21", textOf(full, 0, R.id.clip_container_text).getText().toString());
    }

    @Test
    public void textSizeAndLinesFollowTheTextLength() throws Exception {
        // Listed in display order, and the constructor gets them reversed so that position i holds
        // texts[i]. "hi" expects size 18 and 3 lines, and the 14-character three-line text expects
        // 15 and 4 lines. The four-line text and the 101-character one both expect 12 and 6 lines.
        String[] texts = {"hi", "abcdefghij\nb\nc", "a\nb\nc\nd", "x".repeat(101)};
        float[] sizes = {18, 15, 12, 12};
        int[] lines = {3, 4, 6, 6};
        ClipboardNormalDialog dialog = new FrameworkHost(text(texts[3]), text(texts[2]), text(texts[1]), text(texts[0])).show();
        for (int i = 0; i < texts.length; i++) {
            TextView view = textOf(dialog, i, R.id.clip_container_text);
            assertEquals(texts[i], sizes[i], view.getTextSize(), 0f);
            assertEquals(texts[i], lines[i], view.getMaxLines());
        }
    }

    @Test
    public void htmlAndUriBitmapRules() throws Exception {
        File picture = png(tmp.newFile("picture.png"), 200, 100);
        File document = tmp.newFile("document.txt");
        String img = "<p>pic</p><img src=\"" + Uri.fromFile(picture) + "\">";
        // Display order is the reverse: 0 is the html() clip, 1 the HTML clip whose item carries
        // an empty URI, 2 the picture URI and 3 the text file URI.
        ClipboardNormalDialog dialog = new FrameworkHost(
                uri(Uri.fromFile(document).toString()),
                uri(Uri.fromFile(picture).toString()),
                new ClipboardDataHtml(new ClipData("", new String[] {"text/html"},
                        new ClipData.Item("no path", img, null, Uri.parse("")))),
                html("no uri", img)).show();
        // Index 1 of getCompoundDrawables is the top drawable. Only positions 1 and 2 get one: the
        // html() clip gets none despite its img tag, while the HTML clip carrying an item URI
        // does.
        assertNull(textOf(dialog, 0, R.id.clip_container_html).getCompoundDrawables()[1]);
        assertNotNull(textOf(dialog, 1, R.id.clip_container_html).getCompoundDrawables()[1]);
        assertNotNull(textOf(dialog, 2, R.id.clip_container_html).getCompoundDrawables()[1]);
        assertNull(textOf(dialog, 3, R.id.clip_container_html).getCompoundDrawables()[1]);
    }

    /** A provider whose rows have a display name and no _data column. */
    public static class NoDataColumnProvider extends ContentProvider {
        /**
         * Kept static so the test can check afterwards that the panel closed the cursor it got.
         */
        static MatrixCursor last;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            last = new MatrixCursor(new String[] {"_display_name"});
            last.addRow(new Object[] {"shown name"});
            return last;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void aContentUriWithoutADataColumnShowsItsPathName() throws Exception {
        Robolectric.setupContentProvider(NoDataColumnProvider.class, "docs");
        ClipboardNormalDialog dialog = new FrameworkHost(uriList("content://docs/files/report.pdf")).show();
        // The row holds only a display name, yet the name shown is the last segment of the URI
        // path, and the cursor must be closed after use.
        assertEquals("report.pdf", textOf(dialog, 0, R.id.clip_container_multiple_uri_name).getText().toString());
        assertTrue(NoDataColumnProvider.last.isClosed());
    }
}
