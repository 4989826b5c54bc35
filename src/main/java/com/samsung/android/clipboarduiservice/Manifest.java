/*
 * Holds a custom permission name as a string constant for use in code.
 */
package com.samsung.android.clipboarduiservice;

public final class Manifest {
    public static final class permission {
        public static final String CLIPBOARDSAVESERVICE_PERMISSION =
                "com.samsung.clipboardsaveservice.CLIPBOARDSAVESERVICE_PERMISSION";
    }
}
