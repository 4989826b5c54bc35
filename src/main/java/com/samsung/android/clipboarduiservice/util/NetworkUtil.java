/*
 * Answers whether the device has a Wi-Fi or mobile data connection by asking ConnectivityManager
 * for per-type NetworkInfo. isDataConnected combines the two checks. Each check is true only when
 * the info exists and is both available and connected. It is false for a missing service, missing
 * info or any exception.
 */
package com.samsung.android.clipboarduiservice.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    public static boolean isDataConnected(Context context) {

        // Wi-Fi is asked first; the mobile check runs only when Wi-Fi reports false.
        if(isWifiConnected(context) || isPacketConnected(context)) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isWifiConnected(Context context) {

        ConnectivityManager m_NetConnectMgr;
        NetworkInfo info;
        boolean bConnect = false;
        boolean bRet = false;

        m_NetConnectMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            if (m_NetConnectMgr != null) {
                info = m_NetConnectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // When no info exists for this type, bConnect stays false, so an absent network
                // reads as disconnected.
                if(info != null) {
                    if (info.isAvailable() && info.isConnected()){
                        bConnect = true;
                    }else{
                        bConnect = false;
                    }
                }
                bRet = bConnect;
            }
        } catch (Exception ex) {
            bRet = false;
        }

        return bRet;
    }

    public static boolean isPacketConnected(Context context) {

        ConnectivityManager m_NetConnectMgr;
        NetworkInfo info;
        boolean bConnect = false;
        boolean bRet = false;

        m_NetConnectMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            if (m_NetConnectMgr != null) {
                // Same logic as isWifiConnected, but for the mobile network type.
                info = m_NetConnectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if(info != null) {
                    if (info.isAvailable() && info.isConnected()){
                        bConnect = true;
                    }else{
                        bConnect = false;
                    }
                }
                bRet = bConnect;
            }
        } catch (Exception ex) {
            bRet = false;
        }

        return bRet;
    }
}
