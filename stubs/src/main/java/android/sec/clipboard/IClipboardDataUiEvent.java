/*
 * Stand-in for the device framework's channel by which a clipboard UI acts on the history,
 * which AOSP lacks.
 */
package android.sec.clipboard;

import android.os.RemoteException;

public interface IClipboardDataUiEvent {
    void selectItem(int index, IClipboardDataPasteEvent pasteEvent) throws RemoteException;

    void removeItem(int index) throws RemoteException;

    void removeAll() throws RemoteException;
}
