/*
 * Drives recharge-related requests. It fetches the member amount and the VIP info list, creates an
 * order, starts the AliPay or WX recharge, submits a recharge log and reloads the current user.
 * Every method forwards the caller's URL and map to RechargeModel: the two VIP lookups go through
 * doGetVipMonery and the rest through doGoRecharge, so the url argument alone picks the endpoint.
 * Callbacks turn each reply into one view call. Most requests succeed on status 0, but the two
 * recharge calls need status 1. Order creation and the recharge log leave their start and finish
 * hooks to the base callback, and the log ignores its reply entirely.
 */
package com.ralrobex.automaticdial.ui.mine.presenter;

import com.callenix.library.base.BasePresenter;
import com.callenix.library.net.BaseResponse;
import com.callenix.library.net.ErrorResponese;
import com.callenix.library.net.MyDFCallBack;
import com.lzy.okgo.request.base.Request;
import com.ralrobex.automaticdial.bean.AliPayBean;
import com.ralrobex.automaticdial.bean.GetVipBean;
import com.ralrobex.automaticdial.bean.PhoneLoginBean;
import com.ralrobex.automaticdial.bean.WxPayBean;
import com.ralrobex.automaticdial.ui.mine.contract.RechargeContract;
import com.ralrobex.automaticdial.ui.mine.model.RechargeModel;

import java.util.HashMap;
import java.util.List;

public class RechargePresenter extends BasePresenter<RechargeModel, RechargeContract.View> implements RechargeContract.Presenter {

    public RechargePresenter(RechargeContract.View view) {
        super(view);
    }

    @Override
    protected RechargeModel createModel() {
        // Returns a new RechargeModel each time it is called; every request below reaches the
        // model through getModel().
        return new RechargeModel();
    }


    /**
     * 获取会员金额
     */
    @Override
    public void doVipMpnery(HashMap<String, Object> map, String url) {
        // On status 0, the amount string goes to getVipMonery; any other status shows the server
        // message.
        getModel().doGetVipMonery(url, map, new MyDFCallBack<BaseResponse<String>>() {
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
                    getView().getVipMonery(stringBaseResponse.getData());

                } else {
                    getView().loadFailMsg(stringBaseResponse.getMessage());
                }
            }

            @Override
            public void onError(ErrorResponese error) {
                getView().loadFailMsg(error.toString());

            }
        });
    }

    /**
     * 创建订单
     */
    @Override
    public void doCreateOrder(HashMap<String, Object> map, String url) {
        // The start and finish hooks only call up to MyDFCallBack, so this request makes no
        // showProgress or hideProgress call of its own.
        getModel().doGoRecharge(url, map, new MyDFCallBack<BaseResponse<String>>() {
            @Override
            public void onStart(Request request) {
                super.onStart(request);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onSuccess(BaseResponse<String> stringBaseResponse) {
                if (stringBaseResponse.getStatus() == 0) {
                    // On status 0, the data string goes to getCreateOrder; on any other status,
                    // the data field rather than the message is sent to loadFailMsg.
                    getView().getCreateOrder(stringBaseResponse.getData());
                } else {
                    getView().loadFailMsg(stringBaseResponse.getData());
                }
            }

            // This handler is empty, so on an error the view gets neither a result nor a message.
            @Override
            public void onError(ErrorResponese error) {

            }
        });
    }


    /**
     * 支付宝充值接口
     */
    @Override
    public void doALIRecharge(HashMap<String, Object> map, String url) {
        // Goes through the same doGoRecharge call as order creation; the AliPayBean type on the
        // callback has to match what getAliRecharge accepts.
        getModel().doGoRecharge(url, map, new MyDFCallBack<BaseResponse<AliPayBean>>() {
            @Override
            public void onStart(Request request) {
                getView().showProgress();
            }

            @Override
            public void onFinish() {
                getView().hideProgress();
            }

            @Override
            public void onSuccess(BaseResponse<AliPayBean> stringBaseResponse) {
                // Here success means status 1, unlike the status 0 checks elsewhere in this class;
                // a reply with status 0 takes the loadFailMsg branch with its data.
                if (stringBaseResponse.getStatus() == 1) {
                    getView().getAliRecharge(stringBaseResponse.getData());
                } else {
                    getView().loadFailMsg(stringBaseResponse.getData());
                }
            }

            @Override
            public void onError(ErrorResponese error) {
                getView().loadFailMsg(error.toString());

            }
        });
    }

    /**
     * 微信充值接口
     */
    @Override
    public void doWXRecharge(HashMap<String, Object> map, String url) {
        // Mirrors doALIRecharge, passing WxPayBean data to getWXRecharge, and it too succeeds only
        // on status 1.
        getModel().doGoRecharge(url, map, new MyDFCallBack<BaseResponse<WxPayBean>>() {
            @Override
            public void onStart(Request request) {
                getView().showProgress();
            }

            @Override
            public void onFinish() {
                getView().hideProgress();
            }

            @Override
            public void onSuccess(BaseResponse<WxPayBean> stringBaseResponse) {
                // Status 1 is required here as well; for example, status 0 sends the data to
                // loadFailMsg.
                if (stringBaseResponse.getStatus() == 1) {
                    getView().getWXRecharge(stringBaseResponse.getData());
                } else {
                    getView().loadFailMsg(stringBaseResponse.getData());
                }
            }

            @Override
            public void onError(ErrorResponese error) {
                getView().loadFailMsg(error.toString());

            }
        });
    }

    /**
     * 提交充值记录，结果不处理
     */
    @Override
    public void addRechargeLog(HashMap<String, Object> map, String url) {
        // Both hooks defer to the base callback, and the success and error handlers are empty, so
        // the view never hears how this request ended.
        getModel().doGoRecharge(url, map, new MyDFCallBack<BaseResponse<String>>() {
            @Override
            public void onStart(Request request) {
                super.onStart(request);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onSuccess(BaseResponse<String> stringBaseResponse) {

            }

            @Override
            public void onError(ErrorResponese error) {

            }
        });
    }


    /**
     * 获取当前用户信息
     */
    @Override
    public void doUserInfo(HashMap<String, Object> map, String url) {
        // Also goes through doGoRecharge; the PhoneLoginBean callback type decides how data is
        // read before it reaches getUserInfo.
        getModel().doGoRecharge(url, map, new MyDFCallBack<BaseResponse<PhoneLoginBean>>() {
            @Override
            public void onStart(Request request) {
                getView().showProgress();
            }

            @Override
            public void onFinish() {
                getView().hideProgress();
            }

            @Override
            public void onSuccess(BaseResponse<PhoneLoginBean> phoneLoginBeanBaseResponse) {
                if (phoneLoginBeanBaseResponse.getStatus() == 0) {
                    getView().getUserInfo(phoneLoginBeanBaseResponse.getData());
                } else {
                    // On a non-zero status, the data field is passed to loadFailMsg rather than
                    // the message.
                    getView().loadFailMsg(phoneLoginBeanBaseResponse.getData());

                }

            }

            @Override
            public void onError(ErrorResponese error) {
                getView().loadFailMsg(error.toString());

            }
        });
    }



    /**
     * 获取vip信息列表
     */
    @Override
    public void dogetVip(HashMap<String, Object> map, String url) {
        // Reuses doGetVipMonery with a list type, so the same model call yields either an amount
        // string or a list of GetVipBean, depending on the callback and url.
        getModel().doGetVipMonery(url, map, new MyDFCallBack<BaseResponse<List<GetVipBean>>>() {
            @Override
            public void onStart(Request request) {
                getView().showProgress();
            }

            @Override
            public void onFinish() {
                getView().hideProgress();
            }

            @Override
            public void onSuccess(BaseResponse<List<GetVipBean>> phoneLoginBeanBaseResponse) {
                if (phoneLoginBeanBaseResponse.getStatus() == 0) {
                    // The list goes to getVipSuccess as received, so an empty list is passed on
                    // unchanged.
                    getView().getVipSuccess(phoneLoginBeanBaseResponse.getData());
                } else {
                    getView().loadFailMsg(phoneLoginBeanBaseResponse.getData());

                }

            }

            @Override
            public void onError(ErrorResponese error) {
                getView().loadFailMsg(error.toString());

            }
        });
    }
}
