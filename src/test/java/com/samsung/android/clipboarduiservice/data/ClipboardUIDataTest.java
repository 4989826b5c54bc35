/*
 * Checks that ClipboardUIData, built from a ClipData and an integer type code, fills the fields
 * for that type, derives a color index, decodes its image lazily and parses gallery file names.
 * Every case uses the Robolectric application context, and native graphics mode lets the PNG in
 * the bitmap test really decode.
 */
package com.samsung.android.clipboarduiservice.data;

import static org.junit.Assert.*;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.samsung.android.clipboarduiservice.FrameworkHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClipboardUIDataTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void eachTypeFillsItsFields() throws Exception {
        ClipboardUIData text = new ClipboardUIData(context, ClipData.newPlainText("", "hi"), 2);
        assertEquals("hi", text.getText());
        // The expected color fits the length-plus-first-character rule spelled out for HTML below:
        // 2 + 'h' (104) = 106, and 106 % 3 = 1.
        assertEquals(1, text.getColor());

        Uri page = Uri.parse("file:///sdcard/page.html");
        ClipboardUIData html = new ClipboardUIData(context, new ClipData("", new String[] {"text/html"},
                new ClipData.Item("plain", "<b>x</b>", null, page)), 4);
        assertEquals("plain", html.getText());
        assertEquals("<b>x</b>", html.getHtmlText());
        assertEquals("/sdcard/page.html", html.getPath());
        // Traced: the HTML has 8 characters and '<' is 60, so 68 % 3 = 2.
        assertEquals(("<b>x</b>".length() + '<') % 3, html.getColor());

        ClipboardUIData uri = new ClipboardUIData(context, ClipData.newRawUri("", page), 5);
        assertEquals(page, uri.getUri());
        // The URI string is 24 characters and 'f' is 102, so 126 % 3 = 0.
        assertEquals((page.toString().length() + 'f') % 3, uri.getColor());

        Intent intent = new Intent("view", Uri.parse("tel:1"));
        ClipboardUIData intentData = new ClipboardUIData(context, ClipData.newIntent("", intent), 6);
        assertSame(intent, intentData.getIntentValue());

        // The middle item carries only text; the expected multi-URI list skips it and keeps the
        // other two in their order.
        ClipData list = new ClipData("", new String[] {ClipDescription.MIMETYPE_TEXT_URILIST}, new ClipData.Item(page));
        list.addItem(new ClipData.Item("no uri"));
        list.addItem(new ClipData.Item(Uri.parse("file:///b")));
        ClipboardUIData uriList = new ClipboardUIData(context, list, 7);
        assertEquals(List.of(page, Uri.parse("file:///b")), uriList.getMultiUri());
        // Type 7 expects color 3, outside the 0 to 2 range the modulo rule gives the other types.
        assertEquals(3, uriList.getColor());

        ClipboardUIData image = new ClipboardUIData(context, ClipData.newRawUri("", Uri.parse("file:///p/a.png")), 3);
        assertEquals("/p/a.png", image.getPath());
        assertEquals(0, image.getColor());

        // Type 8 keeps the very ClipData instance it was given, along with the type.
        ClipboardUIData whole = new ClipboardUIData(context, list, 8);
        assertSame(list, whole.getClipData());
        assertEquals(8, whole.getType());

        // An unrecognized type still records both the type and the ClipData.
        ClipboardUIData unknown = new ClipboardUIData(context, list, 42);
        assertEquals(42, unknown.getType());
        assertSame(list, unknown.getClipData());
        // Empty text has no first character and gets color 0.
        assertEquals(0, new ClipboardUIData(context, ClipData.newPlainText("", ""), 2).getColor());
    }

    @Test
    public void bitmapIsDecodedOnDemand() throws Exception {
        // A 200x100 PNG decodes to width 100, the same halving BitmapUtil.decodeFile gives; the
        // second getBitmap returns the same object, so the first decode is kept, and a text clip
        // has no bitmap.
        File png = FrameworkHost.writeImage(tmp.newFile("shot.png"), 200, 100, Bitmap.CompressFormat.PNG);
        ClipboardUIData image = new ClipboardUIData(context, ClipData.newRawUri("", Uri.fromFile(png)), 3);
        Bitmap bitmap = image.getBitmap();
        assertEquals(100, bitmap.getWidth());
        assertEquals(100, image.getBitmapWidth());
        assertSame(bitmap, image.getBitmap());
        assertNull(new ClipboardUIData(context, ClipData.newPlainText("", "t"), 2).getBitmap());
    }

    @Test
    public void galleryNamesAndFileNames() {
        ClipboardUIData data = new ClipboardUIData(context, ClipData.newPlainText("", "t"), 2);
        // The accepted name is seven digits, a letter, an underscore, five digits, ten letters and
        // .jpg; each rejected case changes one part: the separator, a digit in either digit block,
        // or the extension.
        assertTrue(data.isGalleryImage("/DCIM/1234567X_12345abcdefghij.jpg"));
        assertFalse(data.isGalleryImage("/DCIM/1234567X-12345abcdefghij.jpg"));
        assertFalse(data.isGalleryImage("/DCIM/123a567X_12345abcdefghij.jpg"));
        assertFalse(data.isGalleryImage("/DCIM/1234567X_1234aabcdefghij.jpg"));
        assertFalse(data.isGalleryImage("/DCIM/1234567X_12345abcdefghij.jpeg"));
        // The file name is the text after the last slash, even after a doubled slash, and a string
        // without any slash comes back whole.
        assertEquals("b.jpg", data.getFileName("/a/b.jpg"));
        assertEquals("x.jpg", data.getFileName("/sdcard//x.jpg"));
        assertEquals("b.jpg", data.getFileName("b.jpg"));
    }
}
