/*
 * Sends one request through AboutModel.doAboutUser and turns the reply into a call on the view.
 * doAbout passes the caller's URL and parameter map to the model, along with a callback that shows
 * progress when the request starts and hides it when it finishes. A reply with status 0 hands its
 * string data to getAboutData. Any other status, or an error, goes to loadFailMsg instead.
 */
package com.ralrobex.automaticdial.ui.mine.presenter;

import com.callenix.library.base.BasePresenter;
import com.callenix.library.net.BaseResponse;
import com.callenix.library.net.ErrorResponese;
import com.callenix.library.net.MyDFCallBack;
import com.lzy.okgo.request.base.Request;
import com.ralrobex.automaticdial.ui.mine.contract.AboutContract;
import com.ralrobex.automaticdial.ui.mine.model.AboutModel;

import java.util.HashMap;

public class AboutPresenter extends BasePresenter<AboutModel, AboutContract.View> implements AboutContract.Presenter {


    public AboutPresenter(AboutContract.View view) {
        super(view);
    }

    @Override
    protected AboutModel createModel() {
        // Returns a new AboutModel each time it is called; doAbout reaches the model only through
        // getModel().
        return new AboutModel();
    }

    @Override
    public void doAbout(HashMap<String, Object> map, String url) {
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
            public void onSuccess(BaseResponse<String> aboutBeanBaseResponse) {
                // Only status 0 counts as success; for example, status 1 with message "x" calls
                // loadFailMsg("x"), and the data is not used.
                if (aboutBeanBaseResponse.getStatus() == 0) {
                    getView().getAboutData(aboutBeanBaseResponse.getData());
                } else {
                    getView().loadFailMsg(aboutBeanBaseResponse.getMessage());
                }
            }

            @Override
            public void onError(ErrorResponese error) {
                getView().loadFailMsg(error.toString());
            }
        });
    }


}
