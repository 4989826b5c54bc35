/*
 * Decodes image files into bitmaps, scales them to requested sizes and rotates them by EXIF
 * orientation. Decoders subsample with inSampleSize, and several copy the result into RGB_565
 * through convert, which halves memory per pixel compared with ARGB_8888. Scalers take an already
 * decoded bitmap and return a new scaled or cropped one. getBitmap and the three-size decodeFile
 * use the instance from ImageLruCache.getInstance(): the first as a path-keyed drawable cache, the
 * second for a reusable inBitmap. ClipboardUIData decodes, then scales, then passes the result
 * with the original file path to getRotateBitmap.
 */
package com.samsung.android.clipboarduiservice.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class BitmapUtil {
    /**
     * Cache-first lookup keyed by the path string. On a miss the file is decoded at half size in
     * RGB_565, and the wrapping drawable is added to the cache even when the decode returned null.
     */
    public static BitmapDrawable getBitmap(Context context, String path) {

        BitmapDrawable drawable = ImageLruCache.getInstance().getBitmapFromMemCache(path);
        if (drawable == null) {
            Bitmap originBitmap = decodeFile(new File(path));
            drawable = new BitmapDrawable(context.getResources(), originBitmap);
            ImageLruCache.getInstance().addBitmapToCache(path, drawable);
        }
        return drawable;
    }

    /**
     * Overwrites the caller's options, so decoding always uses full pixels at half size whatever
     * was set before; a missing file returns null. Unlike decodeFile(File), the result keeps the
     * decoder's config.
     */
    public static Bitmap decodeFile(String bitmapPath , BitmapFactory.Options bitmapOption) {
        Bitmap bitmap = null;
        File file = new File(bitmapPath);
        try {
            FileInputStream fis = new FileInputStream(file);
            bitmapOption.inJustDecodeBounds = false;
            bitmapOption.inSampleSize = 2;
            bitmap = BitmapFactory.decodeStream(fis, null, bitmapOption);
            fis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * inSampleSize 2 halves each side, e.g. 4000x3000 becomes 2000x1500, a quarter of the pixels.
     * The result is then redrawn into an RGB_565 copy; a null or missing file returns null.
     */
    public static Bitmap decodeFile(File f) {
        Bitmap b = null;
        if (f == null) {
            return null;
        }

        try {
            BitmapFactory.Options bitmapOption = new BitmapFactory.Options();
            bitmapOption.inJustDecodeBounds = false;
            bitmapOption.inSampleSize = 2;
            FileInputStream fis = new FileInputStream(f);
            b = BitmapFactory.decodeStream(fis, null, bitmapOption);
            fis.close();
            if (b != null) {
                b = convert(b, Bitmap.Config.RGB_565);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return b;
    }

    /**
     * Same as decodeFile(File) but with sample size 1, so it decodes at full resolution, still
     * converted to RGB_565.
     */
    public static Bitmap decodeOriginalFile(File f) {
        Bitmap b = null;
        if (f == null) {
            return null;
        }

        try {
            BitmapFactory.Options bitmapOption = new BitmapFactory.Options();
            bitmapOption.inJustDecodeBounds = false;
            bitmapOption.inSampleSize = 1;
            FileInputStream fis = new FileInputStream(f);
            b = BitmapFactory.decodeStream(fis, null, bitmapOption);
            fis.close();
            if (b != null) {
                b = convert(b, Bitmap.Config.RGB_565);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return b;
    }

    /**
     * Fits the width to reqWidth keeping the aspect ratio, unless that height would be below
     * reqMaxHeight; then the height is raised to reqMaxHeight and the width follows, so the result
     * can be wider than reqWidth. Example: 1000x500 with reqWidth 400 gives height 200; with
     * reqMaxHeight 300 it becomes 600x300, and with 150 it stays 400x200.
     */
    public static Bitmap getHeightScaleBitmap(Bitmap bm, int reqWidth, int reqMaxHeight) {
        Bitmap resized = null;

        int bmWidth = bm.getWidth();
        int bmHeight = bm.getHeight();

        int reqHeight = reqWidth * bmHeight / bmWidth;

        if (reqHeight < reqMaxHeight) {
            int scaleWidth = reqMaxHeight * bmWidth / bmHeight;
            resized = Bitmap.createScaledBitmap(bm, scaleWidth, reqMaxHeight, true);
        } else {
            resized = Bitmap.createScaledBitmap(bm, reqWidth, reqHeight, true);
        }

        return resized;
    }

    /**
     * Only shrinks. A rate is computed just for sides larger than requested, and the larger rate
     * wins, so each oversized side still meets its request. Example: 800x400 to 400x100 gives 0.5
     * and 0.25, so 400x200; 300x400 to 400x200 gives only yRate 0.5, so 150x200. Smaller bitmaps
     * come back as the same object, and any exception yields null.
     */
    public static Bitmap getScaleBitmap(Bitmap bm, int reqWidth, int reqHeight) {
        Bitmap resized = null;
        try {
            int bmWidth = bm.getWidth();
            int bmHeight = bm.getHeight();

            float xRate = 0;
            float yRate = 0;

            if (bmWidth < reqWidth) {
                xRate = 0;
            } else {
                xRate = (float) reqWidth / bmWidth;
            }

            if (bmHeight < reqHeight) {
                yRate = 0;
            } else {
                yRate = (float) reqHeight / bmHeight;
            }

            if (xRate == 0 && yRate == 0) {
                resized = bm;
            } else {
                if (xRate > yRate) {
                    int scaledWidth = (int)(xRate * bmWidth);
                    int scaledHeight = (int)(xRate * bmHeight);
                    resized = Bitmap.createScaledBitmap(bm, scaledWidth, scaledHeight, true);
                } else {
                    int scaledWidth = (int)(yRate * bmWidth);
                    int scaledHeight = (int)(yRate * bmHeight);
                    resized = Bitmap.createScaledBitmap(bm, scaledWidth, scaledHeight, true);
                }
            }
        } catch (Exception e) {
        }
        return resized;
    }

    /**
     * The width always maps to reqWidth by xRate. yRate pulls the height into [reqHeightMin,
     * reqHeightMax] but is used only by the sub-pixel branch. A bitmap already reqWidth wide and
     * exactly at either height bound is returned as is; failures print and return null.
     */
    public static Bitmap getScaleBitmap(Bitmap bm, int reqWidth, int reqHeightMin, int reqHeightMax) {
        Bitmap resized = null;
        try {
            int bmWidth = bm.getWidth();
            int bmHeight = bm.getHeight();
            float xRate = 0;
            float yRate = 0;

            xRate = (float) reqWidth / (float) bmWidth;

            if (bmHeight < reqHeightMin) {
                yRate = (float) reqHeightMin / (float) bmHeight;
            } else if (bmHeight > reqHeightMax) {
                yRate = (float) reqHeightMax / (float) bmHeight;
            } else {
                yRate = 1;
            }

            if ((bmWidth == reqWidth && bmHeight == reqHeightMin)
                    || (bmWidth == reqWidth && bmHeight == reqHeightMax)) {
                resized = bm;
            } else if (bmHeight * xRate < 1) {
                int cropWidth = (int) (reqWidth / yRate);
                resized = Bitmap.createBitmap(bm, 0, 0, cropWidth, bmHeight);
                resized = Bitmap.createScaledBitmap(resized, reqWidth, reqHeightMax, true);
            } else if (bmHeight * xRate >= 1 && bmHeight * xRate <= reqHeightMax) {
                int scaledWidth = (int)(xRate * bmWidth);
                int scaledHeight = (int)(xRate * bmHeight);
                resized = Bitmap.createScaledBitmap(bm, scaledWidth, scaledHeight, true);
            } else {
                // Too tall after scaling, so only the top rows that map to reqHeightMax are kept:
                // 500x2000 to width 250 with max 400 crops 500x800 and scales it to 250x400.
                int cropHeight = (int) (reqHeightMax / xRate);
                resized = Bitmap.createBitmap(bm, 0, 0, bmWidth, cropHeight);
                resized = Bitmap.createScaledBitmap(resized, reqWidth, reqHeightMax, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resized;
    }

    /**
     * Decodes a mutable ARGB_8888 bitmap at half size, then scales its width to reqSize while
     * keeping the aspect ratio. Example: 1200x600 decodes to 600x300, and a reqSize of 300 gives
     * 300x150. It is returned unscaled when the rate is exactly 1. A missing or undecodable file
     * returns null.
     */
    public static Bitmap decodeFile(File f, int reqSize) {
        Bitmap b = null;

        BitmapFactory.Options bitmapOption = new BitmapFactory.Options();
        bitmapOption.inSampleSize = 2;
        bitmapOption.inMutable = true;
        bitmapOption.inJustDecodeBounds = false;
        bitmapOption.inPurgeable = true;
        bitmapOption.inPreferredConfig = Bitmap.Config.ARGB_8888;
        bitmapOption.inInputShareable = true;

        try {
            FileInputStream fis = new FileInputStream(f);
            b = BitmapFactory.decodeStream(fis, null, bitmapOption);
            fis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (b == null) {
            return null;
        }

        float xRate = 0;
        float reqHeight = 0;

        // Both branches scale the height by the ratio that takes the width to reqSize: 900 wide to
        // 300 divides it by 3, and 100 wide to 300 multiplies it by 3.
        if (b.getWidth() > reqSize) {
            xRate = (float) b.getWidth() / (float) reqSize;
            if (xRate == 0) xRate = 1;
            reqHeight = b.getHeight() / xRate;
        } else {
            xRate = (float) reqSize / (float) b.getWidth();
            if(xRate == 0) xRate = 1;
            reqHeight = b.getHeight() * xRate;
        }

        Bitmap resized = null;
        if (xRate == 1) {
            resized = b;
        } else {
            resized = Bitmap.createScaledBitmap(b, reqSize, (int) reqHeight, true);
        }
        return resized;
    }

    /**
     * First pass reads only the bounds. The second pass decodes with a sample size, then scales.
     * A bitmap from the reusable set is only the decode's inBitmap; this file is always decoded.
     */
    public static Bitmap decodeFile(File f, int reqWidth, int reqHeight) {
            Bitmap b = null;
            Bitmap resized = null;

            BitmapFactory.Options bitmapOption = new BitmapFactory.Options();
            // The bounds pass fills outWidth and outHeight without allocating pixels; the scaling
            // below uses these original sizes, not the subsampled ones.
            bitmapOption.inJustDecodeBounds = true;

            try {
                FileInputStream fis = new FileInputStream(f);
                BitmapFactory.decodeStream(fis, null, bitmapOption);
                fis.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            float xRate = 0;
            float yRate = 0;

            if (reqWidth > 0) {
                if (bitmapOption.outWidth < reqWidth) {
                    xRate = 0;
                } else {
                    // Integer division happens before the float store, so the ratio is truncated,
                    // e.g. 1000 / 300 gives 3, not 3.33.
                    xRate = bitmapOption.outWidth / reqWidth;
                }
            }
            if (reqHeight > 0) {
                if (bitmapOption.outHeight < reqHeight) {
                    yRate = 0;
                } else {
                    yRate = bitmapOption.outHeight / reqHeight;
                }
            }

            // The sample size is twice the larger truncated ratio, and the decoder rounds it down
            // to a power of two. When both ratios are 0, because the image is smaller than each
            // positive request or no size was requested, it stays 1.
            int sampleSize = 1;

            if (xRate < yRate) {
                if(yRate >=1) {
                    sampleSize = (int)(2*yRate);
                }
            } else {
                if(xRate >=1) {
                    sampleSize = (int)(2*xRate);
                }
            }

            if(sampleSize==0) sampleSize = 2;

            bitmapOption.inSampleSize = sampleSize;
            bitmapOption.inMutable = true;
            bitmapOption.inJustDecodeBounds = false;
            bitmapOption.inPurgeable = true;
            bitmapOption.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bitmapOption.inInputShareable = true;

            Bitmap sBitmap = null;
            bitmapOption.inBitmap = ImageLruCache.getInstance().getBitmapFromReusableSet(bitmapOption);
            if (sBitmap == null) {
                try {
                    FileInputStream fis = new FileInputStream(f);
                    b = BitmapFactory.decodeStream(fis, null, bitmapOption);
                    fis.close();

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (xRate == 0 && yRate == 0) {
                    resized = b;
                } else {
                    // Width-led: the result is exactly reqWidth wide, with its height from the
                    // original aspect ratio. Example: 1200x800 with 300x300 gives ratios 4 and 2,
                    // sample 8 decodes 150x100, and that is scaled to 300x200.
                    if (xRate >= yRate) {
                        int scaledHeight = reqWidth * bitmapOption.outHeight / bitmapOption.outWidth;
                        resized = Bitmap.createScaledBitmap(b, reqWidth, scaledHeight, true);
                    } else if (xRate < yRate) {
                        int scaledWidth = 1;
                        if ((int) (bitmapOption.outWidth / yRate) != 0) {
                            scaledWidth = (int) (bitmapOption.outWidth / yRate);
                        }
                        resized = Bitmap.createScaledBitmap(b, scaledWidth,
                                (int) (bitmapOption.outHeight / yRate), true);
                    }
                }

                if(resized != null){
                    // Converted to RGB_565 only when both sides exceed 500; e.g. 600x400 stays
                    // ARGB_8888.
                    if(!(resized.getWidth() > 500 && resized.getHeight() > 500)){
                        sBitmap = resized;
                    } else {
                        sBitmap = convert(resized, Bitmap.Config.RGB_565);
                    }
                }
            } // end of if (sBitmap == null)

            return sBitmap;
     }

    /**
     * Returns a new bitmap of the same size in config by drawing the source onto it. The source is
     * not recycled here, and alpha is lost when converting to RGB_565.
     */
    private static Bitmap convert(Bitmap bitmap, Bitmap.Config config) {
        Bitmap convertedBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), config);
        Canvas canvas = new Canvas(convertedBitmap);
        Paint paint = new Paint();

        paint.setColor(Color.BLACK);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return convertedBitmap;
        }

    /**
     * Always rotates 90 degrees clockwise, so width and height swap; null input returns null.
     */
    public static Bitmap getRotateBitmap(Bitmap srcBitmap) {
        Bitmap tempBitmap = null;
        if (srcBitmap != null) {
            Matrix matrix = new Matrix();
            matrix.postRotate(90);
            tempBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(),
                    srcBitmap.getHeight(), matrix, true);
        }
        return tempBitmap;
    }

    /**
     * Rotates around the centre; createBitmap with a matrix shifts the result back into positive
     * coordinates, so 90 or 270 swaps the sides. Degree 0 or a null bitmap returns the same
     * reference.
     */
    public static Bitmap getRotateBitmap(Bitmap srcBitmap, int degree) {
        if (degree != 0 && srcBitmap != null) {
            Matrix m = new Matrix();
            m.setRotate(degree, (float) srcBitmap.getWidth() / 2,
                    (float) srcBitmap.getHeight() / 2);

                srcBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(),
                        srcBitmap.getHeight(), m, true);
        }
        return srcBitmap;
    }

    /**
     * Reads the orientation tag from the file at filePath; a missing tag counts as normal and
     * gives no rotation. An IOException leaves srcBitmap unrotated.
     */
    public static Bitmap getRotateBitmap(Bitmap srcBitmap, String filePath) {
        try {
            ExifInterface exif = new ExifInterface(filePath);
            int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            int exifDegree = getDegree(exifOrientation);

            if(srcBitmap != null) {
                srcBitmap = getRotateBitmap(srcBitmap, exifDegree);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return srcBitmap;
    }

    /**
     * Maps only the three pure rotation values; flipped, transposed and undefined orientations all
     * map to 0.
     */
    public static int getDegree(int exifOrientation) {
        int exifDegree;

        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            exifDegree = 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            exifDegree = 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            exifDegree = 270;
        } else {
            exifDegree = 0;
        }

        return exifDegree;
    }
}
