/*
 * Network layer for the splash screen: both methods forward to the shared DFHttp instance, passing
 * this model and the caller's callback, which receives the response.
 */
package com.ralrobex.automaticdial.ui.splash.model;

import com.callenix.library.DFHttp;
import com.callenix.library.base.BaseModel;
import com.callenix.library.net.DFCallBack;

import java.util.HashMap;

public class SplashPicModel extends BaseModel {
    public void loadSplash(String url, DFCallBack dfCallBack) {
        DFHttp.getInstance().get(url, this, dfCallBack);
    }

    public void loadData(String url, HashMap<String, Object> params, DFCallBack dfCallBack) {
        DFHttp.getInstance().post(url, this, params, dfCallBack);
    }
}
