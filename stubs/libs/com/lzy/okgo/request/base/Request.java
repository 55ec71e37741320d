// Stand-in for OkGo's base request (com.lzy.okgo.request.base.Request): url, tag, text params and the Call that runs it.
package com.lzy.okgo.request.base;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.adapter.Call;
import com.lzy.okgo.cache.policy.NoCachePolicy;
import com.lzy.okgo.callback.Callback;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class Request<T, R extends Request> {
    protected String url;
    protected Object tag;
    protected Map<String, List<String>> urlParams = new LinkedHashMap<>();
    private Call<T> call;

    public Request(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    /**
     * Replaces the key's earlier values unless isReplace is given as false.
     */
    @SuppressWarnings("unchecked")
    public R params(String key, String value, boolean... isReplace) {
        List<String> values = urlParams.get(key);
        if (values == null || isReplace.length == 0 || isReplace[0]) {
            values = new ArrayList<>();
            urlParams.put(key, values);
        }
        values.add(value);
        return (R) this;
    }

    public String getUrl() {
        return url;
    }

    @SuppressWarnings("unchecked")
    public R call(Call<T> call) {
        this.call = call;
        return (R) this;
    }

    /**
     * Runs through the Call given to call(), or else sends the request with no cache. The
     * callback also converts the response body.
     */
    public void execute(Callback<T> callback) {
        if (call != null) {
            call.execute(callback);
        } else {
            new NoCachePolicy<>(this).requestAsync(null, callback);
        }
    }

    protected abstract okhttp3.Request generateRequest();

    public okhttp3.Call getRawCall() {
        return OkGo.getInstance().getOkHttpClient().newCall(generateRequest());
    }
}
