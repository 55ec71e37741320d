/*
 * Contract for the HTTP layer: init once with the Application, then get, post with optional file
 * upload, or download. Each request carries a tag so its requests can later be cancelled by that
 * tag.
 */
package com.callenix.library.net;

import android.app.Application;

import com.callenix.library.base.ibase.IBaseModel;
import com.lzy.okgo.callback.FileCallback;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 网络请求框架的接口，DFHttp 调用
 */
public interface IDFHttp {
    void init(Application application);

    void get(String url, IBaseModel tag, DFCallBack callBack);

    void get(String url, IBaseModel tag, Map<String, Object> params, DFCallBack callBack);

    void post(String url, IBaseModel tag, Map<String, Object> params, DFCallBack callBack);

    void post(String url, IBaseModel tag, Map<String, Object> params, String uploadFileKey, List<File> files, DFCallBack callBack);

    void downFile(String url, Object tag, FileCallback callBack);

    /**
     * Replaces the app-wide status check.
     */
    void setResponseStatus(IResponseStatus responseStatus);

    void clearMemory();

    /**
     * Cancels every request started with this tag, for example when its model is destroyed.
     */
    void cannelRequest(IBaseModel tag);

    void cannelAllRequest();
}
