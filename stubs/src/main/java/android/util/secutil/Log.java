/*
 * Stand-in for the device framework's secure log, which AOSP lacks: it hands on to android.util.Log.
 */
package android.util.secutil;

public final class Log {
    public static int d(String tag, String msg) {
        return android.util.Log.d(tag, msg);
    }

    public static int i(String tag, String msg) {
        return android.util.Log.i(tag, msg);
    }

    public static int w(String tag, String msg) {
        return android.util.Log.w(tag, msg);
    }

    public static int e(String tag, String msg) {
        return android.util.Log.e(tag, msg);
    }

    public static int secI(String tag, String msg) {
        return android.util.Log.i(tag, msg);
    }
}
