// Stand-in for OkGo's no-cache policy (com.lzy.okgo.cache.policy.NoCachePolicy): sends the request and delivers the answer on the main thread.
package com.lzy.okgo.cache.policy;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheEntity;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.io.IOException;

public class NoCachePolicy<T> {
    protected Request<T, ? extends Request> request;
    protected okhttp3.Call rawCall;
    protected Callback<T> mCallback;

    public NoCachePolicy(Request<T, ? extends Request> request) {
        this.request = request;
    }

    public void requestAsync(CacheEntity<T> cacheEntity, Callback<T> callback) {
        mCallback = callback;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCallback.onStart(request);
                try {
                    prepareRawCall();
                } catch (Throwable throwable) {
                    onError(Response.<T>error(false, rawCall, null, throwable));
                    return;
                }
                requestNetworkAsync();
            }
        });
    }

    protected void runOnUiThread(Runnable run) {
        OkGo.getInstance().getDelivery().post(run);
    }

    public synchronized okhttp3.Call prepareRawCall() throws Throwable {
        if (rawCall != null) {
            throw new IllegalStateException("Already executed!");
        }
        rawCall = request.getRawCall();
        return rawCall;
    }

    /**
     * 404 and 5xx are errors; any other status is converted and delivered as a success.
     */
    protected void requestNetworkAsync() {
        rawCall.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                // There is no retry here, unlike the library, which retries timeouts up to the
                // request's retry count.
                onError(Response.<T>error(false, call, null, e));
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) {
                int code = response.code();
                if (code == 404 || code >= 500) {
                    response.close();
                    // A plain IOException, where the library reports the 404 and 5xx case with its
                    // own HttpException.
                    onError(Response.<T>error(false, call, response, new IOException("HTTP " + code)));
                    return;
                }
                try {
                    T body = mCallback.convertResponse(response);
                    onSuccess(Response.success(false, body, call, response));
                } catch (Throwable throwable) {
                    onError(Response.<T>error(false, call, response, throwable));
                }
            }
        });
    }

    /**
     * A call cancelled through OkGo.cancelTag or cancelAll delivers nothing more.
     */
    private boolean isCanceled() {
        return rawCall != null && rawCall.isCanceled();
    }

    public void onSuccess(final Response<T> success) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isCanceled()) return;
                mCallback.onSuccess(success);
                mCallback.onFinish();
            }
        });
    }

    public void onError(final Response<T> error) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isCanceled()) return;
                mCallback.onError(error);
                mCallback.onFinish();
            }
        });
    }
}
