/*
 * Implements the clipboard UI binder interface by turning remote show and dismiss calls into
 * handler messages on the main looper, where a full-screen ClipboardNormalDialog is built or torn
 * down. The paste target layout type and paste event are cached here, so the dialog can read them
 * back through the two getters. A receiver registered for all users asks for a dismiss on a
 * keyboard-side dismiss action or a user switch. dismiss() unregisters that receiver and stops the
 * starter service.
 */
package com.samsung.android.clipboarduiservice;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.UserHandle;
import android.sec.clipboard.IClipboardDataPasteEvent;
import android.sec.clipboard.IClipboardUIManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.samsung.android.clipboarduiservice.view.ClipboardNormalDialog;
import com.samsung.android.feature.FloatingFeature;

public class ClipboardUIService extends IClipboardUIManager.Stub{

    private static final String TAG = "ClipboardUIService";

    /**
     * While true, dismiss() neither unregisters the receiver nor stops the service; createDialog
     * sets it only around its own teardown of the old dialog.
     */
    private boolean mIsSkipToDismiss = false;
    private Context mContext = null;
    private ClipboardNormalDialog mClipboardDialog = null;
    private int mCurrentFormatType = 0;
    private IClipboardDataPasteEvent mCurrentPasteEvent = null;
    /**
     * Snapshots of hardKeyboardHidden and orientation, compared in onConfigurationChanged; taken
     * in the constructor and again each time a dialog is built.
     */
    private int mPrevMobileKeyboardCovered = -1;
    private int mPrevOrientation = Configuration.ORIENTATION_UNDEFINED;

    private static final boolean DEBUG = "eng".equals(Build.TYPE);
    private static final boolean SURVEY_LOG = FloatingFeature.getInstance().getEnableStatus("SEC_FLOATING_FEATURE_CONTEXTSERVICE_ENABLE_SURVEY_MODE");

    /**
     * Static, so dismiss() can reach the starter to stop it.
     */
    private static ClipboardUIServiceStarter mService = null;

    private final static int MSG_SHOW = 1;
    private final static int MSG_DISMISS = 2;
    private final static int MSG_UPDATE_DIALOG = 3;

    public static final int TYPE_EDITOR = 1;
    public static final int TYPE_TEMPLATE = 2;
    private static final String mDismissIntentFromSIP = "DismissClipboardDialogFromIMMService";

    public ClipboardUIService(ClipboardUIServiceStarter service) {
        mContext = service;
        mService = service;

        Configuration cf = mContext.getResources().getConfiguration();
        mPrevMobileKeyboardCovered = cf.hardKeyboardHidden;
        mPrevOrientation = cf.orientation;

        IntentFilter filter = new IntentFilter();
        filter.addAction(mDismissIntentFromSIP);
        filter.addAction(Intent.ACTION_USER_SWITCHED);
        // UserHandle.ALL lets broadcasts sent for any user reach the receiver; it is unregistered
        // in dismiss().
        mContext.registerReceiverAsUser(mReceiver, UserHandle.ALL, filter, null, null);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public void show(int serviceActivityId, IBinder windowToken) throws RemoteException {
        if (DEBUG) Log.d(TAG, "Show ClipboardUIService");
		// Both arguments are ignored; the dialog is built later on the main thread by MSG_SHOW.
		sendMessage(MSG_SHOW);
    }

    @Override
    public void dismiss(int serviceActivityId, boolean isNormalCase) throws RemoteException {
        synchronized (this) {
            if (DEBUG) Log.d(TAG, "Dismiss WritingBuddy dialog. clientID : " + Integer.toHexString(serviceActivityId));

            sendMessage(MSG_DISMISS);
        }
    }

    @Override
    public void setPasteTargetViewType(int layoutType, IClipboardDataPasteEvent clPasteEvent) throws RemoteException {
        // A live dialog is told only when the type changes. For example, type 1 followed by type 1
        // with a new event updates mCurrentPasteEvent but does not call setPasteTargetViewInfo.
        if(mCurrentFormatType != layoutType) {
            if(mClipboardDialog != null) {
                mClipboardDialog.setPasteTargetViewInfo(layoutType, clPasteEvent);
            }
            mCurrentFormatType = layoutType;
        }
        mCurrentPasteEvent = clPasteEvent;
    }

    @Override
    public void showFloatingIconForScrap() throws RemoteException {
        // Do nothing
    }

    @Override
    public boolean isShowing() throws RemoteException {
        synchronized (this) {
            return mClipboardDialog != null ? mClipboardDialog.isShowing() : false;
        }
    }

    @Override
    public float getIconXpos() throws RemoteException {
        return 0;
    }

    @Override
    public float getIconYpos() throws RemoteException {
        return 0;
    }

    @Override
    public int getClipboardUIMode() throws RemoteException {
        return 0;
    }

    public int getClipboardFormatType(){
        return this.mCurrentFormatType;
    }

    public IClipboardDataPasteEvent getClipboardDataPasteEvent(){
        return this.mCurrentPasteEvent;
    }

    /**
     * Removing a pending message of the same kind first collapses bursts: three show() calls
     * before the main thread runs give one createDialog.
     */
    private void sendMessage(int msg) {
        if (mHandler != null) {
            mHandler.removeMessages(msg);
            mHandler.sendEmptyMessage(msg);
        }
    }

    /**
     * Bound to the main looper so that dialog creation and dismissal run on the UI thread,
     * whichever binder thread made the call.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW: {
                    if (DEBUG) Log.d(TAG, "MSG_SHOW");
                    createDialog(false);
                }
                break;

                case MSG_DISMISS:
                // Clearing the reference makes the next MSG_SHOW build a fresh dialog instead of
                // reusing this one.
                if (mClipboardDialog != null) {
                    mClipboardDialog.dismiss();
                    mClipboardDialog = null;
                }
                break;

                default:
                    break;
            }
        }
    };

    public void createDialog(boolean isFromDismiss) {
        synchronized (this) {
            Log.d(TAG, "Create Dialog : CLIPBOARD_TYPE_NORMAL");
            boolean isAttachedClearConfirm = false;

            // Rebuild path: the old dialog's clear-confirm state is saved so that it can be
            // reopened on the new dialog.
            if(isFromDismiss && mClipboardDialog != null){
                isAttachedClearConfirm = mClipboardDialog.isShowClearConfirmDialog();
                mIsSkipToDismiss = true;
                mClipboardDialog.dismiss();
                mClipboardDialog = null;
                mIsSkipToDismiss = false;
            }

            // When not rebuilding, a dialog that is already showing is kept and nothing else
            // happens, so a repeated show is a no-op.
            if (mClipboardDialog == null || !mClipboardDialog.isShowing()) {
                mClipboardDialog = new ClipboardNormalDialog(mContext, this);
                Window window = mClipboardDialog.getWindow();
                // FLAG_LAYOUT_IN_SCREEN is cleared here and added back below, so the net result is
                // that it is set while dim-behind and inset-decor are off.
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR);
                window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                        | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
                WindowManager.LayoutParams lp = window.getAttributes();
                Configuration cf = mContext.getResources().getConfiguration();

                // The snapshot is refreshed so that later configuration changes are compared with
                // the state at the time this dialog was built.
                mPrevMobileKeyboardCovered = cf.hardKeyboardHidden;
                mPrevOrientation = cf.orientation;

                DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
                // The window is sized to the display's full pixel width and height.
                lp.width = metrics.widthPixels;
                lp.height = metrics.heightPixels;
                window.setAttributes(lp);
                mClipboardDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mClipboardDialog.show();

                // This restores the clear confirmation that was open on the dialog just replaced.
                if(isAttachedClearConfirm){
                    mClipboardDialog.showClearConfirmDialog();
                }
            }
        }
    }

    /**
     * The receiver is nulled after unregistering, so a second call skips that step but still calls
     * stopSelf.
     */
    public void dismiss() {
        if(!mIsSkipToDismiss && mService != null){
            if(mReceiver != null && mContext != null){
                try {
                    mContext.unregisterReceiver(mReceiver);
                    mReceiver = null;
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
            mService.stopSelf();
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if(DEBUG) Log.i(TAG, "onConfigurationChanged()");
        // A hard keyboard change with the same orientation is only recorded and not passed on. Any
        // other change, such as a rotation, goes to a showing dialog.
        if(mPrevMobileKeyboardCovered != newConfig.hardKeyboardHidden
                && mPrevOrientation == newConfig.orientation){
            mPrevMobileKeyboardCovered = newConfig.hardKeyboardHidden;
        }else{
            if(mClipboardDialog != null && mClipboardDialog.isShowing()){
                mClipboardDialog.onConfigurationChanged(newConfig);
            }
        }
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG,"onReceive : " + intent.getAction());
            // Both actions route through dismiss(int, boolean), which posts MSG_DISMISS. The
            // receiver itself stays registered.
            if (intent.getAction().equals(mDismissIntentFromSIP)) {
                try {
                    // Immediately finish clipboard
                    ClipboardUIService.this.dismiss(0, true);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else if(intent.getAction().equals(Intent.ACTION_USER_SWITCHED)) {
                try {
                    // Immediately finish clipboard
                    ClipboardUIService.this.dismiss(0, true);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Does nothing unless survey mode is enabled. The four fields go as one ContentValues extra in
     * a broadcast limited to a single package.
     */
    public void insertLog(String appId, String feature, String extra, long value) {
        if(SURVEY_LOG) {
            ContentValues cv = new ContentValues();
            cv.put("app_id", appId);
            cv.put("feature", feature);
            cv.put("extra", extra);
            cv.put("value", value);
            Intent i = new Intent();
            i.setAction("com.samsung.android.providers.context.log.action.USE_APP_FEATURE_SURVEY");
            i.putExtra("data", cv);
            i.setPackage("com.samsung.android.providers.context");
            mContext.sendBroadcast(i);
        }
    }

    /**
     * Uses an explicit component to start the starter service. Failures are logged, not thrown.
     */
    public void startClipboardUIService(){
        try {
            Intent intent  = new Intent();
            intent.setComponent(new ComponentName("com.samsung.android.clipboarduiservice",
                    "com.samsung.android.clipboarduiservice.ClipboardUIServiceStarter"));
            mContext.startService(intent);
        } catch (Exception e) {
            Log.e(TAG, "Starting clipboarduiservice service failed: "+e);
        }
    }
}
