package com.samsung.android.clipboarduiservice.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A BitmapDrawable that ImageLruCache tells when it is cached and dropped. It counts the caches
 * holding it and recycles its bitmap once the last one drops it.
 */
public class RecyclingBitmapDrawable extends BitmapDrawable {
    private int mCacheRefCount = 0;

    public RecyclingBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    public synchronized void setIsCached(boolean isCached) {
        if (isCached) {
            mCacheRefCount++;
        } else if (--mCacheRefCount <= 0) {
            mCacheRefCount = 0;
            Bitmap bitmap = getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }
}
