/*
 * Sends the About request as a POST through the shared DFHttp instance, passing this model, the
 * parameters and the caller's callback unchanged.
 */
package com.ralrobex.automaticdial.ui.mine.model;

import com.callenix.library.DFHttp;
import com.callenix.library.base.BaseModel;
import com.callenix.library.net.DFCallBack;

import java.util.HashMap;

public class AboutModel extends BaseModel {


    public void doAboutUser(String url, HashMap<String, Object> paramsMap, DFCallBack callBack) {
        DFHttp.getInstance().post(url, this, paramsMap, callBack);
    }

}
