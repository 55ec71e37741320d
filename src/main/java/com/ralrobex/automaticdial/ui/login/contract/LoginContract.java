/*
 * Declares the login screen's MVP pair. The Presenter sends each request as a parameter map plus a
 * url. The View receives the parsed result or a failure, with showProgress and hideProgress around
 * each request. When doEdition fails, the View gets loadEditionFail with no message.
 */
package com.ralrobex.automaticdial.ui.login.contract;

import com.callenix.library.base.ibase.IBasePresenter;
import com.callenix.library.base.ibase.IBaseView;
import com.ralrobex.automaticdial.bean.EditionBean;
import com.ralrobex.automaticdial.bean.PhoneLoginBean;

import java.util.HashMap;

public interface LoginContract {
    interface Presenter extends IBasePresenter {
        void doLogin(HashMap<String, Object> hashMap, String url);
        void doWxLogin(HashMap<String, Object> hashMap, String url);
        void doQQLogin(HashMap<String, Object> hashMap, String url);
        void doSmCode(HashMap<String, Object> hashMap, String url);
        void doEdition(HashMap<String, Object> hashMap, String url);
        void doGetUser(HashMap<String, Object> hashMap, String url);
        void doXieYi(HashMap<String, Object> hashMap, String url);
    }
    interface View extends IBaseView {
        void getLoginSuccess(PhoneLoginBean loginBean);
        void getWxLoginSuccess(PhoneLoginBean loginBean);
        void getQQLoginSuccess(PhoneLoginBean loginBean);
        void getSmCode(String code);
        void getEdition(EditionBean editionBean);
        void getUserInfo(PhoneLoginBean loginBean);
        void getXieyiData(String data);
        void loadEditionFail();
        void showProgress();
        void hideProgress();
        /**
         * Takes an Object because callers pass either the response's data payload or an error's
         * toString() text.
         */
        void loadFailMsg(Object msg);
    }
}
