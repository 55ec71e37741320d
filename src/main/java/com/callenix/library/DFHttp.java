package com.callenix.library;

import android.app.Application;

import com.callenix.library.base.ibase.IBaseModel;
import com.callenix.library.net.DFCallBack;
import com.callenix.library.net.IDFHttp;
import com.callenix.library.net.IResponseStatus;
import com.callenix.library.net.OkGoHttp;
import com.lzy.okgo.callback.FileCallback;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * <p>Description  : DFHttp.</p>
 * <p>Function     ：网络请求框架，默认使用okgo
 * 使用方法 DFHttp.getInstance()即可使用</p>
 */
public class DFHttp {
    private IDFHttp mDFHttp;
    /**
     * Every DFHttp uses this one OkGoHttp; mDFHttp is never reassigned in this class, so every
     * call below goes to it.
     */
    private static final IDFHttp DEFAULT_HTTP = new OkGoHttp();


    private DFHttp() {
        mDFHttp = DEFAULT_HTTP;
    }

    /**
     * Holder idiom: the JVM builds INSTANCE once, on the first getInstance() call, with no
     * explicit locking.
     */
    private static final class LazyHolder {
        private static final DFHttp INSTANCE = new DFHttp();
    }

    public static DFHttp getInstance() {
        return LazyHolder.INSTANCE;
    }

    /**
     * 初始化网络框架
     *
     * @param application 应用
     */
    public void init(Application application) {
        // DFProxyApplication.initDF() calls this when that proxy is first created.
        mDFHttp.init(application);
    }

    /**
     * get请求
     *
     * @param url      url
     * @param tag      请求tag，用于取消请求
     * @param callBack 回调
     */
    public void get(String url, IBaseModel tag, DFCallBack callBack) {
        mDFHttp.get(url, tag, callBack);
    }

    /**
     * get请求
     *
     * @param url      url
     * @param tag      请求tag，用于取消请求
     * @param params   请求参数
     * @param callBack 回调
     */
    public void get(String url, IBaseModel tag, Map<String, Object> params,
                    DFCallBack callBack) {
        mDFHttp.get(url, tag, params, callBack);
    }

    /**
     * post表单请求
     *
     * @param url      url
     * @param tag      请求tag，用于取消请求
     * @param params   请求参数
     * @param callBack 回调
     */
    public void post(String url, IBaseModel tag, Map<String, Object> params,
                     DFCallBack callBack) {
        mDFHttp.post(url, tag, params, callBack);
    }


    /**
     * post表单请求
     *
     * @param url             url
     * @param tag             请求tag，用于取消请求
     * @param params          请求参数
     * @param uploadFileKey   上传文件的key
     * @param files           上传的文件
     * @param callBack        回调
     */
    public void post(String url, final IBaseModel tag, Map<String, Object> params,
                     String uploadFileKey, List<File> files, DFCallBack callBack) {
        mDFHttp.post(url, tag, params, uploadFileKey, files, callBack);
    }

    /**
     * 下载文件
     *
     * @param url      url
     * @param tag      请求tag，用于取消请求
     * @param callBack 回调
     */
    public void downFile(String url, Object tag, FileCallback callBack) {
        // Unlike the other requests, the tag here is any Object rather than an IBaseModel.
        mDFHttp.downFile(url, tag, callBack);
    }

    /**
     * 取消网络请求
     *
     * @param tag 取消指定Tag的网络请求
     */
    public void cannelRequest(IBaseModel tag) {
        // The tag is passed through unchanged; which requests it matches is decided by the IDFHttp
        // implementation.
        mDFHttp.cannelRequest(tag);
    }

    /**
     * 取消所有网络请求
     */
    public void cannelAllRequest() {
        mDFHttp.cannelAllRequest();
    }

    /**
     * 设置返回码
     *
     * @param responseStatus 返回码
     */
    public void setResponseStatus(IResponseStatus responseStatus) {
        mDFHttp.setResponseStatus(responseStatus);
    }

    /**
     * 清理内存
     */
    public void clearMemory() {
        mDFHttp.clearMemory();
    }
}
