/*
 * Runs a request asynchronously through MyNoCachePolicy and passes the outcome to the given
 * callback.
 */
package com.callenix.library.net.cache;

import com.lzy.okgo.adapter.Call;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.request.base.Request;

/**
 * 请求的执行，不使用缓存（MyNoCachePolicy）
 */
public class MyCacheCall<T> implements Call<T> {
    private Request<T, ? extends Request> request;

    public MyCacheCall(Request<T, ? extends Request> request) {
        this.request = request;
    }

    @Override
    public void execute(Callback<T> callback) {
        // Each execute makes a new policy object, so no state carries over between calls.
        new MyNoCachePolicy<>(request).requestAsync(null, callback);
    }
}
