/*
 * Two POST wrappers over DFHttp, doGetVipMonery and doGoRecharge, with identical bodies; which
 * server call happens depends only on the URL and parameters supplied, and results go to the given
 * callback.
 */
package com.ralrobex.automaticdial.ui.mine.model;

import com.callenix.library.DFHttp;
import com.callenix.library.base.BaseModel;
import com.callenix.library.net.DFCallBack;

import java.util.HashMap;

public class RechargeModel extends BaseModel {


    public void doGetVipMonery(String url, HashMap<String, Object> paramsMap, DFCallBack callBack) {

        DFHttp.getInstance().post(url, this, paramsMap, callBack);
    }

    public void doGoRecharge(String url, HashMap<String, Object> paramsMap, DFCallBack callBack) {

        DFHttp.getInstance().post(url, this, paramsMap, callBack);
    }
}
