/*
 * Wraps one POST call through the DFHttp singleton; MainPresenter uses it for both its banner and
 * JCGuid requests, passing each callback straight through.
 */
package com.ralrobex.automaticdial.ui.main.model;

import com.callenix.library.DFHttp;
import com.callenix.library.base.BaseModel;
import com.callenix.library.net.DFCallBack;

import java.util.HashMap;

public class MainModel extends BaseModel {


    public void doMainBanner(String url, HashMap<String, Object> paramsMap, DFCallBack callBack) {

        DFHttp.getInstance().post(url, this, paramsMap, callBack);
    }


}
