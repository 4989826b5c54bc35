/*
 * Stand-in for the device framework's view of the clipboard history, which AOSP lacks.
 */
package android.sec.clipboard.data;

import android.os.RemoteException;

public interface IClipboardDataList {
    /** The clip at index, newest first; null out of range. */
    ClipboardData getItem(int index) throws RemoteException;

    int size() throws RemoteException;

    void updateData(int index, ClipboardData data) throws RemoteException;
}
