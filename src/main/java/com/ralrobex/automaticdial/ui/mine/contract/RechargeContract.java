/*
 * Lists the seven requests a recharge presenter exposes, each taking a parameter map and a URL,
 * along with the seven view callbacks that receive their results. The payment requests return
 * AliPayBean or WxPayBean, getCreateOrder and addLogSuccess receive plain strings, and user
 * details come back as a PhoneLoginBean.
 */
package com.ralrobex.automaticdial.ui.mine.contract;

import com.callenix.library.base.ibase.IBasePresenter;
import com.callenix.library.base.ibase.IBaseView;
import com.ralrobex.automaticdial.bean.AliPayBean;
import com.ralrobex.automaticdial.bean.GetVipBean;
import com.ralrobex.automaticdial.bean.PhoneLoginBean;
import com.ralrobex.automaticdial.bean.WxPayBean;

import java.util.HashMap;
import java.util.List;

public interface RechargeContract {

    interface View extends IBaseView {
        void hideProgress();

        void showProgress();

        /**
         * Typed Object so that any failure payload, not only text, can be passed.
         */
        void loadFailMsg(Object errorMsg);

        //vip列表
        void getVipSuccess(List<GetVipBean> vipList);

        //创建订单成功
        void getCreateOrder(String orderNo);

        //vip套装
        void getVipMonery(String data);

        //添加充值日志
        void addLogSuccess(String nodes);

        //支付宝请求充值
        void getAliRecharge(AliPayBean aliPayBean);

        //微信请求充值
        void getWXRecharge(WxPayBean wxPayBean);

        //用户详情
        void getUserInfo(PhoneLoginBean userInfo);
    }

    interface Presenter extends IBasePresenter {

        void dogetVip(HashMap<String, Object> paramsMap, String url);

        void doCreateOrder(HashMap<String, Object> paramsMap, String url);

        /**
         * The result of doVipMpnery is reported through getVipMonery as a String.
         */
        void doVipMpnery(HashMap<String, Object> paramsMap, String url);

        void addRechargeLog(HashMap<String, Object> paramsMap, String url);

        void doALIRecharge(HashMap<String, Object> paramsMap, String url);

        void doWXRecharge(HashMap<String, Object> paramsMap, String url);

        void doUserInfo(HashMap<String, Object> paramsMap, String url);
    }
}
