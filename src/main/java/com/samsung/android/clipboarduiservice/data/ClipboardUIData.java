/*
 * Wraps one clipboard entry for display. The constructor reads the first ClipData item and, by a
 * numeric type code, copies its text, HTML, URI, intent or list of URIs into fields, then derives
 * a colour index from that content. Image entries keep only a file path. The bitmap is built
 * later, either lazily by getBitmap or on demand by one of the settingBitmap overloads, which hand
 * decoding, scaling and EXIF rotation to BitmapUtil and store the result in the bitmap field. The
 * drawable and size fields are filled only by some of those paths, so callers should read them
 * after the matching settingBitmap call.
 */
package com.samsung.android.clipboarduiservice.data;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.sec.clipboard.data.ClipboardConstants;
import android.util.secutil.Log;

import com.samsung.android.clipboarduiservice.util.BitmapUtil;

import java.io.File;
import java.util.ArrayList;

public class ClipboardUIData {
    private static final String TAG = "ClipboardUIData";
    final int LIMIT_FILE_SIZE = 6;

    private Context mContext = null;
    private ClipData clipData = null;
    private Bitmap bitmap = null;
    private BitmapDrawable drawable = null;

    /**
     * path stays null unless a type 3 or 4 item carries a Uri, and the path-based settingBitmap
     * overloads then do nothing.
     */
    private String path = null;
    /**
     * Unlike path, these start as empty non-null values, so a type whose item lacks that part
     * reads as empty text, an empty Uri or a blank Intent.
     */
    private String text = "";
    private String htmlText = "";
    private Intent intentValue = new Intent();
    private Uri uri = Uri.parse("");

    private int type = 0;
    /**
     * Colour index: 0 to 2 from the content-based rule in the constructor, 3 for URI lists;
     * setColor stores the absolute value.
     */
    private int    mColor = 0;
    private boolean protect = false;
    private int image_width = 0;
    private int image_height = 0;

    /**
     * Non-null only for type 7 or after setMultiUri.
     */
    private ArrayList<Uri> multiUri;

    /**
     * Only item 0 decides the fields, except for type 7, which walks all items. If item 0 is null
     * nothing is set, not even type or clipData, so the object keeps its defaults.
     */
    public ClipboardUIData(Context context, ClipData clipData, int type) {
        mContext = context;
        ClipData.Item item = clipData.getItemAt(0);

        if(item != null) {
            switch(type) {
                case 2: // text
                    if(item.getText() != null) {
                        setText(item.getText().toString());

                    } else {
                        Log.e(TAG, "TEXT null!");
                    }

                    // When the item has no text, text keeps its "" default, so len is 0 and the
                    // colour is 0. Otherwise the colour is (length + first char code) mod 3: "abc"
                    // gives (3 + 97) % 3 = 1.
                    int len = 0;
                    if(getText() != null) {
                        len = getText().length();
                    }

                    if(len > 0) {
                        setColor((len + getText().charAt(0)) % 3);
                    } else {
                        setColor(0);
                    }
                    break;
                case 4: // html text
                    if(item.getText() != null) {
                        setText(item.getText().toString());
                    }
                    if(item.getHtmlText() != null) {
                        setHtmlText(item.getHtmlText());
                    }
                    if(item.getUri() != null) {
                        setUri(item.getUri());
                        setPath(item.getUri().getPath());
                    }

                    // The colour here comes from the HTML, not the plain text, so an item with
                    // text but no HTML gets colour 0.
                    len = 0;
                    if(getHtmlText() != null) {
                         len = getHtmlText().length();
                    }

                    if(len > 0) {
                        setColor((len + getHtmlText().charAt(0)) % 3);
                    } else {
                        setColor(0);
                    }
                    break;
                case 5: // uri
                    if(item.getUri() != null) {
                        setUri(item.getUri());
                        // The colour uses the Uri's string form with the same (length + first
                        // char) % 3 rule; a null Uri leaves the empty default and colour 0.
                        String stringUri = getUri().toString();

                        len = 0;
                        if(stringUri != null) {
                            len = stringUri.length();
                        }

                        if(len > 0) {
                            setColor((len + getUri().toString().charAt(0)) % 3);
                        } else {
                            setColor(0);
                        }
                    } else {
                        Log.e(TAG, "URI null!");
                    }
                    break;

                case 6: // intent
                    if(item.getIntent() != null) {
                        setIntentValue(item.getIntent());
                        // Same colour rule, applied to the Intent's toString form.
                        String stringIntent = getIntentValue().toString();

                        len = 0;
                        if(stringIntent != null) {
                            len = stringIntent.length();
                        }

                        if(len > 0) {
                            setColor((len + getIntentValue().toString().charAt(0)) % 3);
                        } else {
                            setColor(0);
                        }
                    } else {
                        Log.e(TAG, "INTENT null!");
                    }
                    break;
                case 7: // uri list
                    // Every item is visited; items without a Uri are logged and skipped, so the
                    // list can be shorter than getItemCount() or even empty.
                    multiUri = new ArrayList<Uri>();
                    for (int cnt = 0; cnt < clipData.getItemCount(); cnt++) {
                        ClipData.Item itemListUri = clipData.getItemAt(cnt);
                        if(itemListUri != null && itemListUri.getUri() != null) {
                            multiUri.add(itemListUri.getUri());
                        } else {
                            Log.e(TAG, "URI_LIST null!");
                        }
                    }
                    // A fixed 3, outside the 0 to 2 range that the content-based cases produce.
                    setColor(3);
                    break;
                case 3: // image
                    // Only the path is kept here; the pixels are decoded later by getBitmap or
                    // settingBitmap.
                    if(item.getUri() != null) {
                        setPath(item.getUri().getPath());
                        setUri(item.getUri());
                    } else {
                        Log.e(TAG, "BITMAP null!");
                    }
                    setColor(0);
                    break;

                case 8: // whole clip item
                    this.clipData = clipData;
                    setColor(0);
                    break;

                default:
                    break;
            }
            // Runs for every type, including unknown codes that fell to default, so getType
            // reports the code that was passed in.
            setType(type);
            setClipData(clipData);
        }
    }

    public ClipData getClipData() {
        return clipData;
    }

    public void setClipData(ClipData clipData) {
        this.clipData = clipData;
    }

    /**
     * Decodes lazily on the first call via settingBitmap(true). When path is null or decoding
     * fails the field stays null, so each later call tries again.
     */
    public Bitmap getBitmap() {
        if (bitmap == null)
            settingBitmap();
        return bitmap;
    }

    /**
     * Returns only what settingBitmap(boolean) or setBitmapDrawable stored; the sized overloads
     * never set it.
     */
    public BitmapDrawable getBitmapDrawable(){
        return drawable;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setBitmapDrawable(BitmapDrawable drawable){
        this.drawable = drawable;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getHtmlText() {
        return htmlText;
    }

    public void setHtmlText(String htmlText) {
        this.htmlText = htmlText;
    }

    public Intent getIntentValue() {
        return intentValue;
    }

    public void setIntentValue(Intent intentValue) {
        this.intentValue = intentValue;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public ArrayList<Uri> getMultiUri() {
        return multiUri;
    }

    public void setMultiUri(ArrayList<Uri> multiUri) {
        this.multiUri = multiUri;
    }

    public void setBitmapWidth(int width) {
        image_width = width;
    }

    public void setBitmapHeight(int height) {
        image_height = height;
    }

    public int getBitmapWidth() {
        return image_width;
    }

    public int getBitmapHeight() {
        return image_height;
    }

    public boolean getProtect() {
        return protect;
    }

    public void setProtect(boolean protect) {
        this.protect = protect;
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        // Negative inputs are stored as their absolute value, e.g. -2 becomes 2.
        mColor = Math.abs(color);
    }

    public void settingBitmap() {
        settingBitmap(true);
    }

    /**
     * Goes through BitmapUtil.getBitmap, which looks the path up in the memory cache and decodes
     * at half size on a miss, so repeated calls for the same path get the cached drawable.
     */
    public void settingBitmap(boolean isOrigin) {
        String bitmapPath = path;
        if(bitmapPath == null) {
            if(ClipboardConstants.DEBUG) Log.secI(TAG, "return empty data because of bitmapPath");
        } else {
            if(ClipboardConstants.INFO_DEBUG) Log.secI(TAG, "bitmapPath = "+bitmapPath);

            drawable = BitmapUtil.getBitmap(mContext, bitmapPath);
            if(drawable == null) {
                // Direct decode from the file without the cache; this branch does not update the
                // stored width and height.
                bitmap = BitmapUtil.decodeFile(new File(path));
                drawable = new BitmapDrawable(mContext.getResources(), bitmap);
            } else {
                bitmap =  drawable.getBitmap();
                if(bitmap != null) {
                    // These are the sizes of the decoded bitmap, which BitmapUtil.getBitmap
                    // produces at half size on a cache miss.
                    image_height = bitmap.getHeight();
                    image_width = bitmap.getWidth();
                }
            }
        }
    }

    /**
     * Builds a bitmap at least fixedHeight tall for width fixedWidth (see
     * BitmapUtil.getHeightScaleBitmap), preferring a thumbnail file, then rotates it by the
     * original file's EXIF orientation. Any exception, including a null decode reaching the
     * scaler, is printed and leaves bitmap unchanged.
     */
    public void settingBitmap(int fixedWidth, int fixedHeight) {
        String bitmapPath = path;
        Bitmap tempBm = null;
        if(bitmapPath == null) {
            if(ClipboardConstants.DEBUG) Log.secI(TAG, "return empty data because of bitmapPath");
        } else {
            if(ClipboardConstants.INFO_DEBUG) Log.secI(TAG, "bitmapPath = "+bitmapPath);

            try {
                // A path ending in jpg or png first tries a sibling named path + "_thum.jpg", e.g.
                // /x/a.png tries /x/a.png_thum.jpg. If that file is absent the suffix is removed
                // again; paths already ending in _thum.jpg are used as they are.
                if((bitmapPath.endsWith("jpg") && !bitmapPath.endsWith("_thum.jpg"))
                        || bitmapPath.endsWith("png")
                        ) {
                    bitmapPath = bitmapPath + "_thum.jpg";
                    File thumbFile = new File(bitmapPath);
                    if(!thumbFile.exists()) {
                        bitmapPath = bitmapPath.replace("_thum.jpg", "");
                    }
                }
                tempBm = BitmapFactory.decodeFile(bitmapPath);
                tempBm = BitmapUtil.getHeightScaleBitmap(tempBm, fixedWidth, fixedHeight);
                // EXIF is read from path, not bitmapPath, so the orientation comes from the
                // original image even when the thumbnail was decoded.
                bitmap = BitmapUtil.getRotateBitmap(tempBm, path);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same thumbnail and rotation steps, but scaled by getScaleBitmap to width fixedWidth, with
     * the height bounds described there.
     */
    public void settingBitmap(int fixedWidth, int minHeight, int maxHeight) {
        String bitmapPath = path;
        Bitmap tempBm = null;
        if(bitmapPath == null) {
            if(ClipboardConstants.DEBUG) Log.secI(TAG, "return empty data because of bitmapPath");
        } else {
            if(ClipboardConstants.INFO_DEBUG) Log.secI(TAG, "bitmapPath = "+bitmapPath);
            try {
                if(ClipboardConstants.DEBUG) Log.secI(TAG, "BitmapFactory.decodeFile(bitmapPath, bitmapOption");
                // prefer the thumbnail image if one exists
                if((bitmapPath.endsWith("jpg") && !bitmapPath.endsWith("_thum.jpg"))
                        || bitmapPath.endsWith("png")
                        ) {
                    bitmapPath = bitmapPath + "_thum.jpg";
                    File thumbFile = new File(bitmapPath);
                    if(!thumbFile.exists()) {
                        bitmapPath = bitmapPath.replace("_thum.jpg", "");
                    }
                }
                tempBm = BitmapFactory.decodeFile(bitmapPath);
                tempBm = BitmapUtil.getScaleBitmap(tempBm, fixedWidth, minHeight, maxHeight);
                bitmap = BitmapUtil.getRotateBitmap(tempBm, path);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Scales a bitmap supplied by the caller instead of reading path; a null b leaves the current
     * bitmap untouched, and minHeight becomes the scaler's height floor.
     */
    public void settingBitmap(int fixedWidth, int minHeight, Bitmap b) {
        if(b != null) {
            bitmap = BitmapUtil.getHeightScaleBitmap(b, fixedWidth, minHeight);
        }
    }

    /**
     * Accepts only a file name (the part after the last '/') exactly 28 chars long, whose chars 0
     * to 6 and 9 to 13 are digits and whose char 8 is '_'. Char 7 and everything from 14 on are
     * not checked, so a name starting "1234567a_12345" followed by 14 more characters passes.
     */
    public boolean isGalleryImage(String filePathName) {
        boolean returnValue = false;

        String name = getFileName(filePathName);
        if(name.length() == 28) {
            returnValue = true;
            String timeStamp1 = name.substring(0, 7);
            char delimiter = name.charAt(8);
            String timeStamp2 = name.substring(9, 14);

            for(int cnt = 0 ; cnt < timeStamp1.length() ; cnt++) {
                if(!Character.isDigit(timeStamp1.charAt(cnt))) {
                    returnValue = false;
                    break;
                }
            }

            for(int cnt = 0 ; cnt < timeStamp2.length() ; cnt++) {
                if(!Character.isDigit(timeStamp2.charAt(cnt))) {
                    returnValue = false;
                    break;
                }
            }

            if(delimiter != '_') {
                returnValue = false;
            }
        }
        return returnValue;
    }

    public String getFileName(String filePathName) {
        String returnValue = filePathName;
        // Each '/' cuts the string after it and resets cnt to -1, so the scan restarts at index 0
        // of the shorter string. The result is the text after the last '/', e.g. "/a/b/c.jpg"
        // gives "c.jpg", and a trailing '/' gives "".
        for (int cnt = 0; cnt < returnValue.length(); cnt++) {
            if (returnValue.charAt(cnt) == '/') {
                returnValue = returnValue.substring(cnt + 1);
                cnt = -1;
            }
        }
        return returnValue;
    }

    public void recycle() {
    }
}
