/*
 * Stand-in for the device framework's HTML clip (format 4), which AOSP lacks.
 */
package android.sec.clipboard.data.list;

import android.content.ClipData;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.sec.clipboard.data.ClipboardData;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ClipboardDataHtml extends ClipboardData {
    private static final Pattern IMG_SRC =
            Pattern.compile("<img\\s[^>]*src\\s*=\\s*[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE);

    public ClipboardDataHtml(ClipData clipData) {
        super(4, clipData);
    }

    /** The first <img src> of the HTML that names a local file, scaled to w x h; null when none. */
    public Bitmap getFirstImage(int w, int h) {
        String html = getClipData().getItemAt(0).getHtmlText();
        Matcher m = IMG_SRC.matcher(html == null ? "" : html);
        while (m.find()) {
            String src = m.group(1);
            String path = src.startsWith("file:") ? Uri.parse(src).getPath() : src;
            Bitmap b = path.startsWith("/") && new File(path).isFile() ? BitmapFactory.decodeFile(path) : null;
            if (b != null) {
                return Bitmap.createScaledBitmap(b, w, h, true);
            }
        }
        return null;
    }
}
