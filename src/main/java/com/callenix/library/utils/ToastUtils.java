/*
 * Shows centered toasts built from a custom layout that is always inflated with the application
 * context. Only one toast is kept at a time: each new one cancels the previous one before a fresh
 * toast and view are built. Calls made off the main thread or with an empty message show nothing.
 */
package com.callenix.library.utils;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.callenix.library.DFProxyApplication;
import com.callenix.library.R;
import com.callenix.library.widget.ToastCompat;

/**
 * Toast
 */
public class ToastUtils {
    private static Toast toast;
    private static TextView msgTv;

    public static void longToast(Context context, int sourceId) {
        String msg = "";
        try {
            // If the resource lookup fails, msg stays empty and showToast then shows nothing.
            msg = DFProxyApplication.getInstance().getContext().getString(sourceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        showToast(context, msg, Toast.LENGTH_LONG);
    }


    public static void longToast(Context context, String text) {
        showToast(context, text, Toast.LENGTH_LONG);
    }

    /**
     * 显示Toast，仅在主线程中执行成功
     */
    public static void showToast(Context context, String msg, int length) {
        if (Looper.myLooper() != Looper.getMainLooper()) {//当前不在主线程中
            L.e("toast", "当前不在主线程中，无法toast：" + msg);
            return;
        }
        if (!TextUtils.isEmpty(msg)) {
            try {
                makeText(msg, length).show();
            } catch (Exception e) {
                L.e(e);
            }
        }
    }


    /**
     * 正常显示 Toast
     */
    private static Toast makeText(String msg, int length) {
        Context context = DFProxyApplication.getInstance().getContext();
        // Cancelling and clearing the previous toast makes the branch below run on every call, so
        // each call gets a new toast, view and text view.
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        if (toast == null || msgTv == null) {
            // API 25 gets ToastCompat instead of the platform Toast.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {//7.1
                toast = new ToastCompat(context);
            } else {
                toast = new Toast(context);
            }

            View v = LayoutInflater.from(context)
                    .inflate(R.layout.toast_layout, null);
            msgTv = (TextView) v.findViewById(R.id.toast_msg);
            toast.setView(v);
            toast.setGravity(Gravity.CENTER, 0, 0);
            // The duration is set only here, when the toast is built.
            toast.setDuration(length);
        }
        msgTv.setText(msg);
        return toast;
    }
}
