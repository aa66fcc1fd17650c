/*
 * Static helpers used across the app: debug logging under one fixed tag, and reading the installed
 * package's version code, which falls back to 0 when the package lookup fails.
 */
package com.evratia.viettivitonghop;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

public final class AppUtils {
    private static final String TAG = "viettivitonghop";

    public static final void log(String message) {
        Log.d(TAG, message);
    }

    public static final int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            AppUtils.log(e.toString());
            // Zero lets callers compare versions without handling the exception themselves.
            return 0;
        }
    }
}
