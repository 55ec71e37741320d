// Stand-in for OkGo's call adapter (com.lzy.okgo.adapter.Call): what a request runs through once call() has set it.
package com.lzy.okgo.adapter;

import com.lzy.okgo.callback.Callback;

/**
 * Only execute(Callback) exists here; the library's Call can also cancel, clone and run
 * synchronously.
 */
public interface Call<T> {
    void execute(Callback<T> callback);
}
