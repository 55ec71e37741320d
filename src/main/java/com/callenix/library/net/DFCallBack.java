/*
 * Receives the stages of one request. parseStatus gets the parsed BaseResponse and decides whether
 * it counts as a success.
 */
package com.callenix.library.net;

import com.lzy.okgo.request.base.Request;

/**
 * 网络请求回调，T为返回类型。T为BaseResponse时回调整个BaseResponse，否则回调其data。
 * The order is onStart, then onSuccess or onError, then onFinish.
 */
public interface DFCallBack<T> {
    void onStart(Request<T, ? extends Request> request);

    void onSuccess(T data);

    void onError(ErrorResponese error);

    void onFinish();

    /**
     * onSuccess is delivered only when this returns true.
     */
    boolean parseStatus(BaseResponse response);
}
