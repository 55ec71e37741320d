package com.ralrobex.automaticdial.utils;

import android.content.Context;
import android.os.Build;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.ralrobex.automaticdial.App;

import java.lang.reflect.Method;

public class CallUtils {
    private static final String TAG = "CallUtils";

    /**
     * Ends the current call, if any. May be called off the main thread and with a null context.
     */
    public static void endCall(Context context) {
        Context appContext = context != null ? context.getApplicationContext() : App._context;
        if (appContext == null) {
            return;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                TelecomManager tm = (TelecomManager) appContext.getSystemService(Context.TELECOM_SERVICE);
                if (tm != null) {
                    tm.endCall();
                }
            } else {
                // Before Android 9 there is no public call for it: ITelephony.endCall.
                TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
                Method getITelephony = TelephonyManager.class.getDeclaredMethod("getITelephony");
                getITelephony.setAccessible(true);
                Object telephony = getITelephony.invoke(tm);
                telephony.getClass().getMethod("endCall").invoke(telephony);
            }
        } catch (Exception e) {
            Log.e(TAG, "endCall failed", e);
        }
    }
}
