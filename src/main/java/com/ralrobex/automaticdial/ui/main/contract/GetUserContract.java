/*
 * Pairs the profile screen with its presenter: the view calls dogetUser with request parameters
 * and a target (MineFragment passes a full URL), and the presenter answers through the progress,
 * getUserSuccess and loadFailMsg callbacks.
 */
package com.ralrobex.automaticdial.ui.main.contract;

import com.callenix.library.base.ibase.IBasePresenter;
import com.callenix.library.base.ibase.IBaseView;
import com.ralrobex.automaticdial.bean.PhoneLoginBean;

import java.util.HashMap;

public interface GetUserContract {
    interface View extends IBaseView {
        void showProgress();
        void hideProgress();
        void getUserSuccess(PhoneLoginBean Bean);
        void loadFailMsg(Object msg);
    }
    interface Presenter extends IBasePresenter {
        /**
         * 发起请求：传入需要的参数即可
         */
        void dogetUser(HashMap<String, Object> params, String methodName);
    }
}
