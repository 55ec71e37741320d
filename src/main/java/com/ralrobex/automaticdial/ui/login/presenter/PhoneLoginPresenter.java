/*
 * Drives the login screen. Each public method passes a parameter map and url to LoginModel with a
 * callback that shows progress on start, hides it on finish and routes the server's answer to the
 * View. Status 0 counts as success, and the payload goes to the matching View method. Any other
 * status, and any transport error, goes to loadFailMsg, except in doEdition, which reports only
 * loadEditionFail. The model comes from createModel and, like the View, is reached through
 * BasePresenter's getters.
 */
package com.ralrobex.automaticdial.ui.login.presenter;

import com.callenix.library.base.BasePresenter;
import com.callenix.library.net.BaseResponse;
import com.callenix.library.net.ErrorResponese;
import com.callenix.library.net.MyDFCallBack;
import com.lzy.okgo.request.base.Request;
import com.ralrobex.automaticdial.bean.EditionBean;
import com.ralrobex.automaticdial.bean.PhoneLoginBean;
import com.ralrobex.automaticdial.ui.login.contract.LoginContract;
import com.ralrobex.automaticdial.ui.login.model.LoginModel;

import java.util.HashMap;

public class PhoneLoginPresenter extends BasePresenter<LoginModel, LoginContract.View> implements LoginContract.Presenter {
    /**
     * Every callback later reaches this view through getView(), so it must be the screen that
     * implements LoginContract.View.
     */
    public PhoneLoginPresenter(LoginContract.View view) {
        super(view);
    }

    @Override
    protected LoginModel createModel() {
        return new LoginModel();
    }

    @Override
    public void doLogin(HashMap<String, Object> hashMap, String url) {
        // The argument order is swapped here: the presenter takes (map, url), but the model takes
        // (url, map).
        getModel().doLogin(url, hashMap, new MyDFCallBack<BaseResponse<PhoneLoginBean>>() {
            @Override
            public void onStart(Request<BaseResponse<PhoneLoginBean>, ? extends Request> request) {
                getView().showProgress();
            }

            @Override
            public void onFinish() {
                getView().hideProgress();
            }

            @Override
            public void onSuccess(BaseResponse<PhoneLoginBean> data) {
                // Status 0 is the only success code; a status of 1, for example, sends the data
                // field, not the message, to loadFailMsg, which is why that method accepts an
                // Object.
                if (data.getStatus() == 0) {
                    getView().getLoginSuccess(data.getData());
                } else {
                    getView().loadFailMsg(data.getData());
                }
            }

            @Override
            public void onError(ErrorResponese data) {
                // Transport-level failures arrive as ErrorResponese and are passed on as their
                // toString() text.
                getView().loadFailMsg(data.toString());
            }
        });
    }

    @Override
    public void doWxLogin(HashMap<String, Object> hashMap, String url) {
        // Reuses LoginModel.doLogin; only the url, the parameters and the getWxLoginSuccess target
        // set it apart from phone login.
        getModel().doLogin(url, hashMap, new MyDFCallBack<BaseResponse<PhoneLoginBean>>() {
            @Override
            public void onStart(Request<BaseResponse<PhoneLoginBean>, ? extends Request> request) {
                getView().showProgress();
            }

            @Override
            public void onFinish() {
                getView().hideProgress();
            }

            @Override
            public void onSuccess(BaseResponse<PhoneLoginBean> data) {
                if (data.getStatus() == 0) {
                    getView().getWxLoginSuccess(data.getData());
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
    public void doQQLogin(HashMap<String, Object> hashMap, String url) {
        // Same route as doWxLogin, but on success it delivers to getQQLoginSuccess.
        getModel().doLogin(url, hashMap, new MyDFCallBack<BaseResponse<PhoneLoginBean>>() {
            @Override
            public void onStart(Request<BaseResponse<PhoneLoginBean>, ? extends Request> request) {
                getView().showProgress();
            }

            @Override
            public void onFinish() {
                getView().hideProgress();
            }

            @Override
            public void onSuccess(BaseResponse<PhoneLoginBean> data) {
                if (data.getStatus() == 0) {
                    getView().getQQLoginSuccess(data.getData());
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
        // Goes through doGetCode, which posts exactly as doLogin does, and the callback expects a
        // String payload.
        getModel().doGetCode(url, hashMap, new MyDFCallBack<BaseResponse<String>>() {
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
                    // Unlike the other methods, success hands the View the response message rather
                    // than the data field.
                    getView().getSmCode(data.getMessage());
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
    public void doXieYi(HashMap<String, Object> hashMap, String url) {
        // Reuses doGetCode and the String response type of doSmCode, but on success it passes the
        // data field to getXieyiData.
        getModel().doGetCode(url, hashMap, new MyDFCallBack<BaseResponse<String>>() {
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
                    getView().getXieyiData(data.getData());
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
    public void doEdition(HashMap<String, Object> hashMap, String url) {
        // Posted through doLogin, but the callback is typed for an EditionBean response rather
        // than a PhoneLoginBean.
        getModel().doLogin(url, hashMap, new MyDFCallBack<BaseResponse<EditionBean>>() {
            @Override
            public void onStart(Request<BaseResponse<EditionBean>, ? extends Request> request) {
                getView().showProgress();
            }

            @Override
            public void onFinish() {
                getView().hideProgress();
            }

            @Override
            public void onSuccess(BaseResponse<EditionBean> data) {
                if (data.getStatus() == 0) {
                    getView().getEdition(data.getData());
                } else {
                    // A non-zero status and a transport error both end in loadEditionFail with no
                    // message, so the View cannot tell them apart.
                    getView().loadEditionFail();
                }
            }

            @Override
            public void onError(ErrorResponese data) {
                getView().loadEditionFail();
            }
        });
    }

    @Override
    public void doGetUser(HashMap<String, Object> hashMap, String url) {
        // Posts through doUserInfo and, on status 0, delivers the PhoneLoginBean to getUserInfo
        // rather than getLoginSuccess.
        getModel().doUserInfo(url, hashMap, new MyDFCallBack<BaseResponse<PhoneLoginBean>>() {
            @Override
            public void onStart(Request<BaseResponse<PhoneLoginBean>, ? extends Request> request) {
                getView().showProgress();
            }

            @Override
            public void onFinish() {
                getView().hideProgress();
            }

            @Override
            public void onSuccess(BaseResponse<PhoneLoginBean> data) {
                if (data.getStatus() == 0) {
                    getView().getUserInfo(data.getData());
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
}
