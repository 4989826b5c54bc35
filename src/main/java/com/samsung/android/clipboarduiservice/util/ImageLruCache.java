/*
 * Keeps one process-wide memory cache of bitmap drawables keyed by string, reached through the
 * static instance. The LruCache is bounded by total bitmap bytes, and RecyclingBitmapDrawable
 * values are told when they enter or leave it. ImageLoader fills it using keys made of path plus
 * width bucket. Readers call getBitmapFromMemCache, and callers drop entries with clearCache or
 * clearLruCache.
 */
package com.samsung.android.clipboarduiservice.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class ImageLruCache {
    /**
     * 100 × 1024 × 1024 = 104,857,600 bytes; a 1080 × 1920 ARGB_8888 bitmap takes 8,294,400, so
     * twelve such entries fit before the least recently used one is evicted.
     */
    private static final int CACHE_SIZE = 100 * 1024 * 1024;

    static ImageLruCache   instance = new ImageLruCache();

    public static ImageLruCache getInstance() {
        return instance;
    }

    LruCache<String, BitmapDrawable> mImageCache = new LruCache<String, BitmapDrawable>(CACHE_SIZE) {
        @Override
        protected int sizeOf(String keyOfBitmap, BitmapDrawable drawable) {
            // The cache size will be measured in bytes rather than number
            // of items.
            Bitmap bitmap = drawable.getBitmap();
            // A drawable without a bitmap counts as zero bytes and never triggers eviction.
            return bitmap != null ? bitmap.getByteCount() : 0;
        }

        @Override
        protected void entryRemoved(boolean evicted, String key, BitmapDrawable oldValue, BitmapDrawable newValue) {
            // Runs on eviction, remove, evictAll and replacement by a put with the same key, so a
            // recycling drawable is marked uncached whichever way it leaves.
            if (oldValue instanceof RecyclingBitmapDrawable) {
                // The removed entry is a recycling drawable, so notify it
                // that it has been removed from the memory cache.
                ((RecyclingBitmapDrawable)oldValue).setIsCached(false);
            }
        }
    };

    private Set<SoftReference<Bitmap>> mReusableBitmaps;

    public void clearLruCache() {

        // Every method works on instance's cache, so an object made with the public constructor
        // still shares the singleton's entries.
        synchronized (instance.mImageCache) {
            instance.mImageCache.evictAll();
        }
    }

    public ImageLruCache() {
        mReusableBitmaps = Collections.synchronizedSet(new HashSet<SoftReference<Bitmap>>());
    }

    public void addBitmapToCache(String data,
                                 BitmapDrawable value) {
        // A null key or value is ignored rather than passed to LruCache.put, which rejects nulls.
        if (data == null || value == null) {
            return;
        }

        // Add to memory cache
        if (value instanceof RecyclingBitmapDrawable) {
            // The added entry is a recycling drawable, so notify it
            // that it has been added into the memory cache
            ((RecyclingBitmapDrawable) value).setIsCached(true);
        }
        instance.mImageCache.put(data, value);
    }

    public BitmapDrawable getBitmapFromMemCache(String data) {
        BitmapDrawable memValue = null;
        if (instance.mImageCache != null) {
            // A hit marks the entry most recently used; a miss returns null.
            memValue = instance.mImageCache.get(data);
        }
        return memValue;
    }

    public Bitmap getBitmapFromReusableSet(BitmapFactory.Options options) {
        return null;
    }

    private static int getBytesPerPixel(Bitmap.Config config) {
        if (config == Bitmap.Config.ARGB_8888) {
            return 4;
        }
        else if (config == Bitmap.Config.RGB_565) {
            return 2;
        }
        else if (config == Bitmap.Config.ARGB_4444) {
            return 2;
        }
        else if (config == Bitmap.Config.ALPHA_8) {
            return 1;
        }
        return 1;
    }

    private static boolean canUseForInBitmap(
            Bitmap candidate, BitmapFactory.Options targetOptions) {

        int width = targetOptions.outWidth / targetOptions.inSampleSize;
        int height = targetOptions.outHeight / targetOptions.inSampleSize;
        int byteCount = width * height * getBytesPerPixel(candidate.getConfig());
        return byteCount <= candidate.getAllocationByteCount();
    }

    public void clearCache() {
        if (instance.mImageCache != null) {
            instance.mImageCache.evictAll();
        }
    }

    public void clearCache(String data) {
        if (instance.mImageCache != null) {
            instance.mImageCache.remove(data);
        }
    }
}
