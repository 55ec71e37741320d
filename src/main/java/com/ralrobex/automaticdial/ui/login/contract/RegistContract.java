/*
 * Declares the registration screen's MVP pair: the Presenter posts a parameter map to a url for
 * doRegist or doSmCode, and the View gets a result string, progress toggles or a failure.
 */
package com.ralrobex.automaticdial.ui.login.contract;

import com.callenix.library.base.ibase.IBasePresenter;
import com.callenix.library.base.ibase.IBaseView;

import java.util.HashMap;

/**
 * 描  述：注册页面
 */
public interface RegistContract {
    interface Presenter extends IBasePresenter {
        void doRegist(HashMap<String,Object> map,String url);
        void doSmCode(HashMap<String,Object> map,String url);
    }
    interface View extends IBaseView {
        void getRegistSuccess(String code);
        void getSmCode(String code);
        void showProgress();
        void hideProgress();
        void loadFailMsg(Object msg);
    }
}
