// Stand-in for OkGo's entry point (com.lzy.okgo.OkGo): sends requests through OkHttp 3 and delivers on the main thread.
package com.lzy.okgo;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/**
 * No common headers, common params, retry count or cache mode are kept here, unlike the library's
 * OkGo.
 */
public class OkGo {
    private Handler mDelivery;
    private OkHttpClient okHttpClient;

    private OkGo() {
    }

    private static final class LazyHolder {
        private static final OkGo INSTANCE = new OkGo();
    }

    public static OkGo getInstance() {
        return LazyHolder.INSTANCE;
    }

    /**
     * Nothing to set up: the client comes from setOkHttpClient, the delivery from the main Looper.
     */
    public OkGo init(Application app) {
        return this;
    }

    public OkGo setOkHttpClient(OkHttpClient okHttpClient) {
        this.okHttpClient = okHttpClient;
        return this;
    }

    public synchronized OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient();
        }
        return okHttpClient;
    }

    /**
     * Handler on the main Looper: every callback is delivered through it.
     */
    public synchronized Handler getDelivery() {
        if (mDelivery == null) {
            mDelivery = new Handler(Looper.getMainLooper());
        }
        return mDelivery;
    }

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }

    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }

    /**
     * Cancels the queued and running calls whose request carries this tag. A cancelled call ends
     * without onError or onFinish.
     */
    public void cancelTag(Object tag) {
        if (tag == null) return;
        for (Call call : getOkHttpClient().dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
        for (Call call : getOkHttpClient().dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
    }

    public void cancelAll() {
        getOkHttpClient().dispatcher().cancelAll();
    }
}
