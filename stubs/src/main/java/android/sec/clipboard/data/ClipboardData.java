/*
 * Stand-in for the device framework's clipboard history entry, which AOSP lacks. Format codes:
 * 2 text, 3 image (the item's URI is the image file), 4 HTML, 5 URI, 6 intent, 7 URI list,
 * 8 whole clip.
 */
package android.sec.clipboard.data;

import android.content.ClipData;

public class ClipboardData {
    private final int mFormat;
    private final ClipData mClipData;
    private boolean mProtect = false;

    public ClipboardData(int format, ClipData clipData) {
        mFormat = format;
        mClipData = clipData;
    }

    public int getFormat() {
        return mFormat;
    }

    public ClipData getClipData() {
        return mClipData;
    }

    public boolean GetProtectState() {
        return mProtect;
    }

    public void SetProtectState(boolean protect) {
        mProtect = protect;
    }
}
