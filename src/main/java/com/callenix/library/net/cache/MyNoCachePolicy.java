/*
 * Runs an uncached network request whose start and preparation happen on the main thread: the
 * callback gets onStart, the raw call is prepared, and the network request begins only if that
 * succeeds; a preparation failure ends with onError then onFinish.
 */
package com.callenix.library.net.cache;

import com.lzy.okgo.cache.CacheEntity;
import com.lzy.okgo.cache.policy.NoCachePolicy;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

/**
 * 无缓存策略，在主线程中准备请求后发起网络请求
 */
public class MyNoCachePolicy<T> extends NoCachePolicy<T> {
    public MyNoCachePolicy(Request<T, ? extends Request> request) {
        super(request);
    }

    @Override
    public void requestAsync(final CacheEntity<T> cacheEntity, final Callback<T> callback) {
        // Stored in the shared field so that the network step started below reports to the same
        // callback.
        mCallback = callback;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCallback.onStart(request);
                try {
                    prepareRawCall();
                } catch (Throwable throwable) {
                    Response<T> error = Response.error(false, rawCall, null, throwable);
                    mCallback.onError(error);
                    mCallback.onFinish();
                    return;
                }
                requestNetworkAsync();
            }
        });
    }
}
