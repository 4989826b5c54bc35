/*
 * Stand-in for the device framework's interface by which the clipboard history reaches a UI,
 * which AOSP lacks.
 */
package android.sec.clipboard;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.sec.clipboard.data.IClipboardDataList;

public interface IClipboardWorkingFormUiInterface extends IInterface {
    void setClipboardDataMgr(IClipboardDataList list) throws RemoteException;

    void setClipboardDataListChange(int flag) throws RemoteException;

    void setClipboardDataUiEvent(IClipboardDataUiEvent event) throws RemoteException;

    abstract class Stub extends Binder implements IClipboardWorkingFormUiInterface {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
