/*
 * Stand-in for the device framework's clip-file index, which AOSP lacks: an info file holds one
 * clip file path a line.
 */
package android.sec.clipboard.data.file;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class FileManager {
    private final List<String> mPaths = new ArrayList<String>();

    public FileManager(File infoFile, int userId, Context context) {
        try {
            for (String line : Files.readAllLines(infoFile.toPath())) {
                if (!line.isEmpty()) mPaths.add(line);
            }
        } catch (IOException e) {
            // A missing or unreadable info file lists no clips.
        }
    }

    public int size() {
        return mPaths.size();
    }

    /** The clip file of entry index; null out of range. */
    public WrapFileClipData getWrap(int index) {
        return index >= 0 && index < mPaths.size() ? new WrapFileClipData(new File(mPaths.get(index))) : null;
    }
}
