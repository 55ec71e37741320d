/*
 * Sends registration-screen requests by posting the map to the url through the shared DFHttp
 * instance; both methods are identical apart from name, and results come back only through the
 * callback.
 */
package com.ralrobex.automaticdial.ui.login.model;

import com.callenix.library.DFHttp;
import com.callenix.library.base.BaseModel;
import com.callenix.library.net.DFCallBack;

import java.util.HashMap;

/**
 * 描  述：注册页面
 */
public class RegistModel extends BaseModel {
    public void doRegistPost(String url, HashMap<String, Object> hashMap, DFCallBack callBack) {
        DFHttp.getInstance().post(url, this, hashMap, callBack);
    }
    public void doGetCodePost(String url, HashMap<String, Object> hashMap, DFCallBack callBack) {
        DFHttp.getInstance().post(url, this, hashMap, callBack);
    }
}
