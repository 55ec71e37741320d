/*
 * Pairs a view with its presenter for two requests, doEdit and subPic, each taking a parameter map
 * and a URL; their outcomes return to the view as strings through getEditSuccess and
 * getSubPicSuccess.
 */
package com.ralrobex.automaticdial.ui.mine.contract;

import com.callenix.library.base.ibase.IBasePresenter;
import com.callenix.library.base.ibase.IBaseView;

import java.util.HashMap;

public interface EditInfoContract {

    interface View extends IBaseView {
        void hideProgress();

        void showProgress();

        void loadFailMsg(String errorMsg);

        void getEditSuccess(String data);

        void getSubPicSuccess(String data);

    }

    interface Presenter extends IBasePresenter {

        void doEdit(HashMap<String, Object> paramsMap,  String url);

        void subPic(HashMap<String, Object> paramsMap,  String url);

    }
}
