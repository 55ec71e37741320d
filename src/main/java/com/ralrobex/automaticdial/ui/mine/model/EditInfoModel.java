/*
 * Holds two POST wrappers, doSubPic and doEditInfo, that call DFHttp identically; they differ only
 * in name, so the URL passed in alone decides which server action runs.
 */
package com.ralrobex.automaticdial.ui.mine.model;

import com.callenix.library.DFHttp;
import com.callenix.library.base.BaseModel;
import com.callenix.library.net.DFCallBack;

import java.util.HashMap;

public class EditInfoModel extends BaseModel {


    public void doSubPic(String url, HashMap<String, Object> paramsMap, DFCallBack callBack) {
        DFHttp.getInstance().post(url, this, paramsMap, callBack);
    }

    public void doEditInfo(String url, HashMap<String, Object> paramsMap, DFCallBack callBack) {
        DFHttp.getInstance().post(url, this, paramsMap, callBack);
    }
}
