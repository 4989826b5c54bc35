/*
 * Checks NetworkUtil's Wi-Fi, mobile and either-one checks against network states set on
 * Robolectric's shadow ConnectivityManager, and GetFWResource's theme choice from a system
 * property. Each network call replaces the info for one type only, so later steps inherit the
 * other type's last state.
 */
package com.samsung.android.clipboarduiservice.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class DeviceStateTest {
    /**
     * Installs a NetworkInfo for one network type, marked available, with its detailed and coarse
     * states both connected or both disconnected.
     */
    static void network(int type, boolean connected) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0,
                true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    @Test
    public void wifiMobileAndEither() {
        Context context = RuntimeEnvironment.getApplication();
        network(ConnectivityManager.TYPE_WIFI, true);
        network(ConnectivityManager.TYPE_MOBILE, false);
        assertTrue(NetworkUtil.isWifiConnected(context));
        assertFalse(NetworkUtil.isPacketConnected(context));
        // isDataConnected is true when either type is connected.
        assertTrue(NetworkUtil.isDataConnected(context));

        network(ConnectivityManager.TYPE_WIFI, false);
        network(ConnectivityManager.TYPE_MOBILE, true);
        assertFalse(NetworkUtil.isWifiConnected(context));
        assertTrue(NetworkUtil.isPacketConnected(context));
        assertTrue(NetworkUtil.isDataConnected(context));

        // Wi-Fi is still disconnected from the step above, so both types are down.
        network(ConnectivityManager.TYPE_MOBILE, false);
        assertFalse(NetworkUtil.isDataConnected(context));
    }

    @Test
    public void themeFollowsTheCreamProperty() {
        // The property value decides the theme: black expects the given numeric resource ID and
        // white the light device-default theme, while the default theme only has to resolve to a
        // style resource.
        ShadowSystemProperties.override("ro.build.scafe.cream", "black");
        assertEquals(16975074, GetFWResource.getTWClipboardTheme());
        ShadowSystemProperties.override("ro.build.scafe.cream", "white");
        assertEquals(android.R.style.Theme_DeviceDefault_Light, GetFWResource.getTWClipboardTheme());
        Resources res = RuntimeEnvironment.getApplication().getResources();
        assertEquals("style", res.getResourceTypeName(GetFWResource.getDefaultTheme()));
    }
}
