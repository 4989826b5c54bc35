/*
 * Stand-in for the device framework's clip-file entry, which AOSP lacks.
 */
package android.sec.clipboard.data.file;

import java.io.File;

public class WrapFileClipData {
    private final File mFile;

    public WrapFileClipData(File file) {
        mFile = file;
    }

    public File getFile() {
        return mFile;
    }
}
