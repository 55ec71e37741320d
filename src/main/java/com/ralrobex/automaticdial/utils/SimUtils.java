package com.ralrobex.automaticdial.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

public class SimUtils {

    /**
     * The TelephonyManager.SIM_STATE_* of a card slot (5 is SIM_STATE_READY); a slot the phone
     * does not have is SIM_STATE_ABSENT.
     */
    public static int getSimState(int slotIndex, Context context) {
        if (context == null) {
            return TelephonyManager.SIM_STATE_UNKNOWN;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return TelephonyManager.SIM_STATE_UNKNOWN;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && slotIndex >= tm.getPhoneCount()) {
            return TelephonyManager.SIM_STATE_ABSENT;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return tm.getSimState(slotIndex);
        }
        try {
            Method getSimState = TelephonyManager.class.getMethod("getSimState", int.class);
            return (Integer) getSimState.invoke(tm, slotIndex);
        } catch (Exception e) {
            return slotIndex == 0 ? tm.getSimState() : TelephonyManager.SIM_STATE_UNKNOWN;
        }
    }
}
