/*
 * Reads this app's versionCode from the package manager.
 */
package com.callenix.library.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用信息
 */
public class AppUtils {
    /**
     * versionCode，取不到时为0
     */
    public static int getVersionCode(Context context) {
        try {
            // Flags 0 asks for the basic package record, which is enough to read versionCode.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            L.e(e);
            return 0;
        }
    }
}
