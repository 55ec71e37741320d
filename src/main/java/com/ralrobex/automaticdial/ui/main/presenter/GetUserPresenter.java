/*
 * Runs the user lookup for the main screen: dogetUser hands the URL and parameters to
 * GetUserModel, and an anonymous callback turns that POST's lifecycle into view calls. Progress is
 * shown in onStart and hidden again in onFinish, while the outcome goes to getUserSuccess or
 * loadFailMsg depending on the response status.
 */
package com.ralrobex.automaticdial.ui.main.presenter;

import com.callenix.library.base.BasePresenter;
import com.callenix.library.net.BaseResponse;
import com.callenix.library.net.ErrorResponese;
import com.callenix.library.net.MyDFCallBack;
import com.lzy.okgo.request.base.Request;
import com.ralrobex.automaticdial.bean.PhoneLoginBean;
import com.ralrobex.automaticdial.ui.main.contract.GetUserContract;
import com.ralrobex.automaticdial.ui.main.model.GetUserModel;

import java.util.HashMap;

public class GetUserPresenter extends BasePresenter<GetUserModel, GetUserContract.View> implements GetUserContract.Presenter {

    public GetUserPresenter(GetUserContract.View view) {
        super(view);
    }

    @Override
    protected GetUserModel createModel() {
        return new GetUserModel();
    }

    @Override
    public void dogetUser(HashMap<String, Object> tParams, String url) {
        getModel().doUserInfo(url,tParams, new MyDFCallBack<BaseResponse<PhoneLoginBean>>(){

            @Override
            public void onStart(Request<BaseResponse<PhoneLoginBean>, ? extends Request> request) {
                getView().showProgress();
            }

            @Override
            public void onFinish() {
                getView().hideProgress();
            }

            @Override
            public void onSuccess(BaseResponse<PhoneLoginBean> LoginBean) {
                // Only a status of 0 counts as success; any other status sends the response's data
                // to loadFailMsg instead of getUserSuccess.
                if (LoginBean.getStatus() == 0) {
                    getView().getUserSuccess(LoginBean.getData());
                } else {
                    getView().loadFailMsg(LoginBean.getData());
                }
            }

            @Override
            public void onError(ErrorResponese error) {
                // Errors reported by the callback reach the view as the text of the
                // ErrorResponese's toString.
                getView().loadFailMsg(error.toString());
            }
        });

    }
}
