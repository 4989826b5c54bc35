/*
 * Stand-in for the device framework's clipboard UI binder interface, which AOSP lacks. Only the
 * members the service implements and the framework calls.
 */
package android.sec.clipboard;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IClipboardUIManager extends IInterface {
    void show(int serviceActivityId, IBinder windowToken) throws RemoteException;

    void dismiss(int serviceActivityId, boolean isNormalCase) throws RemoteException;

    void setPasteTargetViewType(int layoutType, IClipboardDataPasteEvent clPasteEvent) throws RemoteException;

    void showFloatingIconForScrap() throws RemoteException;

    boolean isShowing() throws RemoteException;

    float getIconXpos() throws RemoteException;

    float getIconYpos() throws RemoteException;

    int getClipboardUIMode() throws RemoteException;

    abstract class Stub extends Binder implements IClipboardUIManager {
        /** The framework's side: the published binder as the interface, null for any other. */
        public static IClipboardUIManager asInterface(IBinder binder) {
            return binder instanceof IClipboardUIManager ? (IClipboardUIManager) binder : null;
        }
    }
}
