/*
 * Stand-in for the device framework's clipboard debug switch, which AOSP lacks: on for "eng"
 * builds, as the app's own DEBUG.
 */
package android.sec.clipboard.data;

import android.os.Build;

public class ClipboardDefine {
    public static final boolean DEBUG = "eng".equals(Build.TYPE);
}
