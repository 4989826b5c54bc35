/*
 * Stand-in for the device framework's clipboard debug switches, which AOSP lacks: on for "eng"
 * builds, as the app's own DEBUG.
 */
package android.sec.clipboard.data;

import android.os.Build;

public class ClipboardConstants {
    public static final boolean DEBUG = "eng".equals(Build.TYPE);
    public static final boolean INFO_DEBUG = DEBUG;
}
