/*
 * Stand-in for the device framework's floating-feature table, which AOSP lacks: a feature is the
 * boolean system property of its name (false when unset).
 */
package com.samsung.android.feature;

import android.os.SystemProperties;

public class FloatingFeature {
    private static final FloatingFeature sInstance = new FloatingFeature();

    public static FloatingFeature getInstance() {
        return sInstance;
    }

    public boolean getEnableStatus(String name) {
        return SystemProperties.getBoolean(name, false);
    }
}
