/*
 * Adapts OkGo's string callback to a DFCallBack. It forwards start and finish, turns HTTP failures
 * into ErrorResponese objects, and parses successful or cached bodies with DFJson into the type
 * that OkGoHttp resolved. A parsed response must pass the shared IResponseStatus check and then
 * the callback's own parseStatus before onSuccess receives the data. The isResult flag is set once
 * non-null data has been delivered, so of a cached result and a later network result, at most one
 * reaches onSuccess. Exceptions thrown by the callback are logged and swallowed.
 */
package com.callenix.library.net;

import com.callenix.library.DFJson;
import com.callenix.library.utils.L;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseCallBack extends StringCallback {
    private DFCallBack callBack;
    private IResponseStatus responseStatus;
    private Type type;
    /**
     * Set in onStart, then used in log lines and as the source of the numeric suffix in error
     * messages.
     */
    private String url;
    private boolean isResult;

    public ResponseCallBack(DFCallBack mCallBack, IResponseStatus mResponseStatus, Type mType) {
        this.callBack = mCallBack;
        this.responseStatus = mResponseStatus;
        this.type = mType;
    }

    @Override
    public void onStart(Request<String, ? extends Request> request) {
        url = request.getUrl();
        try{
            callBack.onStart(request);
        }catch (Exception e){
            L.e(e);
        }
    }

    @Override
    public void onCacheSuccess(Response<String> response) {
        super.onCacheSuccess(response);
        L.d("df_log_http",url + "is from cache ---" + response.isFromCache() + " --- isResult:" + isResult);
        // A cached body is handled only while no success has been delivered.
        if(!isResult) {
            handleResponse(response);
        }
    }

    @Override
    public void onSuccess(Response<String> response) {
        L.d("df_log_http",url + "is from cache ---" + response.isFromCache() + " --- isResult:" + isResult);
        if(!isResult) {
           handleResponse(response);
        }
    }

    private void handleResponse(Response<String> response){
        // Cached responses skip the status code check; only a live response with a code other than
        // 200 becomes an error.
        if (!response.isFromCache()&&response.code() != 200) {
            handleError(response);
        } else {
            String body = response.body();
            parseJson(body);
        }
    }

    public void parseJson(String body){
        // If the body is a JSON object with a top-level "status" field readable as a boolean, that
        // field is removed before mapping. When the body is not an object, or the field is missing
        // or not a boolean, the exception is ignored and the original body is parsed.
        try {
            JSONObject responseJson = new JSONObject(body);
            responseJson.getBoolean("status");
            responseJson.remove("status");
            body = responseJson.toString();
        } catch (JSONException e) {
        }
        Object ret = null;
        BaseResponse mBaseResponse = null;
        try {
            // When the declared type is BaseResponse itself, the whole parsed response is
            // delivered. Otherwise the body is read as a BaseResponse wrapping the declared type,
            // and only its data is delivered.
            if(checkBaseResponse()){
                try{
                    BaseResponse<?> mBase = DFJson.getInstance() .fromJson(body,type);
                    ret = mBase;
                    mBaseResponse = mBase;
                }catch (Exception e){
                    L.e(e);
                    // If mapping to the declared type fails, the body is parsed again with Object
                    // data, so the status checks can still run.
                    BaseResponse<?> mBase = DFJson.getInstance() .fromJson(body, new BaseRequestTypeImpl(Object.class));
                    ret = mBase;
                    mBaseResponse = mBase;
                }
            }else{
                try {
                    BaseResponse<?> mBase = DFJson.getInstance() .fromJson(body, new BaseRequestTypeImpl(type));
                    ret = mBase.getData();
                    mBaseResponse = mBase;
                } catch (Exception e) {
                    //是否是实体类型
                    L.e(e);
                    // This fallback fills only mBaseResponse. ret stays null, so the status checks
                    // run but sendSuccess passes nothing on.
                    BaseResponse<?> mBase = DFJson.getInstance() .fromJson(body, new BaseRequestTypeImpl(Object.class));
                    mBaseResponse = mBase;
                }
            }
        } catch (Exception e) {
            L.e(e);
            sendError(new ErrorResponese(-1, "解析异常！！！"));
            return;
        }

        if(mBaseResponse == null) {
            sendError(new ErrorResponese(-1, "返回参数类型异常！！！"));
        } else {
            if(mBaseResponse == null) {
                this.sendSuccess(ret);
            } else {
                boolean isSucess = true;
                // The shared status check runs first. The callback's own parseStatus runs only if
                // the shared check passes or no shared check is set.
                if(this.responseStatus != null) {
                    isSucess = this.responseStatus.parseStatus(mBaseResponse);
                }

                if(isSucess && this.callBack != null) {
                    if(this.callBack.parseStatus(mBaseResponse)) {
                        this.sendSuccess(ret);
                    }
                }
            }
        }
    }


    private void sendSuccess(Object data) {
        // Null data is not delivered and leaves isResult false, so a later network response can
        // still succeed.
        if(data != null) {
            try{
                callBack.onSuccess(data);
            }catch (Exception e){
                L.e(e);
            }
            isResult = true;
        }
    }

    /**
     * Returns true for BaseResponse and for BaseResponse<User>, and false for User or List<User>.
     */
    private boolean checkBaseResponse() {
        boolean isBaseResponse = true;
        if(this.type != BaseResponse.class) {
            if(this.type instanceof ParameterizedType) {
                ParameterizedType pt = (ParameterizedType)this.type;
                if(pt.getRawType() != BaseResponse.class) {
                    isBaseResponse = false;
                }
            } else {
                isBaseResponse = false;
            }
        }

        return isBaseResponse;
    }

    @Override
    public void onError(Response<String> response) {
        super.onError(response);
        handleError(response);
    }

    private void handleError(Response<String> response){
        if(response!=null){
            int code = response.code() ;
            // The URL's hashCode is appended to the messages, so a code shown to the user points
            // back to the request that failed.
            int mReqCode=url.hashCode();
            String mStr = "";
            // Code -1 and codes 404 and 405 get fixed texts. Any other code uses the response
            // message, or the exception message when that is null, followed by the hash suffix.
            switch (code){
                case -1:
                    mStr="网络好像有问题哦，请重试";
                    break;
                case 404:
                    mStr="服务器异常-"+mReqCode;
                    break;
                case 405:
                    mStr="服务器维护中,请稍候-"+mReqCode;
                    break;
                default:
                    mStr=response.message();
                    if(mStr==null){
                        mStr=response.getException().getMessage();
                    }
                    mStr=mStr+"-"+mReqCode;
                    break;
            }
            L.e(url+"---"+url+"---请求异常");
            L.e(response.getException());
            //网络异常回调
            sendError(new ErrorResponese(code,mStr,response.getException()));
        }
    }

    private void sendError(ErrorResponese errorResponese){
        try{
            callBack.onError(errorResponese);
        }catch (Exception e){
            L.e(e);
        }
    }

    @Override
    public void onFinish() {
        try{
            // Forwarded after the request ends, whether it succeeded or failed.
            callBack.onFinish();
        }catch (Exception e){
            L.e(e);
        }
    }

}
