/*
 * Supplies theme style resource ids, picking the clipboard theme from a system property and
 * otherwise using the device-default themes.
 */
package com.samsung.android.clipboarduiservice.util;

import android.os.SystemProperties;

public class GetFWResource {
    public static int getTWClipboardTheme() {
        // An unset property reads as "", so only the exact value "black" selects the numeric id.
        String theme = SystemProperties.get("ro.build.scafe.cream");
        if(theme.equals("black")) {
            return 16975074;
        } else {
            return android.R.style.Theme_DeviceDefault_Light ;
        }
    }

    public static int getDefaultThemeLight() {
        return android.R.style.Theme_DeviceDefault_Light;
    }

    public static int getDefaultTheme() {
        return android.R.style.Theme_DeviceDefault;
    }
}
