/*
 * Detects a display notch by asking vendor-specific system APIs, mostly through reflection, and
 * reads the status bar height from system resources. isNotch tries the Huawei, Vivo, OPPO and MIUI
 * checks in that order and stops at the first true one. Each probe catches its exceptions and
 * falls back to false or a zero size, so a device without the vendor API reports no notch.
 */
package com.callenix.library.utils;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

public class NotchUtils {

    public static final int VIVO_NOTCH = 0x00000020;//是否有刘海
    public static final int VIVO_FILLET = 0x00000008;//是否有圆角

    public static boolean isNotch(Context context){
        // Each earlier check that comes back false costs a class lookup or feature query before
        // the next one is tried.
        if (NotchUtils.hasNotchAtHuawei(context) || NotchUtils.hasNotchAtVivo(context) || NotchUtils.hasNotchAtOPPO(context) || NotchUtils.hasNotchAtMIUI()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断华为是否有刘海
     *
     * @return 是否有刘海
     */
    public static boolean hasNotchAtHuawei(Context context) {
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            // Loaded through the app's class loader; on a device without this class the lookup
            // throws and the method returns false.
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            // The method is static, so the class object passed as receiver is ignored; the Boolean
            // result is unboxed.
            ret = (Boolean) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.e("Notch", "hasNotchAtHuawei ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("Notch", "hasNotchAtHuawei NoSuchMethodException");
        } catch (Exception e) {
            Log.e("Notch", "hasNotchAtHuawei Exception");
        } finally {
            // Returning from finally makes ret the result on every path, whatever was caught.
            return ret;
        }
    }

    /**
     * 获取华为刘海宽高
     */
    public static int[] getNotchSizeAtHuawei(Context context) {
        // Defaults to a zero width and height when the vendor call is unavailable.
        int[] ret = new int[]{0, 0};
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            ret = (int[]) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            // Unlike the Huawei notch check, failures here go through L, so they appear only in
            // debug builds and carry caller info.
            L.e("Notch", "getNotchSizeAtHuawei ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            L.e("Notch", "getNotchSizeAtHuawei NoSuchMethodException");
        } catch (Exception e) {
            L.e("Notch", "getNotchSizeAtHuawei Exception");
        } finally {
            return ret;
        }
    }


    /**
     * 判断VIVO是否有刘海
     *
     * @return 是否有刘海
     */
    public static boolean hasNotchAtVivo(Context context) {
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class FtFeature = cl.loadClass("android.util.FtFeature");
            Method method = FtFeature.getMethod("isFeatureSupport", int.class);
            // Asks the feature API about the notch flag; the result comes back boxed and is
            // unboxed here.
            ret = (Boolean) method.invoke(FtFeature, VIVO_NOTCH);
        } catch (ClassNotFoundException e) {
            Log.e("Notch", "hasNotchAtVivo ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("Notch", "hasNotchAtVivo NoSuchMethodException");
        } catch (Exception e) {
            Log.e("Notch", "hasNotchAtVivo Exception");
        } finally {
            return ret;
        }
    }

    /**
     * 判断OPPO是否有刘海
     *
     * @return 是否有刘海
     */
    public static boolean hasNotchAtOPPO(Context context) {
        boolean ret = false;
        try {
            // A plain system feature query, with no reflection needed.
            ret = context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        } catch (Exception e) {
            L.e("Notch", "hasNotchAtOPPO Exception");
        }
        return ret;
    }

    /**
     * 判断小米是否有刘海，当前总是返回false
     *
     * @return 是否有刘海
     */
    public static boolean hasNotchAtMIUI() {
        boolean ret = false;
        return ret;
    }

    /**
     * 获取状态栏高度
     *
     * @return 状态栏高度（像素），取不到时为0
     */
    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources()
                .getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the resource does not exist, which leaves the height at 0.
        int height=0;
        if (resourceId > 0) {
            height = context.getResources().getDimensionPixelSize(resourceId);
        }
        return height;
    }

}
