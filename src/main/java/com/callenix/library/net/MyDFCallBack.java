/*
 * Base DFCallBack whose onStart and onFinish do nothing, so a subclass writes only onSuccess and
 * onError. A subclass overrides parseStatus when it wants responses filtered.
 */
package com.callenix.library.net;

import com.lzy.okgo.request.base.Request;

/**
 * DFCallBack for anonymous subclasses that declare their type argument, for example
 * new MyDFCallBack&lt;BaseResponse&lt;User&gt;&gt;(){...}. Every status is passed to onSuccess, so the
 * caller checks getStatus() itself.
 */
public abstract class MyDFCallBack<T> implements DFCallBack<T> {
    @Override
    public void onStart(Request<T, ? extends Request> request) {
    }

    @Override
    public void onFinish() {
    }

    @Override
    public boolean parseStatus(BaseResponse response) {
        return true;
    }
}
