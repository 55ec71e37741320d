/*
 * Reads device facts: status bar height, screen size in pixels, and identifiers built from
 * ANDROID_ID or the telephony device id.
 */
package com.callenix.library.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * 设备信息
 */
public class DeviceUtils {

    /**
     * 屏幕宽高（像素）
     */
    public static class ScreenSize {
        public int width;
        public int height;
    }

    /**
     * 状态栏高度（像素）
     */
    public static int getStatusBarHeight(Context context) {
        return NotchUtils.getStatusBarHeight(context);
    }

    public static ScreenSize getScreenSize(Context context) {
        // Uses the current display metrics, so width and height follow the orientation at the
        // moment of the call.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        ScreenSize size = new ScreenSize();
        size.width = dm.widthPixels;
        size.height = dm.heightPixels;
        return size;
    }

    /**
     * 设备唯一标识，由 ANDROID_ID 生成
     */
    public static String commitUniqueID(Context context) {
        // Builds a name-based UUID from the ANDROID_ID's UTF-8 bytes. The same ANDROID_ID always
        // gives the same UUID string, so the value stays stable as long as ANDROID_ID does.
        return UUID.nameUUIDFromBytes(commitAndroidID(context).getBytes(StandardCharsets.UTF_8)).toString();
    }

    public static String commitAndroidID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Needs READ_PHONE_STATE, and throws on Android 10 and later; the caller catches.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String commitIMEI(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Returns whatever TelephonyManager reports. The SuppressLint annotation only silences
        // lint; it grants no permission.
        return tm.getDeviceId();
    }
}
