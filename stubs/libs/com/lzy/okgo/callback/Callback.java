// Stand-in for OkGo's callback (com.lzy.okgo.callback.Callback): converts the body, then gets onStart, onSuccess or onError, and onFinish on the main thread.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

/**
 * There is no uploadProgress or downloadProgress here, unlike the library's Callback.
 */
public interface Callback<T> {
    void onStart(Request<T, ? extends Request> request);

    void onSuccess(Response<T> response);

    void onCacheSuccess(Response<T> response);

    void onError(Response<T> response);

    void onFinish();

    /**
     * Runs on OkHttp's thread.
     */
    T convertResponse(okhttp3.Response response) throws Throwable;
}
