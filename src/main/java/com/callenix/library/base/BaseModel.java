/*
 * Base for model classes that send every HTTP call through the shared DFHttp singleton and pass
 * the model itself along with each one. The overloads that take MapParams call build() to turn
 * them into a plain map before delegating. onDestroy hands the same instance to cannelRequest, so
 * requests started by this model are cancelled together when the owning presenter tears it down.
 */
package com.callenix.library.base;

import com.callenix.library.DFHttp;
import com.callenix.library.base.ibase.IBaseModel;
import com.callenix.library.net.DFCallBack;
import com.callenix.library.net.MapParams;
import com.callenix.library.utils.L;
import com.lzy.okgo.callback.FileCallback;

import java.io.File;
import java.util.List;
import java.util.Map;

public abstract class BaseModel implements IBaseModel {


    public void get(String url, DFCallBack callBack) {
        DFHttp.getInstance().
                get(url, this, callBack);
    }

    public void get(String url, MapParams params, DFCallBack callBack) {
        DFHttp.getInstance().
                get(url, this, params.build(), callBack);
    }

    public void post(String url, MapParams params, DFCallBack callBack) {
        post(url, params.build(), callBack);
    }

    public void post(String url, Map<String, Object> params, DFCallBack callBack) {
        DFHttp.getInstance().post(url, this, params, callBack);
    }

    public void post(String url, MapParams params, String uploadFileKey, List<File> filesList, DFCallBack callBack) {
        DFHttp.getInstance().post(url, this, params.build(), uploadFileKey, filesList, callBack);
    }

    public void downFile(String imageUrl, FileCallback callBack) {
        DFHttp.getInstance().downFile(imageUrl, this, callBack);
    }

    @Override
    public void onDestroy() {
        L.e(this.getClass().getSimpleName() + " M 销毁前清除数据");
        // Uses the same instance that every get, post and downFile call above passed in, so it
        // targets only this model's requests.
        DFHttp.getInstance().cannelRequest(this);
    }
}
