/*
 * Stand-in for the device framework's paste-target callback, which AOSP lacks: the framework
 * hands the chosen clip to the paste target through it.
 */
package android.sec.clipboard;

import android.os.IInterface;
import android.os.RemoteException;
import android.sec.clipboard.data.ClipboardData;

public interface IClipboardDataPasteEvent extends IInterface {
    void onClipboardDataPaste(ClipboardData data) throws RemoteException;
}
