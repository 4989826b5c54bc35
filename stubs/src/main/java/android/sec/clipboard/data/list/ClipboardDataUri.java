/*
 * Stand-in for the device framework's URI clip (format 5), which AOSP lacks.
 */
package android.sec.clipboard.data.list;

import android.content.ClipData;
import android.net.Uri;
import android.sec.clipboard.data.ClipboardData;

public class ClipboardDataUri extends ClipboardData {
    public ClipboardDataUri(ClipData clipData) {
        super(5, clipData);
    }

    /** The path of a file URI, else "" (never null). */
    public String getPreviewImgPath() {
        Uri uri = getClipData().getItemAt(0).getUri();
        return uri != null && "file".equals(uri.getScheme()) && uri.getPath() != null ? uri.getPath() : "";
    }
}
