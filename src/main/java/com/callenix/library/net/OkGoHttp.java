/*
 * Implements the app's HTTP interface on top of OkGo. get and post check the URL, add parameters
 * and files, and attach MyCacheCall for caching. They then check connectivity and send the request
 * with a ResponseCallBack, which parses the body into the type argument declared by the DFCallBack
 * subclass. That type is found by reflection once per URL and callback class and kept in
 * mapTypeByUrl; checkUrl also searches this map to recover a URL when the caller passes an empty
 * one. init must run first so OkGo uses the shared OkHttp client.
 */
package com.callenix.library.net;

import android.app.Application;
import android.text.TextUtils;

import com.callenix.library.DFProxyApplication;
import com.callenix.library.base.ibase.IBaseModel;
import com.callenix.library.net.cache.MyCacheCall;
import com.callenix.library.utils.L;
import com.callenix.library.utils.NetUtils;
import com.callenix.library.utils.OkHttpUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;

import java.io.File;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OkGoHttp implements IDFHttp {
    private IResponseStatus responseStatus;
    /**
     * Keys have the form url + "##" + callback class name, and values are the callback's resolved
     * response type. Entries are only added, never replaced, and clearMemory removes them all.
     */
    private Map<String, Type> mapTypeByUrl;

    public OkGoHttp() {
        mapTypeByUrl = new HashMap<>();
    }

    @Override
    public void init(Application application) {
        // The custom client is set right after OkGo is initialised, so requests sent afterwards
        // use the shared OkHttp configuration.
        OkGo.getInstance().init(application);
        //使用自定义okhttp配置
        OkGo.getInstance().setOkHttpClient(OkHttpUtils.getInstance().getClientNet());
    }

    @Override
    public void get(String url, IBaseModel  baseModel, DFCallBack callBack) {
        get(url, baseModel, null, callBack);
    }

    @Override
    public void get(String url, IBaseModel baseModel, Map<String, Object> params, DFCallBack callBack) {
        _get(url, baseModel, params, callBack);
    }

    @Override
    public void post(String url, IBaseModel baseModel, Map<String, Object> params, DFCallBack callBack) {
        post(url, baseModel, params, null, null, callBack);
    }

    @Override
    public void post(final String url, IBaseModel baseModel, final Map<String, Object> params, final String uploadFileKey, final List<File> files, final DFCallBack callBack) {
        _post(url, baseModel, params, uploadFileKey, files, callBack);
    }

    @Override
    public void downFile(final String url, Object tag, FileCallback callback) {
        ((GetRequest) OkGo.get(url).tag(tag)).execute(callback);
    }

    private void _get(String url, Object tag, Map<String, Object> params, DFCallBack callBack) {
        url = checkUrl(url, callBack);
        if (url != null) {
            // Tagging the request with the model lets cannelRequest cancel every request that
            // model started.
            GetRequest getRequest = OkGo.get(url).tag(tag);
            //加入参数
            addParams(getRequest, params);
            execute(getRequest, callBack);
        }
    }

    private void _post(String url, Object tag, Map<String, Object> params, String uploadFileKey, List< File > files, DFCallBack callBack) {
        url = checkUrl(url, callBack);
        if (url != null) {
            PostRequest postRequest = OkGo.post(url).tag(tag);
            //加入参数
            addParams(postRequest, params);
            // Files are attached only when a key is given and the list holds at least one file;
            // otherwise the post carries only form parameters.
            if (!TextUtils.isEmpty(uploadFileKey) && files != null && files.size() > 0)
                postRequest.addFileParams(uploadFileKey, files);
            execute(postRequest, callBack);
        }
    }

    /**
     * The cache call is attached before loading executes the request, so MyCacheCall decides how
     * the cache and the network are used.
     */
    private void execute(Request request, DFCallBack callBack) {
        //设置缓存
        request.call(new MyCacheCall(request));
        //配置Loading
        loading(request, callBack);
    }

    /**
     * 配置请求回调
     */
    private void loading(Request request, DFCallBack callBack) {
        //判断是否有网络
        if (NetUtils.isNetworkAvailable(DFProxyApplication.getInstance().getContext())) {
            // For url "/api/user" and callback class com.x.UserCb, the key is
            // "/api/user##com.x.UserCb". A hit on this key skips the reflection in getType.
            String key = request.getUrl() + "##" + callBack.getClass().getName();
            if (mapTypeByUrl.containsKey(key)) {
                Type type = mapTypeByUrl.get(key);
                request.execute(new ResponseCallBack(callBack, responseStatus, type));
            } else {
                Type type = getType(callBack);
                //避免未发请求错误
                if (type != null) {
                    mapTypeByUrl.put(key, type);
                    request.execute(new ResponseCallBack(callBack, responseStatus, type));
                }
            }
        } else {
            //无网络回调
            try {
                // Without a network connection the request is never executed, and the callback
                // receives error code -2 at once. Any exception the callback throws is logged.
                callBack.onError(new ErrorResponese(-2, "无网络服务，请检查重试"));
            } catch (Exception e) {
                L.e(e);
            }
        }
    }

    /**
     * Returns the given URL unchanged when it is not empty. Otherwise it returns the URL part of
     * the first cached key that ends with this callback's class name, so a callback passed without
     * a URL repeats an earlier request. When one class has several URLs, the map's iteration order
     * decides which one is used. A null result means the request is dropped.
     */
    private String checkUrl(String url, DFCallBack callBack) {
        L.e(url);
        L.debugStackTrace();
        //检查URL异常
        if (TextUtils.isEmpty(url)) {
            //缓存中查找不为空的url
            for (String mUrl : mapTypeByUrl.keySet()) {
                if (mUrl.endsWith(callBack.getClass().getName())) {
                    // The key is split on "##", and its first part is the original URL.
                    String[] strs = mUrl.split("##");
                    url = strs[0];
                    L.e("df_log_http", "request url is null but from cache url" + strs[0] + " in callback is " + callBack);
                    break;
                }
            }
            if (TextUtils.isEmpty(url)) {
                L.e("df_log_http", "request cancle by url is null in callback is " + callBack);
                return null;
            }
        }

        return url;
    }

    /**
     * Every value is sent in its String.valueOf form, so a null value becomes the text "null". A
     * URL that contains "appv3", in any letter case, also gets system=1.
     */
    private void addParams(GetRequest getRequest, Map<String, Object> params) {
        if (params != null) {
            for (String key : params.keySet()) {
                getRequest.params(key, String.valueOf(params.get(key)));
            }
        }
        if (getRequest.getUrl().toLowerCase().contains("appv3")) {
            //兼容加入标记
            getRequest.params("system", "1");
        }
    }

    /**
     * Works like the GET version, except that File values are added as file parameters instead of
     * text.
     */
    private void addParams(PostRequest postRequest, Map<String, Object> params) {
        if (params != null) {
            for (String key : params.keySet()) {
                Object value = params.get(key);
                if (value instanceof File) {
                    postRequest.params(key, (File) value);
                } else {
                    postRequest.params(key, String.valueOf(value));
                }
            }
        }
        if (postRequest.getUrl().toLowerCase().contains("appv3")) {
            //兼容加入标记
            postRequest.params("system", "1");
        }
    }

    /**
     * Reads the first type argument from the callback class's generic superclass, or from its
     * first generic interface when the superclass is plain Object. For class UserCb extends
     * DFCallBack<User>, the result is User. When no type argument is found, the callback receives
     * error -1 and null is returned.
     */
    private Type getType(DFCallBack callBack) {
        if (callBack == null)
            return null;
        //验证并获取Type
        boolean isError = false;
        Type type = null;
        Class<?> callClass = DFCallBack.class;
        Class<?> sourceClass = callBack.getClass();
        //是否DFCallBack子类
        if (callClass.isAssignableFrom(sourceClass)) {
            //获取对象genericSuperType 为Object.class 时取第一个接口的类型
            Type genericSuperType = sourceClass.getGenericSuperclass();
            if (genericSuperType == Object.class) {
                Type[] mGenericInterfaces = sourceClass.getGenericInterfaces();
                if (mGenericInterfaces != null && mGenericInterfaces.length > 0)
                    genericSuperType = mGenericInterfaces[0];
            }

            //判断genericSuperType是否为null 不为null 判断genericSuperType是否为ParameterizedType（泛型）
            if (genericSuperType != null && genericSuperType instanceof ParameterizedType) {
                ParameterizedType pt = (ParameterizedType) genericSuperType;
                Type[] genericTypes = pt.getActualTypeArguments();
                if (genericTypes != null && genericTypes.length > 0) {
                    type = genericTypes[0];
                    return type;
                }
            }
        }
        if (!isError) {
            callBack.onError(new ErrorResponese(-1, "DFCallBack无添加返回类型"));
            L.e("df_log_http", "DFCallBack无添加返回类型 : " + callBack);
        }
        return type;
    }

    @Override
    public void setResponseStatus(IResponseStatus responseStatus) {
        this.responseStatus = responseStatus;
    }

    @Override
    public void clearMemory() {
        //清除缓存
        this.mapTypeByUrl.clear();
    }

    @Override
    public void cannelRequest(IBaseModel baseModel) {
        // Cancels by the same model tag that _get and _post attach to their requests.
        OkGo.getInstance().cancelTag(baseModel);
    }

    @Override
    public void cannelAllRequest() {
        OkGo.getInstance().cancelAll();
    }

}
