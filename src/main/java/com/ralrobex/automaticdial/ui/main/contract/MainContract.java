/*
 * Pairs the main screen with its presenter: the view requests banner and JCGuidBean lists through
 * dogetBanner and doJcGuid, each given parameters and a method name. The presenter returns each
 * list or a failure message through the matching View callback.
 */
package com.ralrobex.automaticdial.ui.main.contract;

import com.callenix.library.base.ibase.IBasePresenter;
import com.callenix.library.base.ibase.IBaseView;
import com.ralrobex.automaticdial.bean.JCGuidBean;
import com.ralrobex.automaticdial.bean.MainBannerBean;

import java.util.HashMap;
import java.util.List;

public interface MainContract {
    interface View extends IBaseView {
        void showProgress();
        void hideProgress();
        void getBannerSuccess(List<MainBannerBean> data);
        void getJCGuidSuccess(List<JCGuidBean> data);
        void loadFailMsg(Object msg);
    }
    interface Presenter extends IBasePresenter {
        /**
         * 发起请求：传入需要的参数即可
         */
        void dogetBanner(HashMap<String, Object> params, String methodName);
        void doJcGuid(HashMap<String, Object> params, String methodName);

    }
}
