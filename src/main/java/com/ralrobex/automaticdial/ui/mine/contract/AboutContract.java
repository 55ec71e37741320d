/*
 * Pairs the About screen with its presenter: doAbout takes parameters and a URL, and results reach
 * the view as a plain string or an error message.
 */
package com.ralrobex.automaticdial.ui.mine.contract;

import com.callenix.library.base.ibase.IBasePresenter;
import com.callenix.library.base.ibase.IBaseView;

import java.util.HashMap;

public interface AboutContract {

    interface View extends IBaseView {
        void hideProgress();

        void showProgress();

        void loadFailMsg(String errorMsg);


        void getAboutData(String data);

    }

    interface Presenter extends IBasePresenter {

        void doAbout(HashMap<String, Object> paramsMap, String url);
    }
}
