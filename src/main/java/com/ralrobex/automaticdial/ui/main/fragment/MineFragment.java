/*
 * Drives the profile screen: it reads login, VIP and app_isshok flags from the spnameuser
 * preferences, paints cached profile data, and when logged in asks GetUserPresenter to refresh the
 * user, whose result comes back through getUserSuccess or loadFailMsg. onResume also fetches an
 * unread feedback count directly with OkGo. Clicks open detail screens, or send logged-out users
 * to LoginActivity. Logout and account deletion both clear the spnameuser store, close the app's
 * activities through AppManager and start a fresh entry screen.
 */
package com.ralrobex.automaticdial.ui.main.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callenix.library.DFImage;
import com.callenix.library.base.BaseMvpFragment;
import com.callenix.library.utils.AppManager;
import com.callenix.library.utils.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;
import com.ralrobex.automaticdial.R;
import com.ralrobex.automaticdial.activity.HomeActivity;
import com.ralrobex.automaticdial.appinit.DialogClickListener;
import com.ralrobex.automaticdial.bean.PhoneLoginBean;
import com.ralrobex.automaticdial.ui.login.view.LoginActivity;
import com.ralrobex.automaticdial.ui.main.contract.GetUserContract;
import com.ralrobex.automaticdial.ui.main.presenter.GetUserPresenter;
import com.ralrobex.automaticdial.ui.mine.view.AboutActivity;
import com.ralrobex.automaticdial.ui.mine.view.EditInfoActivity;
import com.ralrobex.automaticdial.ui.mine.view.FankuiActivity;
import com.ralrobex.automaticdial.ui.mine.view.PhoneLogActivity;
import com.ralrobex.automaticdial.ui.mine.view.RechargeActivity;
import com.ralrobex.automaticdial.utils.DialogUtil;
import com.ralrobex.automaticdial.utils.SPUtils;
import com.ralrobex.automaticdial.utils.SharedPreferencesUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends BaseMvpFragment<GetUserPresenter> implements View.OnClickListener, GetUserContract.View {

    private ImageView img_viphy;
    private LinearLayout mLlPersion;
    private LinearLayout mLlGotovip;
    private LinearLayout mLlRecond;
    private LinearLayout mLlAboutours;
    private LinearLayout mLlFankui;
    private LinearLayout mLlQuit;
    /**
     * Holds the account-deletion dialog so deleteUser can dismiss it after a successful response;
     * null until the delete entry is tapped.
     */
    Dialog dialog;
    private TextView tv_tel,tv_del_user,tv_msg_num;
    /**
     * Login flag cached by onResume and loadData; onClick gates screens on this copy rather than
     * on a fresh read.
     */
    private boolean islogin;
    /**
     * Both read as ints defaulting to 0; only user_vip 1 counts as VIP, and app_isshok 0 hides the
     * VIP purchase entry.
     */
    private int isvip,isshok;
    private CircleImageView mImgHead;
    private TextView mTvNickname;
    /**
     * User id from SPUtils, set only when onResume sees a login or deleteUser runs; queryMsgNum
     * sends whatever it currently holds.
     */
    private String uid;

    @Override
    public int getContentViewId() {
        return R.layout.fragment_mine;
    }

    @Override
    public void initViews( Bundle savedInstanceState) {
        mImgHead = (CircleImageView) findViewById(R.id.img_head);
        mTvNickname = (TextView) findViewById(R.id.tv_nickname);
        mLlPersion = (LinearLayout) findViewById(R.id.ll_persion);
        mLlGotovip = (LinearLayout) findViewById(R.id.ll_gotovip);
        mLlRecond = (LinearLayout) findViewById(R.id.ll_recond);
        mLlAboutours = (LinearLayout) findViewById(R.id.ll_aboutours);
        mLlFankui = (LinearLayout) findViewById(R.id.ll_fankui);
        mLlQuit = (LinearLayout) findViewById(R.id.ll_quit);
        img_viphy= (ImageView) findViewById(R.id.img_viphy);
        tv_tel= (TextView) findViewById(R.id.tv_tel);
        tv_del_user= (TextView) findViewById(R.id.tv_del_user);
        tv_msg_num= (TextView) findViewById(R.id.tv_msg_num);
        mLlPersion.setOnClickListener(this);
        mLlGotovip.setOnClickListener(this);
        mLlRecond.setOnClickListener(this);
        mLlAboutours.setOnClickListener(this);
        mLlFankui.setOnClickListener(this);
        mLlQuit.setOnClickListener(this);
        tv_del_user.setOnClickListener(this);


    }

    @Override
    public void onResume() {
        super.onResume();
        // Flags are reread on every resume so values written to the store elsewhere show up here.
        islogin = (boolean) SharedPreferencesUtils.getParam("spnameuser", "islogin", false);
        isshok = (int) SharedPreferencesUtils.getParam("spnameuser", "app_isshok", 0);
        isvip= (int) SharedPreferencesUtils.getParam("spnameuser", "user_vip", 0);
        // Only a logged-in user triggers the profile refresh; the presenter answers through
        // getUserSuccess or loadFailMsg.
        if (islogin) {
            uid = SPUtils.getInstance().getString("userId");
            HashMap<String, Object> map = new HashMap<>();
            map.put("uid", uid);
            getPresenter().dogetUser(map, "https://api.dialer.example/api/user/getUser");
        }
        // Badge rule: user_vip 1 hides the purchase entry and shows the VIP badge, anything else
        // hides the badge. With app_isshok 0 the entry is hidden regardless, so vip 0 and isshok 0
        // hides both, while vip 0 and isshok 1 hides only the badge. No path here makes the entry
        // visible again.
        if(isvip==1){
            mLlGotovip.setVisibility(View.GONE);
            img_viphy.setVisibility(View.VISIBLE);
        }else {
            img_viphy.setVisibility(View.GONE);
        }
        if (isshok==0){
            mLlGotovip.setVisibility(View.GONE);
            if(isvip==1){
                img_viphy.setVisibility(View.VISIBLE);
            }else {
                img_viphy.setVisibility(View.GONE);
            }
        }
        // Runs for logged-out users too, sending whatever uid was last set.
        queryMsgNum();
    }

    /**
     * Posts uid for the unread feedback count; on code 0 a positive data value is shown in
     * tv_msg_num (data 3 shows "3"), while zero or less hides it. Other codes, malformed JSON and
     * network errors leave the badge as it was.
     */
    private void queryMsgNum() {
        PostRequest request = OkGo.post("https://api.dialer.example/api/user/feedbackNoReadCount");
        request.params("uid",uid);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                try {
                    JSONObject object=new JSONObject(json);
                    int code = object.getInt("code");
                    if(code==0){
                        int data = object.getInt("data");
                        if (data>0) {
                            tv_msg_num.setVisibility(View.VISIBLE);
                            tv_msg_num.setText(""+data);
                        }else{
                            tv_msg_num.setVisibility(View.GONE);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The onStart, onCacheSuccess and onError overrides only defer to StringCallback.
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
            }

            @Override
            public void onCacheSuccess(Response<String> response) {
                super.onCacheSuccess(response);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
            }
        });
    }

    @Override
    public void loadData() {
        super.loadData();
        String headimg = (String) SharedPreferencesUtils.getParam("spnameuser", "userhead", "");
        islogin = (boolean) SharedPreferencesUtils.getParam("spnameuser", "islogin", false);
        isvip= (int) SharedPreferencesUtils.getParam("spnameuser", "user_vip", 0);
        isshok = (int) SharedPreferencesUtils.getParam("spnameuser", "app_isshok", 0);
        if (islogin) {
            DFImage.getInstance().display(mImgHead, headimg);
            mTvNickname.setText((String) SharedPreferencesUtils.getParam("spnameuser", "usernick", ""));
            tv_tel.setText((String) SharedPreferencesUtils.getParam("spnameuser", "usertel", ""));
        }
        if(isvip==1){
            mLlGotovip.setVisibility(View.GONE);
            img_viphy.setVisibility(View.VISIBLE);
        }else {
            img_viphy.setVisibility(View.GONE);
        }
        if (isshok==0){
            mLlGotovip.setVisibility(View.GONE);
            if(isvip==1){
                img_viphy.setVisibility(View.VISIBLE);
            }else {
                img_viphy.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.tv_del_user:
                // Kept in the field so deleteUser can close it; the confirm callback itself does
                // not dismiss it.
                dialog = DialogUtil.selectDialog(getContext(), "温馨提示", "注销账号将无法再用此账号登录，确定要注销吗?", new DialogClickListener() {
                    @Override
                    public void onClick(Dialog dialog, View v) {
                        deleteUser();
                    }
                });
                dialog.show();
                break;
            case R.id.ll_persion:
                if (islogin) {
                    intent = new Intent(getContext(), EditInfoActivity.class);
                    getContext().startActivity(intent);
                }else {
                    intent = new Intent(getContext(), LoginActivity.class);
                    startActivity(intent);
                    showToastMsg("抱歉您还没有登陆，请您登陆");
                }
                break;
            case R.id.ll_gotovip:
                if (islogin) {
                    intent = new Intent(getContext(), RechargeActivity.class);
                    getContext().startActivity(intent);
                }else {
                    intent = new Intent(getContext(), LoginActivity.class);
                    startActivity(intent);
                    showToastMsg("抱歉您还没有登陆，请您登陆");
                }
                break;
            case R.id.ll_recond:
                if (islogin) {
                    intent = new Intent(getContext(), PhoneLogActivity.class);
                    getContext().startActivity(intent);
                }else {
                    intent = new Intent(getContext(), LoginActivity.class);
                    startActivity(intent);
                    showToastMsg("抱歉您还没有登陆，请您登陆");
                }

                break;
            case R.id.ll_aboutours:
                intent = new Intent(getContext(), AboutActivity.class);
                getContext().startActivity(intent);
                break;
            case R.id.ll_fankui:
                if (islogin) {
                    intent = new Intent(getContext(), FankuiActivity.class);
                    getContext().startActivity(intent);
                }else {
                    intent = new Intent(getContext(), LoginActivity.class);
                    startActivity(intent);
                    showToastMsg("抱歉您还没有登陆，请您登陆");
                }
                break;
            case R.id.ll_quit:
                if (islogin) {
                   Dialog selectDialog = DialogUtil.selectDialog(getContext(), "温馨提示", "确定退出登录?", new DialogClickListener() {
                        @Override
                        public void onClick(Dialog dialog, View v) {
                            // Wipes every spnameuser value, so islogin reads false on the next
                            // load; the uid lives in SPUtils and is stored separately.
                            SharedPreferencesUtils.clearParam("spnameuser");
                             //先关闭app
                            AppManager.getAppManager().closeApp();
                            Intent intent = new Intent();
                            intent.setClass(getContext(), HomeActivity.class);
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    });
                    selectDialog.show();
                }else {
                    showToastMsg("抱歉您还没有登陆");
                }

                break;
        }

    }

    /**
     * Rereads uid from SPUtils, posts it, and always toasts the server's data text. Only code 0
     * clears spnameuser, closes the app's activities, opens LoginActivity and dismisses the
     * confirm dialog; other codes leave the user logged in. Malformed JSON or a network error
     * shows the failure toast instead.
     */
    private void deleteUser() {
        uid = SPUtils.getInstance().getString("userId");
        PostRequest request = OkGo.post("https://api.dialer.example/api/user/user_del");
        request.params("uid", uid);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                try {
                    JSONObject object=new JSONObject(json);
                    int code = object.getInt("code");
                    String data = object.optString("data");
                    ToastUtils.longToast(getActivity(),data);
                    if (code==0){
                        SharedPreferencesUtils.clearParam("spnameuser");
                        AppManager.getAppManager().closeApp();
                        Intent intent = new Intent();
                        intent.setClass(getContext(), LoginActivity.class);
                        startActivity(intent);
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.longToast(getActivity(), "注销失败");
                }
            }

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
            }

            @Override
            public void onCacheSuccess(Response<String> response) {
                super.onCacheSuccess(response);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                ToastUtils.longToast(getActivity(),"注销失败");
            }
        });
    }

    @Override
    protected GetUserPresenter createPresenter() {
        return new GetUserPresenter(this);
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
    public void getUserSuccess(PhoneLoginBean bean) {
        if (bean != null) {
            SharedPreferencesUtils.setParam("spnameuser", "islogin", true);
            SPUtils.getInstance().put("userId", String.valueOf(bean.getId()));
            SharedPreferencesUtils.setParam("spnameuser", "usernick", bean.getNickname());
            SharedPreferencesUtils.setParam("spnameuser", "usertel", bean.getTel());
            SharedPreferencesUtils.setParam("spnameuser", "userhead", bean.getHeadimg());
            SharedPreferencesUtils.setParam("spnameuser","user_vip",bean.getVip());
            DFImage.getInstance().display(mImgHead, bean.getHeadimg());
            mTvNickname.setText(bean.getNickname());
            tv_tel.setText(bean.getTel());
            // Unlike onResume, this shows the badge only when app_isshok is 0; with app_isshok 1
            // the badge keeps whatever state onResume set from the cached flag. isshok here is the
            // value read by the last onResume or loadData.
            if (bean.getVip()==1){
                mLlGotovip.setVisibility(View.GONE);
            }
            if (isshok==0){
                mLlGotovip.setVisibility(View.GONE);
                if(bean.getVip()==1){
                    img_viphy.setVisibility(View.VISIBLE);
                }else {
                    img_viphy.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void loadFailMsg(Object msg) {
            showToastMsg(String.valueOf(msg));
    }
}
