/*
 * Stand-in for the device framework's clipboard history ("clipboardEx" system service), which
 * AOSP lacks. It keeps the clips newest first, hands them to one registered UI and tells that UI
 * of every change.
 */
package android.sec.clipboard;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.UserHandle;
import android.sec.clipboard.data.ClipboardData;
import android.sec.clipboard.data.IClipboardDataList;

import java.util.ArrayList;

public class ClipboardExManager {
    private final Context mContext;
    private final ArrayList<ClipboardData> mClips = new ArrayList<ClipboardData>();
    private IClipboardWorkingFormUiInterface mUi = null;

    private final IClipboardDataList mDataList = new IClipboardDataList() {
        @Override
        public ClipboardData getItem(int index) {
            synchronized (mClips) {
                return index >= 0 && index < mClips.size() ? mClips.get(index) : null;
            }
        }

        @Override
        public int size() {
            return getDataListSize();
        }

        @Override
        public void updateData(int index, ClipboardData data) {
            synchronized (mClips) {
                mClips.set(index, data);
            }
        }
    };

    private final IClipboardDataUiEvent mUiEvent = new IClipboardDataUiEvent() {
        @Override
        public void selectItem(int index, IClipboardDataPasteEvent pasteEvent) throws RemoteException {
            ClipboardData data = mDataList.getItem(index);
            if (data == null) return;
            mContext.getSystemService(ClipboardManager.class).setPrimaryClip(data.getClipData());
            if (pasteEvent != null) {
                pasteEvent.onClipboardDataPaste(data);
            }
        }

        @Override
        public void removeItem(int index) {
            synchronized (mClips) {
                mClips.remove(index);
            }
            notifyChange();
        }

        @Override
        public void removeAll() {
            synchronized (mClips) {
                mClips.removeIf(data -> !data.GetProtectState());
            }
            notifyChange();
        }
    };

    public ClipboardExManager(Context context) {
        mContext = context;
    }

    /** A copy reaching the history: it becomes clip 0. */
    public void addData(ClipboardData data) {
        synchronized (mClips) {
            mClips.add(0, data);
        }
        notifyChange();
    }

    public int getDataListSize() {
        synchronized (mClips) {
            return mClips.size();
        }
    }

    public int getPersonaId() {
        return UserHandle.myUserId();
    }

    public void RegistClipboardWorkingFormUiInterface(IClipboardWorkingFormUiInterface ui) {
        // Calls go through the UI's binder, as they would from the framework's process.
        mUi = (IClipboardWorkingFormUiInterface) ui.asBinder();
        try {
            mUi.setClipboardDataMgr(mDataList);
            mUi.setClipboardDataUiEvent(mUiEvent);
        } catch (RemoteException e) {
            mUi = null;
        }
    }

    public void unRegistClipboardWorkingFormUiInterface() {
        mUi = null;
    }

    public void showDialog() {
        try {
            IClipboardUIManager ui = uiManager();
            if (ui != null) ui.show(0, null);
        } catch (RemoteException e) {
            // The UI service went away: nothing to show.
        }
    }

    public void dismissDialog() {
        try {
            IClipboardUIManager ui = uiManager();
            if (ui != null) ui.dismiss(0, true);
        } catch (RemoteException e) {
            // The UI service went away: nothing to dismiss.
        }
    }

    private static IClipboardUIManager uiManager() {
        IBinder binder = ServiceManager.getService("clipboarduiservice");
        return binder == null ? null : IClipboardUIManager.Stub.asInterface(binder);
    }

    private void notifyChange() {
        IClipboardWorkingFormUiInterface ui = mUi;
        if (ui != null) {
            try {
                ui.setClipboardDataListChange(0);
            } catch (RemoteException e) {
                mUi = null;
            }
        }
    }
}
