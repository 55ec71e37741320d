/*
 * Runs a payment: doPay calls PayTask.payV2 on a new thread, then switches to the activity's UI
 * thread. There onResult turns the result map's resultStatus into exactly one callback, or none if
 * no callback was given.
 */
package com.ralrobex.automaticdial.alipay;

import android.app.Activity;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

/**
 * 支付宝支付：在子线程调起PayTask，结果在主线程交给回调
 */
public class Alipay {

    /** 支付结果解析错误 */
    public static final int ERROR_RESULT = 1;
    /** 支付失败 */
    public static final int ERROR_PAY = 2;
    /** 网络连接错误 */
    public static final int ERROR_NETWORK = 3;

    private Activity mActivity;
    private String mParams;
    private AlipayResultCallBack mCallback;

    public interface AlipayResultCallBack {
        void onSuccess();

        void onDealing();

        void onError(int error_code);

        void onCancel();
    }

    public Alipay(Activity activity, String params, AlipayResultCallBack callback) {
        mActivity = activity;
        mParams = params;
        mCallback = callback;
    }

    public void doPay() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // payV2 blocks until the payment flow ends, which is why it runs on its own thread
                // rather than the main thread.
                final Map<String, String> result = new PayTask(mActivity).payV2(mParams, true);
                // The callback, and any UI it touches, therefore runs on the activity's UI thread.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onResult(result);
                    }
                });
            }
        }).start();
    }

    private void onResult(Map<String, String> result) {
        // With no callback the result is dropped.
        if (mCallback == null) {
            return;
        }
        // A null map and a missing or empty resultStatus both lead to ERROR_RESULT.
        String resultStatus = result == null ? null : result.get("resultStatus");
        if (TextUtils.isEmpty(resultStatus)) {
            mCallback.onError(ERROR_RESULT);
        } else if (TextUtils.equals(resultStatus, "9000")) {
            mCallback.onSuccess();
        } else if (TextUtils.equals(resultStatus, "8000")) {
            mCallback.onDealing();
        } else if (TextUtils.equals(resultStatus, "6001")) {
            mCallback.onCancel();
        } else if (TextUtils.equals(resultStatus, "6002")) {
            mCallback.onError(ERROR_NETWORK);
        } else {
            mCallback.onError(ERROR_PAY);
        }
    }
}
