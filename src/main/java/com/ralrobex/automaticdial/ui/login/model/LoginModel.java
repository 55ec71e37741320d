/*
 * Sends login-screen requests. Each method posts the given map to the given url through the shared
 * DFHttp instance, with the model itself and the caller's callback, so the three methods differ
 * only by name.
 */
package com.ralrobex.automaticdial.ui.login.model;

import com.callenix.library.DFHttp;
import com.callenix.library.base.BaseModel;
import com.callenix.library.net.DFCallBack;

import java.util.HashMap;

public class LoginModel extends BaseModel {
    /**
     * The presenter also uses this for doWxLogin, doQQLogin and doEdition.
     */
    public void doLogin(String url, HashMap<String, Object> hashMap, DFCallBack callBack) {
        DFHttp.getInstance().post(url, this, hashMap, callBack);
    }
    public void doGetCode(String url, HashMap<String, Object> hashMap, DFCallBack callBack) {
        DFHttp.getInstance().post(url, this, hashMap, callBack);
    }
    public void doUserInfo(String url, HashMap<String, Object> hashMap, DFCallBack callBack) {
        DFHttp.getInstance().post(url, this, hashMap, callBack);
    }
}
