/*
 * Starts a tagged OkGo GET download of url and delivers the result to the given FileCallback.
 */
package com.callenix.library.net;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.request.GetRequest;

public class FileDownUtils {
    public static void fileDown(String url, Object tag, FileCallback callBack) {
        ((GetRequest)OkGo.get(url).tag(tag)).execute(callBack);
    }
}
