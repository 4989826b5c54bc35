/*
 * Android service that, on creation, builds a ClipboardUIService and publishes it to
 * ServiceManager under a fixed name, unless that name is already registered. It refuses binding,
 * asks not to be restarted, forwards configuration changes to the UI service, and ends its own
 * process when destroyed.
 */
package com.samsung.android.clipboarduiservice;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;
import android.os.Process;
import android.os.ServiceManager;
import android.util.secutil.Log;

public class ClipboardUIServiceStarter extends Service {

	private static String TAG = "ClipboardUIServiceStarter";
	private IBinder mService;
	private final String SERVICE_NAME = "clipboarduiservice";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		Log.d(TAG, "onCreate");
		// An existing registration leaves mService null, so configuration changes are not
		// forwarded.
		if(ServiceManager.getService(SERVICE_NAME) == null){
			mService = new ClipboardUIService(this);
			if(mService != null){
				ServiceManager.addService(SERVICE_NAME, mService);
			} else {
				Log.e(TAG, "Creating clipboard service object is failed.");
			}
		} else {
			Log.e(TAG, "clipboard service is already registered.");
		}
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy");
		super.onDestroy();
		// The whole process ends with the service.
		Process.killProcess(Process.myPid());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_NOT_STICKY;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if(mService != null) {
			((ClipboardUIService)mService).onConfigurationChanged(newConfig);
		}
		super.onConfigurationChanged(newConfig);
	}
}
