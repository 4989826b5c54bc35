/*
 * Loads clipboard item images on worker threads and shows them in list image views. queuePhoto
 * wraps a view, clip and list position in an ImageHolder and submits a PhotosLoader to the pool.
 * The worker has the clip build its own bitmap, caches the drawable in the shared ImageLruCache
 * and reports to the listener. It then posts a BitmapDisplayer to the handler, which sets the
 * drawable and plays the show animation. The worker and the displayer both stop early when the
 * view's tag equals the clip's path.
 */
package com.samsung.android.clipboarduiservice.util;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.samsung.android.clipboarduiservice.R;
import com.samsung.android.clipboarduiservice.data.ClipboardUIData;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
    Context mContext;

    ExecutorService   executorService;

    ContentResolver mCr;

    /**
     * new Handler() binds to the looper of the thread running this constructor, so the loader must
     * be created on the main thread for BitmapDisplayer to touch views there.
     */
    Handler handler=new Handler();//handler to display images in UI thread

    private final int MAX_IMAGE_THREAD_POOL_VALUE = 2;

    public interface OnImageLoaderListener {
        public void OnCompleted(int position, ClipboardUIData clip);
    }

    OnImageLoaderListener mListener = null;

    public ImageLoader(Context context){
        mContext = context;

        mCr = mContext.getContentResolver();

        // With a fixed pool of two, at most two clips build bitmaps at once; further queuePhoto
        // calls wait in the pool's queue.
        executorService = Executors.newFixedThreadPool(MAX_IMAGE_THREAD_POOL_VALUE);
    }

    public void queuePhoto(ImageView image, ClipboardUIData clipData, int position) {

        ImageHolder p = new ImageHolder(image, clipData, position);
        executorService.submit(new PhotosLoader(p));
    }

    public void resetThreadPool() {
        if(!executorService.isShutdown()) {
            // shutdownNow interrupts running loaders and discards queued ones, so their images are
            // never displayed; the fresh pool then takes later queuePhoto calls.
            executorService.shutdownNow();
            executorService = Executors.newFixedThreadPool(MAX_IMAGE_THREAD_POOL_VALUE);
        }
    }

    /**
     * The listener is called on a pool thread, once per processed item, even when no bitmap was
     * produced.
     */
    public void setImageLoaderListener(OnImageLoaderListener listener) {
        mListener = listener;
    }

    private class ImageHolder {

        public ImageView mImageView;
        public int mPosition;
        public ClipboardUIData mClipData;

        public ImageHolder(ImageView imageView, ClipboardUIData clipData, int position) {
            mImageView = imageView;
            mPosition = position;
            mClipData = clipData;
        }
    }

    class PhotosLoader implements Runnable {
        ImageHolder photoToLoad;
        PhotosLoader(ImageHolder photoToLoad){
            this.photoToLoad=photoToLoad;
        }

        @Override
        public void run() {
            try {
                if(imageViewReused(photoToLoad))
                    return;
                BitmapDrawable drawable = getBitmap(photoToLoad);

                //Post the bitmap to the UI thread for display.
                BitmapDisplayer bd=new BitmapDisplayer(drawable, photoToLoad);
                handler.post(bd);
            }catch(Throwable th){
                th.printStackTrace();
            }
        }
    }

    boolean imageViewReused(ImageHolder photoToLoad){
        // True only when holder, view and clip are all non-null and the clip's path equals the
        // view's tag; any null yields false, so loading goes on.
        if(photoToLoad != null && photoToLoad.mImageView != null && photoToLoad.mClipData != null) {
            return photoToLoad.mClipData.getPath().equals(photoToLoad.mImageView.getTag());
        }
        return false;
    }

    public ClipboardUIData makeClipBitmapData(ImageHolder imageInfo) {
        if(imageInfo.mClipData != null) {
            imageInfo.mClipData.settingBitmap();
        }
        return imageInfo.mClipData;
    }

    public BitmapDrawable getBitmap(ImageHolder imageInfo) {

        BitmapDrawable bitmap = null;
        ClipboardUIData data = null;

        if(imageInfo  != null) {
            data = makeClipBitmapData(imageInfo);
        }

        if(imageInfo  != null && data.getBitmap() != null) {
            bitmap = new BitmapDrawable(mContext.getResources(), data.getBitmap());

            String widthBucket = "";
            // Example: a clip with path P and width 300 gets key P + "small", and width 301 gets P
            // + "big"; a reader must build keys the same way to hit the cache.
            if (imageInfo.mClipData.getBitmapWidth() <= 300) {
                widthBucket = "small";
            }
            else {
                widthBucket = "big";
            }

            String key = imageInfo.mClipData.getPath() + widthBucket;
            ImageLruCache.getInstance().addBitmapToCache(key, bitmap);
        }

        if(mListener != null && imageInfo != null) {
            mListener.OnCompleted(imageInfo.mPosition, data);
        }

        return bitmap;
    }

    //Used to display bitmap in the UI thread
    class BitmapDisplayer implements Runnable {
        BitmapDrawable drawable;
        ImageHolder imageInfo;

        public BitmapDisplayer(BitmapDrawable d, ImageHolder imageInfo) {
            drawable = d;
            this.imageInfo = imageInfo;
        }

        public void run() {
            if(imageInfo == null || imageInfo .mImageView == null) {
                return;
            }

            // Checked again on the main thread because the view's tag can change while the worker
            // ran.
            if(imageViewReused(imageInfo)) {
                return;
            }
            if(drawable != null) {
                Log.d("TEST", "Start set Bitmap in ImageView");
                imageInfo.mImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                imageInfo.mImageView.setImageDrawable(drawable);
                Log.d("TEST", "Finish set Bitmap in ImageView");

                Animation ani = AnimationUtils.loadAnimation(mContext, R.anim.show_image);
                imageInfo.mImageView.startAnimation(ani);
            }else {
                // Without a drawable the view only gets a transparent background; its current
                // image is left in place.
                imageInfo.mImageView.setBackgroundColor(Color.argb(0, 0, 0, 0));
            }
        }
    }
}
