/*
 * Runs the membership recharge screen: it shows the cached profile, fetches fresh user info and
 * the list of membership tiers, and pays for the chosen tier. Presenter callbacks carry the data:
 * the tier list fills up to three cards and creates an order for the first tier, and each card tap
 * creates a new order for its tier. The pay button sends the latest orderId to the Alipay or
 * WeChat endpoint chosen by zf_type, and the returned order data starts the matching SDK. Alipay
 * success arrives through a callback and WeChat success through a broadcast; both open a dialog
 * that refetches user info and refreshes the member status. The pay button relies on orderId,
 * vipid and viptitle, which the tier callbacks must set first.
 */
package com.ralrobex.automaticdial.ui.mine.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callenix.library.DFImage;
import com.callenix.library.base.BaseMvpActivity;
import com.callenix.library.utils.ToastUtils;
import com.othershe.nicedialog.BaseNiceDialog;
import com.othershe.nicedialog.NiceDialog;
import com.othershe.nicedialog.ViewConvertListener;
import com.othershe.nicedialog.ViewHolder;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.ralrobex.automaticdial.R;
import com.ralrobex.automaticdial.alipay.Alipay;
import com.ralrobex.automaticdial.bean.AliPayBean;
import com.ralrobex.automaticdial.bean.GetVipBean;
import com.ralrobex.automaticdial.bean.PhoneLoginBean;
import com.ralrobex.automaticdial.bean.WxPayBean;
import com.ralrobex.automaticdial.ui.mine.contract.RechargeContract;
import com.ralrobex.automaticdial.ui.mine.presenter.RechargePresenter;
import com.ralrobex.automaticdial.utils.SPUtils;
import com.ralrobex.automaticdial.utils.SharedPreferencesUtils;
import com.ralrobex.automaticdial.utils.StatusBarUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RechargeActivity extends BaseMvpActivity<RechargePresenter> implements RechargeContract.View {

    private TextView tv_title1;
    private TextView tv_title2;
    private TextView tv_title3;
    private TextView tv_title4;
    private TextView tv_name;
    private TextView tv_state;
    private ImageView img_title_bar_left;
    private ImageView iv_head;
    private LinearLayout ll_vip1;
    /**
     * Filled by getVipSuccess; card n's click handler reads element n-1, so cards map to tiers in
     * the order the server returns them.
     */
    private List<GetVipBean> listVip=new ArrayList<>();
    private LinearLayout ll_vip2;
    private LinearLayout ll_vip3;
    private CheckBox cb_zfb;
    private CheckBox cb_wx;
    private TextView tv_btnok;
    /**
     * Created again for each WeChat payment, using the app id from the server's payment response.
     */
    private IWXAPI api;
    /**
     * Set only by getCreateOrder; every tier selection creates a new order and replaces it, so the
     * pay button always sends the most recent order.
     */
    private String orderId;
    /**
     * 0 selects Alipay (the default) and 1 selects WeChat; only the two checkbox handlers change
     * it.
     */
    private int zf_type = 0;
    private String uid;
    private TextView tv_vipprice1;
    private TextView tv_vipprice2;
    private TextView tv_vipprice3;
    private TextView tv_vipprice4;
    /**
     * vipid and viptitle are read by createOrder from these fields, so each caller assigns both
     * before calling it.
     */
    private String vipid;
    private String viptitle;
    /**
     * Action of the broadcast that signals a WeChat payment success; the receiver is registered
     * for this action only.
     */
    private static String WXPAYSUCCESS = "wxpaysuccess";
    private LinearLayout mLlZhifbao;
    private LinearLayout mLlWeixin;
    /**
     * * 微信支付成功 回调
     */
    private BroadcastReceiver wxPayBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only this action opens the success dialog; any other action received is ignored.
            if (action.equals(WXPAYSUCCESS)) {
                successDialog();
            }
        }
    };

    @Override
    public int getContentViewId() {
        return R.layout.activity_recharge;
    }

    @Override
    public void initData() {
        setTitle("会员充值");
         // This id is sent with the user-info request, order creation and the refresh after
         // payment.
         uid = SPUtils.getInstance().getString("userId");

    }
    private void initStatusBar() {
        // 设置根布局的参数
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        // 设置状态栏透明
        StatusBarUtil.setTranslucentStatus(this);
        // 一般的手机的状态栏文字和图标都是白色的, 可如果你的应用也是纯白色的, 或导致状态栏文字看不清
        // 所以如果你是这种情况,请使用以下代码, 设置状态使用深色文字图标风格, 否则你可以选择性注释掉这个if内容
        if (!StatusBarUtil.setStatusBarDarkTheme(this, true)) {
            // 如果不支持设置深色风格 为了兼容总不能让状态栏白白的看不清, 于是设置一个状态栏颜色为半透明,
            // 这样半透明+白=灰, 状态栏的文字能看得清
            StatusBarUtil.setStatusBarColor(this, 0x55000000);
        }
    }
    @Override
    public void initViews(Bundle savedInstanceState) {
        mLlZhifbao = (LinearLayout) findViewById(R.id.ll_zhifbao);
        mLlWeixin = (LinearLayout) findViewById(R.id.ll_weixin);
        tv_vipprice1 = (TextView) findViewById(R.id.tv_vipprice1);
        tv_vipprice2 = (TextView) findViewById(R.id.tv_vipprice2);
        tv_vipprice3 = (TextView) findViewById(R.id.tv_vipprice3);
        tv_vipprice4 = (TextView) findViewById(R.id.tv_vipprice4);
        tv_title1 = (TextView) findViewById(R.id.tv_title1);
        tv_title2 = (TextView) findViewById(R.id.tv_title2);
        tv_title3 = (TextView) findViewById(R.id.tv_title3);
        tv_title4 = (TextView) findViewById(R.id.tv_title4);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_state = (TextView) findViewById(R.id.tv_state);
        ll_vip1 = (LinearLayout) findViewById(R.id.ll_vip1);
        ll_vip2 = (LinearLayout) findViewById(R.id.ll_vip2);
        ll_vip3 = (LinearLayout) findViewById(R.id.ll_vip3);
        cb_zfb = (CheckBox) findViewById(R.id.cb_zfb);
        cb_wx = (CheckBox) findViewById(R.id.cb_wx);
        tv_btnok = (TextView) findViewById(R.id.tv_btnok);
        iv_head = (ImageView) findViewById(R.id.iv_head);
        img_title_bar_left = (ImageView) findViewById(R.id.img_title_bar_left);
        // Listeners and the broadcast receiver are set up once here; the receiver is unregistered
        // in onDestroy to match.
        setListeners();
        registerBoradcastReceiver();

        // Cached profile values are shown at once; getUserInfo later overwrites the cache and the
        // status text with the server's copy.
        String nickname = (String) SharedPreferencesUtils.getParam("spnameuser", "usernick", "");
        String headurl = (String) SharedPreferencesUtils.getParam("spnameuser", "userhead", "");
        int  isvip = (int) SharedPreferencesUtils.getParam("spnameuser", "user_vip", 0);
            DFImage.getInstance().display(iv_head,headurl);
            tv_name.setText(nickname);
            // A stored value of 1 means member; any other value, including the default 0, shows
            // non-member.
            if(isvip==1){
                tv_state.setText("您已是会员");
            }else {
                tv_state.setText("您还不是会员");
            }
        HashMap<String, Object> map=new HashMap<>();
        map.put("uid",uid);
        // The response arrives in getUserInfo.
        getPresenter().doUserInfo(map, "https://api.example/api/user/getUser");
    }

    @Override
    public void loadData() {
        HashMap<String, Object> map=new HashMap<>();
        // No parameters are needed; the tier list arrives in getVipSuccess.
        getPresenter().dogetVip(map, "http://api.example/api/user/getVip");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The analytics session stays paired by calling onResume here and onPause in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Balances the single registerReceiver call made from initViews.
        unregisterReceiver(wxPayBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * Sends the tier price as amount together with the vipid, viptitle and uid fields, plus the
     * install channel; the new order id comes back through getCreateOrder.
     */
    private void createOrder(String price) {
        HashMap<String, Object> map=new HashMap<>();
        map.put("uid",uid);
        map.put("amount",price);
        map.put("vipid",vipid);
        map.put("title",viptitle);
        map.put("channel", getChannelName());
        getPresenter().doCreateOrder(map, "https://api.example/api/order/createOrder");
    }
    private String getChannelName() {
        // Reads the distribution channel configured for the analytics SDK, so orders can be
        // attributed to it.
        String channelName = AnalyticsConfig.getChannel(getApplicationContext());
        return channelName;
    }
    private void setListeners() {

        img_title_bar_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_btnok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //0表示支付宝
                if (zf_type == 0) {
                    HashMap<String, Object> map=new HashMap<>();
                    map.put("order_id",orderId);
                    getPresenter().doALIRecharge(map, "https://api.example/pay/Alipay/orderStr");
                } else if (zf_type == 1) {//1表示微信
                    HashMap<String, Object> map=new HashMap<>();
                    map.put("order_id",orderId);
                    // The response goes to getWXRecharge.
                    getPresenter().doWXRecharge(map, "https://api.example/pay/Wxpay/orderStr");
                }

            }
        });
        cb_zfb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two checkboxes act as a radio pair: checking one clears the other and sets
                // zf_type, and tapping the checked one (which unchecks it) checks it again. For
                // example, with Alipay checked, tapping WeChat sets zf_type to 1 and clears
                // Alipay, and a second tap on WeChat leaves it checked.
                if (cb_zfb.isChecked()) {
                    zf_type = 0;
                    cb_wx.setChecked(false);
                } else {
                    cb_zfb.setChecked(true);
                }
            }
        });
        cb_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cb_wx.isChecked()) {
                    zf_type = 1;
                    cb_zfb.setChecked(false);
                } else {
                    cb_wx.setChecked(true);
                }
            }
        });

        // Highlights card 1 with the selected background and blue text, resets cards 2 and 3, then
        // creates a new order for tier 0, replacing orderId.
        ll_vip1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_vip1.setBackgroundResource(R.mipmap.rechar_seleced);
                ll_vip2.setBackgroundResource(R.mipmap.rechar_normal);
                ll_vip3.setBackgroundResource(R.mipmap.rechar_normal);
                tv_title1.setTextColor(Color.rgb(16, 142, 233));
                tv_title2.setTextColor(Color.rgb(23, 27, 32));
                tv_title3.setTextColor(Color.rgb(23, 27, 32));
                tv_vipprice1.setTextColor(Color.rgb(16, 142, 233));
                tv_vipprice2.setTextColor(Color.rgb(23, 27, 32));
                tv_vipprice3.setTextColor(Color.rgb(23, 27, 32));
                // Both fields are set before createOrder because it reads them rather than taking
                // them as arguments.
                vipid = String.valueOf(listVip.get(0).getId());
                viptitle=listVip.get(0).getTitle();
                createOrder(listVip.get(0).getPrice());
            }
        });
        // Same as card 1, but selects tier 1.
        ll_vip2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_vip1.setBackgroundResource(R.mipmap.rechar_normal);
                ll_vip2.setBackgroundResource(R.mipmap.rechar_seleced);
                ll_vip3.setBackgroundResource(R.mipmap.rechar_normal);
                tv_title1.setTextColor(Color.rgb(23, 27, 32));
                tv_title2.setTextColor(Color.rgb(16, 142, 233));
                tv_title3.setTextColor(Color.rgb(23, 27, 32));
                tv_vipprice1.setTextColor(Color.rgb(23, 27, 32));
                tv_vipprice2.setTextColor(Color.rgb(16, 142, 233));
                tv_vipprice3.setTextColor(Color.rgb(23, 27, 32));
                vipid = String.valueOf(listVip.get(1).getId());
                viptitle=listVip.get(1).getTitle();
                createOrder(listVip.get(1).getPrice());
            }
        });
        // Same as card 1, but selects tier 2.
        ll_vip3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_vip1.setBackgroundResource(R.mipmap.rechar_normal);
                ll_vip2.setBackgroundResource(R.mipmap.rechar_normal);
                ll_vip3.setBackgroundResource(R.mipmap.rechar_seleced);
                tv_title1.setTextColor(Color.rgb(23, 27, 32));
                tv_title2.setTextColor(Color.rgb(23, 27, 32));
                tv_title3.setTextColor(Color.rgb(16, 142, 233));
                tv_vipprice1.setTextColor(Color.rgb(23, 27, 32));
                tv_vipprice2.setTextColor(Color.rgb(23, 27, 32));
                tv_vipprice3.setTextColor(Color.rgb(16, 142, 233));
                vipid = String.valueOf(listVip.get(2).getId());
                viptitle=listVip.get(2).getTitle();
                createOrder(listVip.get(2).getPrice());
            }
        });

    }

    /**
     * * 微信支付
     */
    private void doWeiXPay(WxPayBean bean) {
        // Every field of the request comes from the server's signed response, and the app id is
        // registered before the request is sent.
        api = WXAPIFactory.createWXAPI(mContext, bean.getAppid());
        api.registerApp(bean.getAppid());
        PayReq request = new PayReq();
        request.appId = bean.getAppid();
        request.partnerId = bean.getPartnerid();
        request.prepayId = bean.getPrepayid();
        request.packageValue = bean.getPackageX();
        request.nonceStr = bean.getNoncestr();
        // The bean's timestamp is turned into a string because the request holds it as text.
        request.timeStamp = String.valueOf(bean.getTimestamp());
        request.sign = bean.getSign();
        // The payment result is not read here; the success dialog opens only when the WXPAYSUCCESS
        // broadcast arrives.
        boolean fl = api.sendReq(request);
        String s = fl + "";
    }

    /**
     * Starts Alipay with the order string returned by the server and turns each result callback
     * into a dialog or a toast.
     */
    private void doAlipay(String pay_param) {
        Alipay alipay = new Alipay(this, pay_param, new Alipay.AlipayResultCallBack() {
            @Override
            public void onSuccess() {
                // Same success path as the WeChat broadcast.
                successDialog();
            }

            @Override
            public void onDealing() {
                ToastUtils.showToast(getApplication(), "支付处理中...", 0);
            }

            @Override
            public void onError(int error_code) {
                // Codes 1, 2 and 3 each get their own message; any other code shows the generic
                // error.
                switch (error_code) {
                    case 1:
                        ToastUtils.showToast(getApplication(), "支付失败:支付结果解析错误", 0);
                        break;
                    case 2:
                        ToastUtils.showToast(getApplication(), "支付错误:支付码支付失败", 0);
                        break;
                    case 3:
                        ToastUtils.showToast(getApplication(), "支付失败:网络连接错误", 0);
                        break;
                    default:
                        ToastUtils.showToast(getApplication(), "支付错误", 0);
                        break;
                }
            }

            @Override
            public void onCancel() {
                ToastUtils.showToast(getApplication(), "支付取消", 0);
            }
        });
        alipay.doPay();
    }

    /**
     * * 充值成功提示
     */
    private void successDialog() {
        // Shared by both payment methods. Only the dialog_cancle button both dismisses the dialog
        // and refetches user info, so tv_state refreshes through getUserInfo; closing the dialog
        // any other way skips the refetch.
        NiceDialog.init()
                .setLayoutId(R.layout.dialog_recharge_success)
                .setConvertListener(new ViewConvertListener() {
                    @Override
                    protected void convertView(ViewHolder holder, final BaseNiceDialog dialog) {
                        TextView tv_cancel = holder.getConvertView().findViewById(R.id.dialog_cancle);
                        holder.setOnClickListener(R.id.dialog_cancle, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The dialog is dismissed first; the refetch then runs through the
                                // presenter, and its result is handled by getUserInfo.
                                dialog.dismiss();
                                //重新加载一下
                                HashMap<String, Object> map=new HashMap<>();
                                map.put("uid",uid);
                                getPresenter().doUserInfo(map, "https://api.example/api/user/getUser");

                            }
                        });

                    }
                })
                .setMargin(60)
                .setOutCancel(true)
                .show(getSupportFragmentManager());
    }

    /**
     * *注册 微信支付广播
     */
    public void registerBoradcastReceiver() {
        // Matches only WXPAYSUCCESS, which onReceive also checks.
        IntentFilter wxPayIntentFilter = new IntentFilter();
        wxPayIntentFilter.addAction(WXPAYSUCCESS);
        registerReceiver(wxPayBroadcastReceiver, wxPayIntentFilter);
    }

    @Override
    protected RechargePresenter createPresenter() {
        // The presenter receives this activity as its view and reports every result through the
        // callbacks below.
        return new RechargePresenter(this);
    }

    @Override
    public boolean isAddTitleBar() {
        // The layout provides its own back button, img_title_bar_left, which finishes the
        // activity.
        return false;
    }

    @Override
    public void showProgress() {
        showLoading();
    }

    @Override
    public void hideProgress() {
        hideLoading();
    }

    @Override
    public void getVipMonery(String monery) {
        if (!TextUtils.isEmpty(monery)) {

        }
    }

    @Override
    public void getCreateOrder(String id) {
        // The pay button uses this id; the next tier selection overwrites it.
        orderId=id;
    }

    @Override
    public void getAliRecharge(AliPayBean bean) {
        // A null response is ignored and no payment starts.
        if(bean!=null){
            doAlipay(bean.getOrder_str());
        }
    }

    @Override
    public void getWXRecharge(WxPayBean bean) {
        // A null response is ignored and no payment starts.
        if(bean!=null){
            doWeiXPay(bean);
        }
    }

    @Override
    public void addLogSuccess(String msg) {

    }

    @Override
    public void loadFailMsg(Object msg) {
        // String.valueOf turns any message object into text, so a null message shows as "null".
        showToastMsg(String.valueOf(msg));
    }

    @Override
    public void getUserInfo(PhoneLoginBean bean) {
        // Caches the fresh profile under the same keys that initViews reads. The id goes to
        // SPUtils under userId, the key initData reads uid from.
        if (bean!=null){
            SharedPreferencesUtils.setParam("spnameuser", "islogin", true);
            SPUtils.getInstance().put("userId",String.valueOf(bean.getId()));
            SharedPreferencesUtils.setParam("spnameuser", "usernick", bean.getNickname());
            SharedPreferencesUtils.setParam("spnameuser", "userhead", bean.getHeadimg());
            SharedPreferencesUtils.setParam("spnameuser", "user_vip", bean.getVip());
        }
        // The status is read back from the cache rather than the bean, so a null bean still shows
        // the last cached state. For example, if the bean's vip is 1, then 1 is stored, read back
        // here, and the member text is shown.
        int  isvip = (int) SharedPreferencesUtils.getParam("spnameuser", "user_vip", 0);
        if (isvip==1){
            tv_state.setText("您已是会员");
        }else {
            tv_state.setText("您还不是会员");
        }

    }

    @Override
    public void getVipSuccess(List<GetVipBean> list) {
        // A null or empty list leaves the cards alone and creates no order. A list of more than
        // three tiers matches none of the branches below, so it is only stored.
        if (list!=null&&list.size()>0){
            // The tiers are appended to listVip, which the card click handlers index into.
            listVip.addAll(list);//保存list
            if (list.size()==1){
                tv_title1.setText(list.get(0).getTitle());
                tv_vipprice1.setText("￥ "+list.get(0).getPrice());
                // Card 1 counts as pre-selected: an order for tier 0 is created immediately, so
                // the pay button works without a card tap.
                vipid=String.valueOf(list.get(0).getId());
                viptitle=list.get(0).getTitle();
                createOrder(list.get(0).getPrice());
            }else if (list.size()==2){
                tv_title1.setText(list.get(0).getTitle());
                tv_vipprice1.setText("￥ "+list.get(0).getPrice());
                vipid=String.valueOf(list.get(0).getId());
                viptitle=list.get(0).getTitle();
                createOrder(list.get(0).getPrice());
                // Card 2 is shown only when a second tier exists.
                ll_vip2.setVisibility(View.VISIBLE);
                tv_title2.setText(list.get(1).getTitle());
                tv_vipprice2.setText("￥ "+list.get(1).getPrice());
            }else if (list.size()==3){
                tv_title1.setText(list.get(0).getTitle());
                tv_vipprice1.setText("￥ "+list.get(0).getPrice());
                vipid=String.valueOf(list.get(0).getId());
                viptitle=list.get(0).getTitle();
                createOrder(list.get(0).getPrice());
                ll_vip2.setVisibility(View.VISIBLE);
                tv_title2.setText(list.get(1).getTitle());
                tv_vipprice2.setText("￥ "+list.get(1).getPrice());
                // Card 3 is shown only when a third tier exists.
                ll_vip3.setVisibility(View.VISIBLE);
                tv_title3.setText(list.get(2).getTitle());
                tv_vipprice3.setText("￥ "+list.get(2).getPrice());
            }
        }
    }
}
