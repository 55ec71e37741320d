/*
 * Offers separate list and detail request methods that both POST through DFHttp with the same
 * arguments, so the caller's URL and parameter map alone select the list or the detail endpoint.
 */
package com.ralrobex.automaticdial.ui.mine.model;

import com.callenix.library.DFHttp;
import com.callenix.library.base.BaseModel;
import com.callenix.library.net.DFCallBack;

import java.util.HashMap;

public class FkListModel extends BaseModel {


    public void doGetList(String url, HashMap<String, Object> paramsMap, DFCallBack callBack) {

        DFHttp.getInstance().post(url, this, paramsMap, callBack);
    }

    public void doGetDetail(String url, HashMap<String, Object> paramsMap, DFCallBack callBack) {

        DFHttp.getInstance().post(url, this, paramsMap, callBack);
    }
}
