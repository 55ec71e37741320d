/*
 * Thin model that sends the user-info request as a POST through the shared DFHttp instance,
 * passing this model, the parameters and the caller's callback.
 */
package com.ralrobex.automaticdial.ui.main.model;

import com.callenix.library.DFHttp;
import com.callenix.library.base.BaseModel;
import com.callenix.library.net.DFCallBack;

import java.util.HashMap;

public class GetUserModel extends BaseModel {


    public void doUserInfo(String url, HashMap<String, Object> paramsMap, DFCallBack callBack) {
        DFHttp.getInstance().post(url, this, paramsMap, callBack);
    }
}
