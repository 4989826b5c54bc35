/*
 * Checks BitmapUtil's decoders, scaling and rotation on real PNG and JPEG files that
 * FrameworkHost.writeImage writes into a temporary folder. Helpers write a named image, build a
 * blank ARGB_8888 bitmap, and compare width and height as one WxH string so a failure shows both
 * sides.
 */
package com.samsung.android.clipboarduiservice.util;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import com.samsung.android.clipboarduiservice.FrameworkHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapUtilTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    File image(String name, int w, int h, Bitmap.CompressFormat format) throws Exception {
        return FrameworkHost.writeImage(tmp.newFile(name), w, h, format);
    }

    static void assertSize(int w, int h, Bitmap bitmap) {
        assertEquals(w + "x" + h, bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    static Bitmap bitmap(int w, int h) {
        return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void decoders() throws Exception {
        File png = image("a.png", 200, 100, Bitmap.CompressFormat.PNG);
        // The plain File decoder halves 200x100 to 100x50 and uses RGB_565; the path overload
        // halves too, while decodeOriginalFile keeps the full size.
        Bitmap half = BitmapUtil.decodeFile(png);
        assertSize(100, 50, half);
        assertEquals(Bitmap.Config.RGB_565, half.getConfig());
        assertSize(100, 50, BitmapUtil.decodeFile(png.getPath(), new BitmapFactory.Options()));
        assertSize(200, 100, BitmapUtil.decodeOriginalFile(png));
        // A missing file gives null rather than an exception, for both File overloads.
        assertNull(BitmapUtil.decodeFile(new File(tmp.getRoot(), "missing.png")));
        assertNull(BitmapUtil.decodeFile(new File(tmp.getRoot(), "missing.png"), 300));
        // Counts this process's open file descriptors in /proc/self/fd before and after two
        // decodes; an equal count shows the decoders close what they open.
        int open = new File("/proc/self/fd").list().length;
        BitmapUtil.decodeFile(png);
        BitmapUtil.decodeOriginalFile(png);
        assertEquals(open, new File("/proc/self/fd").list().length);

        // Width 300 for a 1200x600 image keeps the 2:1 shape, giving 300x150.
        assertSize(300, 150, BitmapUtil.decodeFile(image("wide.png", 1200, 600, Bitmap.CompressFormat.PNG), 300));
        // With a 200x200 bound, an 800x600 image scales by 200/800 to 200x150 and keeps ARGB_8888.
        Bitmap sampled = BitmapUtil.decodeFile(image("big.png", 800, 600, Bitmap.CompressFormat.PNG), 200, 200);
        assertSize(200, 150, sampled);
        assertEquals(Bitmap.Config.ARGB_8888, sampled.getConfig());
    }

    @Test
    public void scaleRules() {
        // 400x200 with height 150 scales to 300x150; with height 50 the result is 200x100, so the
        // width of 200 takes over.
        assertSize(300, 150, BitmapUtil.getHeightScaleBitmap(bitmap(400, 200), 200, 150));
        assertSize(200, 100, BitmapUtil.getHeightScaleBitmap(bitmap(400, 200), 200, 50));

        // An 800x400 bitmap comes out 400x200 whether the second limit is 100 or 200, and a bitmap
        // already under 400 wide is returned as the same object.
        assertSize(400, 200, BitmapUtil.getScaleBitmap(bitmap(800, 400), 400, 100));
        assertSize(400, 200, BitmapUtil.getScaleBitmap(bitmap(800, 400), 400, 200));
        Bitmap small = bitmap(100, 50);
        assertSame(small, BitmapUtil.getScaleBitmap(small, 400, 100));

        // With width 100 and heights 60 and 120: 200x100 halves to 100x50 even though 50 is below
        // 60, 100x400 is cut to height 120, and an exact 100x60 is returned unchanged.
        assertSize(100, 50, BitmapUtil.getScaleBitmap(bitmap(200, 100), 100, 60, 120));
        assertSize(100, 120, BitmapUtil.getScaleBitmap(bitmap(100, 400), 100, 60, 120));
        Bitmap exact = bitmap(100, 60);
        assertSame(exact, BitmapUtil.getScaleBitmap(exact, 100, 60, 120));
    }

    @Test
    public void rotations() throws Exception {
        // The one-argument rotation turns by 90, swapping 100x50 to 50x100; 180 keeps the size and
        // 0 returns the same bitmap.
        assertSize(50, 100, BitmapUtil.getRotateBitmap(bitmap(100, 50)));
        assertSize(100, 50, BitmapUtil.getRotateBitmap(bitmap(100, 50), 180));
        Bitmap same = bitmap(100, 50);
        assertSame(same, BitmapUtil.getRotateBitmap(same, 0));

        // Writes a 90-degree EXIF orientation into a JPEG, so the path overload has to read it to
        // swap the sides.
        File jpg = image("r.jpg", 100, 50, Bitmap.CompressFormat.JPEG);
        ExifInterface exif = new ExifInterface(jpg.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        assertSize(50, 100, BitmapUtil.getRotateBitmap(bitmap(100, 50), jpg.getPath()));

        // getDegree maps the three rotation tags to degrees; any other tag, such as a horizontal
        // flip, gives 0.
        assertEquals(90, BitmapUtil.getDegree(ExifInterface.ORIENTATION_ROTATE_90));
        assertEquals(180, BitmapUtil.getDegree(ExifInterface.ORIENTATION_ROTATE_180));
        assertEquals(270, BitmapUtil.getDegree(ExifInterface.ORIENTATION_ROTATE_270));
        assertEquals(0, BitmapUtil.getDegree(ExifInterface.ORIENTATION_FLIP_HORIZONTAL));
    }
}
