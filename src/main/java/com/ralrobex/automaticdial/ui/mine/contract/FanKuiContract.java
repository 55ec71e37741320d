/*
 * Declares two requests, doFankui and subPic, each taking a parameter map and a URL; the view
 * receives progress toggles, a string result for each request and an Object failure message.
 */
package com.ralrobex.automaticdial.ui.mine.contract;

import com.callenix.library.base.ibase.IBasePresenter;
import com.callenix.library.base.ibase.IBaseView;

import java.util.HashMap;

public interface FanKuiContract {

    interface View extends IBaseView {
        void hideProgress();

        void showProgress();

        void loadFailMsg(Object errorMsg);

        void getFankuiSuccess(String data);

        void getSubPicSuccess(String data);

    }

    interface Presenter extends IBasePresenter {

        void doFankui(HashMap<String, Object> paramsMap,  String url);

        void subPic(HashMap<String, Object> paramsMap,  String url);

    }
}
