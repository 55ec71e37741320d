/*
 * A Toast whose internal message handler is swapped by reflection for one that catches
 * BadTokenException while still running the original handler's logic.
 */
package com.callenix.library.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.Toast;

import com.callenix.library.utils.L;

import java.lang.reflect.Field;

/**
 * Toast for Android 7.1: there the toast window is added after its token may have expired, and the
 * BadTokenException would crash the app. Its handler drops that exception instead.
 */
public class ToastCompat extends Toast {

    public ToastCompat(Context context) {
        super(context);
        try {
            // mTN and its mHandler are private members of the platform Toast. If either is absent,
            // the exception is logged and the toast keeps its own handler.
            Field tnField = Toast.class.getDeclaredField("mTN");
            tnField.setAccessible(true);
            Object tn = tnField.get(this);
            Field handlerField = tn.getClass().getDeclaredField("mHandler");
            handlerField.setAccessible(true);
            handlerField.set(tn, new SafeHandler((Handler) handlerField.get(tn)));
        } catch (Exception e) {
            L.e(e);
        }
    }

    private static class SafeHandler extends Handler {
        private Handler impl;

        /**
         * Built with the no-argument Handler constructor, so it runs on the looper of the thread
         * that creates the toast.
         */
        SafeHandler(Handler impl) {
            this.impl = impl;
        }

        @Override
        public void dispatchMessage(Message msg) {
            try {
                // Handler.dispatchMessage either runs a message's callback or calls handleMessage,
                // which goes to the wrapped handler, so the catch covers both paths.
                super.dispatchMessage(msg);
            } catch (WindowManager.BadTokenException e) {
                L.e(e);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            impl.handleMessage(msg);
        }
    }
}
