/*
 * Drives the registration screen. doRegist and doSmCode each post through RegistModel with a
 * callback that shows progress on start, hides it on finish and treats status 0 as success. On
 * success the response's data string goes to getRegistSuccess or getSmCode. On any other status
 * the data, and on a transport error the error's text, goes to loadFailMsg.
 */
package com.ralrobex.automaticdial.ui.login.presenter;

import com.callenix.library.base.BasePresenter;
import com.callenix.library.net.BaseResponse;
import com.callenix.library.net.ErrorResponese;
import com.callenix.library.net.MyDFCallBack;
import com.lzy.okgo.request.base.Request;
import com.ralrobex.automaticdial.ui.login.contract.RegistContract;
import com.ralrobex.automaticdial.ui.login.model.RegistModel;

import java.util.HashMap;

public class RegistPresenter extends BasePresenter<RegistModel, RegistContract.View> implements RegistContract.Presenter {
    /**
     * Every callback later reaches this registration View through getView().
     */
    public RegistPresenter(RegistContract.View view) {
        super(view);
    }

    @Override
    protected RegistModel createModel() {
        return new RegistModel();
    }


    @Override
    public void doRegist(HashMap<String, Object> hashMap, String url) {
        // Parameters arrive as (map, url) and are reordered to (url, map) for the model.
        getModel().doRegistPost(url, hashMap, new MyDFCallBack<BaseResponse<String>>() {
            @Override
            public void onStart(Request<BaseResponse<String>, ? extends Request> request) {
                getView().showProgress();
            }

            @Override
            public void onFinish() {
                getView().hideProgress();
            }

            @Override
            public void onSuccess(BaseResponse<String> data) {
                if (data.getStatus() == 0) {
                    getView().getRegistSuccess(data.getData());
                } else {
                    getView().loadFailMsg(data.getData());
                }
            }

            @Override
            public void onError(ErrorResponese data) {
                getView().loadFailMsg(data.toString());
            }
        });
    }

    @Override
    public void doSmCode(HashMap<String, Object> hashMap, String url) {
        getModel().doGetCodePost(url, hashMap, new MyDFCallBack<BaseResponse<String>>() {
            @Override
            public void onStart(Request<BaseResponse<String>, ? extends Request> request) {
                getView().showProgress();
            }

            @Override
            public void onFinish() {
                getView().hideProgress();
            }

            @Override
            public void onSuccess(BaseResponse<String> data) {
                if (data.getStatus() == 0) {
                    // Here getSmCode receives the data field, whereas the login presenter passes
                    // the message field to its method of the same name.
                    getView().getSmCode(data.getData());
                } else {
                    getView().loadFailMsg(data.getData());
                }
            }

            @Override
            public void onError(ErrorResponese data) {
                // Transport errors reach the View as the ErrorResponese's toString() text, always
                // a String, unlike a failed status's data.
                getView().loadFailMsg(data.toString());
            }
        });
    }
}
