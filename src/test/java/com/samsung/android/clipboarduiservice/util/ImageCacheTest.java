/*
 * Checks ImageLruCache's handling of RecyclingBitmapDrawable entries, and ImageLoader's background
 * load that caches a clip bitmap, shows it in an ImageView and reports back. The cache field is
 * the shared singleton, so the first test clears it before relying on its contents.
 */
package com.samsung.android.clipboarduiservice.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import com.samsung.android.clipboarduiservice.FrameworkHost;
import com.samsung.android.clipboarduiservice.data.ClipboardUIData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageCacheTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();
    private final ImageLruCache cache = ImageLruCache.getInstance();

    RecyclingBitmapDrawable drawable() {
        return new RecyclingBitmapDrawable(context.getResources(), Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
    }

    @Test
    public void cacheTellsRecyclingDrawablesWhenTheyAreDropped() {
        cache.clearCache();
        // One drawable is stored under two keys: replacing the "one" entry leaves its bitmap
        // alive, and only dropping the "two" key as well recycles it.
        RecyclingBitmapDrawable shared = drawable();
        cache.addBitmapToCache("one", shared);
        cache.addBitmapToCache("two", shared);
        assertSame(shared, cache.getBitmapFromMemCache("one"));

        cache.addBitmapToCache("one", drawable());
        assertFalse(shared.getBitmap().isRecycled());
        cache.clearCache("two");
        assertTrue(shared.getBitmap().isRecycled());
        assertNull(cache.getBitmapFromMemCache("two"));

        // clearLruCache recycles what remains and empties the cache, so the replacement under
        // "one" is gone too.
        RecyclingBitmapDrawable evicted = drawable();
        cache.addBitmapToCache("three", evicted);
        cache.clearLruCache();
        assertTrue(evicted.getBitmap().isRecycled());
        assertNull(cache.getBitmapFromMemCache("one"));
    }

    /**
     * Writes a PNG of the given width and height 20 and wraps its file URI as a type-3 image clip.
     */
    ClipboardUIData clip(String name, int width) throws Exception {
        File png = FrameworkHost.writeImage(tmp.newFile(name), width, 20, Bitmap.CompressFormat.PNG);
        return new ClipboardUIData(context, ClipData.newRawUri("", Uri.fromFile(png)), 3);
    }

    @Test
    public void loaderCachesAndShowsTheClipBitmap() throws Exception {
        ImageLoader loader = new ImageLoader(context);
        List<Object> done = new CopyOnWriteArrayList<>();
        // The listener records the position, the clip and whether it ran on the main thread.
        loader.setImageLoaderListener((position, clip) -> done.add(
                List.of(position, clip, Looper.myLooper() == Looper.getMainLooper())));
        ClipboardUIData small = clip("small.png", 200), big = clip("big.png", 800), tagged = clip("tagged.png", 200);
        ImageView smallView = new ImageView(context), bigView = new ImageView(context), taggedView = new ImageView(context);
        // This view's tag already equals its clip's path, and the test expects it to get neither a
        // callback nor a drawable.
        taggedView.setTag(tagged.getPath());

        loader.queuePhoto(smallView, small, 4);
        loader.queuePhoto(bigView, big, 5);
        loader.queuePhoto(taggedView, tagged, 6);
        // Shutting down and awaiting the executor lets every queued load finish; idling the main
        // looper then runs the UI work they posted.
        loader.executorService.shutdown();
        assertTrue(loader.executorService.awaitTermination(10, TimeUnit.SECONDS));
        ShadowLooper.idleMainLooper();

        assertEquals(2, done.size());
        // Both callbacks ran off the main thread.
        assertTrue(done.contains(List.of(4, small, false)));
        assertTrue(done.contains(List.of(5, big, false)));
        // Cache keys are the path plus a suffix: small for the 200-wide image, big for the
        // 800-wide one.
        assertNotNull(ImageLruCache.getInstance().getBitmapFromMemCache(small.getPath() + "small"));
        assertNotNull(ImageLruCache.getInstance().getBitmapFromMemCache(big.getPath() + "big"));
        // The view shows the very bitmap the clip holds, with a 200 ms animation.
        assertSame(small.getBitmap(), ((BitmapDrawable) smallView.getDrawable()).getBitmap());
        assertEquals(200, shadowOf(smallView).getAnimations().get(0).getDuration());
        assertNull(taggedView.getDrawable());
    }
}
