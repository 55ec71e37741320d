/*
 * Handles two requests, doFankui and subPic, and sends both through AboutModel.doAboutUser, the
 * same model call AboutPresenter uses. Only the URL and map passed in tell the two requests apart;
 * the callbacks then route the reply to getFankuiSuccess or getSubPicSuccess. Each request shows
 * progress when it starts and hides it when it finishes. Status 0 counts as success; on any other
 * status, doFankui passes the response data to loadFailMsg, while subPic passes the response
 * message.
 */
package com.ralrobex.automaticdial.ui.mine.presenter;

import com.callenix.library.base.BasePresenter;
import com.callenix.library.net.BaseResponse;
import com.callenix.library.net.ErrorResponese;
import com.callenix.library.net.MyDFCallBack;
import com.lzy.okgo.request.base.Request;
import com.ralrobex.automaticdial.ui.mine.contract.FanKuiContract;
import com.ralrobex.automaticdial.ui.mine.model.AboutModel;

import java.util.HashMap;

public class FankuiPresenter extends BasePresenter<AboutModel, FanKuiContract.View> implements FanKuiContract.Presenter {


    public FankuiPresenter(FanKuiContract.View view) {
        super(view);
    }

    @Override
    protected AboutModel createModel() {
        // Builds an AboutModel rather than a model of its own, so any change to
        // AboutModel.doAboutUser affects this screen too.
        return new AboutModel();
    }

    @Override
    public void doFankui(HashMap<String, Object> map, String url) {
        // The endpoint is set entirely by url, so the caller must pass the address meant for
        // doFankui.
        getModel().doAboutUser(url, map, new MyDFCallBack<BaseResponse<String>>() {
            @Override
            public void onStart(Request request) {
                getView().showProgress();
            }

            @Override
            public void onFinish() {
                getView().hideProgress();

            }

            @Override
            public void onSuccess(BaseResponse<String> stringBaseResponse) {
                if (stringBaseResponse.getStatus() == 0) {
                    getView().getFankuiSuccess(stringBaseResponse.getData());
                } else {
                    // On a non-zero status, the text shown is whatever the reply holds in data,
                    // not its message field.
                    getView().loadFailMsg(stringBaseResponse.getData());
                }
            }

            @Override
            public void onError(ErrorResponese error) {

                getView().loadFailMsg(error.toString());

            }
        });
    }

    @Override
    public void subPic(HashMap<String, Object> map, String url) {
        // Uses the same model call as doFankui, so only the url argument selects this endpoint.
        getModel().doAboutUser(url, map, new MyDFCallBack<BaseResponse<String>>() {
            @Override
            public void onStart(Request request) {
                getView().showProgress();
            }

            @Override
            public void onFinish() {
                getView().hideProgress();
            }

            @Override
            public void onSuccess(BaseResponse<String> mediaBeanBaseResponse) {
                if (mediaBeanBaseResponse.getStatus() == 0) {
                    getView().getSubPicSuccess(mediaBeanBaseResponse.getData());
                } else {
                    // Unlike doFankui, the failure path here shows the response message.
                    getView().loadFailMsg(mediaBeanBaseResponse.getMessage());
                }
            }

            @Override
            public void onError(ErrorResponese error) {
                getView().loadFailMsg(error.toString());
            }
        });
    }
}
