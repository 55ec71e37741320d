/*
 * Signs the user in with a phone number and password, and checks the app edition every time the
 * screen resumes. Input goes to PhoneLoginPresenter, which answers through the LoginContract.View
 * callbacks. Only the login, edition and failure callbacks act here; the others are required by
 * the contract. A successful login writes the user into preferences, which screens such as
 * EditInfoActivity read back, then returns to HomeActivity and closes this screen.
 */
package com.ralrobex.automaticdial.ui.login.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.callenix.library.base.BaseMvpActivity;
import com.callenix.library.utils.AppUtils;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.ralrobex.automaticdial.R;
import com.ralrobex.automaticdial.activity.HomeActivity;
import com.ralrobex.automaticdial.bean.EditionBean;
import com.ralrobex.automaticdial.bean.PhoneLoginBean;
import com.ralrobex.automaticdial.ui.login.contract.LoginContract;
import com.ralrobex.automaticdial.ui.login.presenter.PhoneLoginPresenter;
import com.ralrobex.automaticdial.utils.ChannelUtils;
import com.ralrobex.automaticdial.utils.SPUtils;
import com.ralrobex.automaticdial.utils.SharedPreferencesUtils;

import java.util.HashMap;

/**
 * 手机号密码登录
 */
public class LoginActivity extends BaseMvpActivity<PhoneLoginPresenter> implements View.OnClickListener, LoginContract.View {

    private EditText et_account;
    private EditText et_pwd;
    private TextView tv_login;
    private TextView tv_regist;
    private TextView tv_findpwd;

    @Override
    public int getContentViewId() {
        return R.layout.activity_login;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        et_account = findViewById(R.id.et_account);
        et_pwd = findViewById(R.id.et_pwd);
        tv_login = findViewById(R.id.tv_login);
        tv_regist = findViewById(R.id.tv_regist);
        tv_findpwd = findViewById(R.id.tv_findpwd);
        tv_login.setOnClickListener(this);
        tv_regist.setOnClickListener(this);
        tv_findpwd.setOnClickListener(this);
    }

    @Override
    public boolean isAddTitleBar() {
        return false;
    }

    /**
     * Runs on every resume, not only on create, so coming back to this screen refreshes the stored
     * edition status.
     */
    @Override
    protected void onResume() {
        super.onResume();
        HashMap<String, Object> params = new HashMap<>();
        // The request carries the version code of the installed app and a type that ChannelUtils
        // derives from the Umeng channel.
        params.put("code", AppUtils.getVersionCode(mContext));
        params.put("type", ChannelUtils.getChannelToTyle(AnalyticsConfig.getChannel(mContext)));
        getPresenter().doEdition(params, "https://phone1.dialer.example/api/order/edition");
        // MobclickAgent.onResume and onPause must stay paired so Umeng can measure this screen's
        // session.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login:
                // Both inputs are trimmed, so a field holding only spaces counts as empty. The
                // phone is checked before the password, so only one toast shows.
                String account = et_account.getText().toString().trim();
                String pwd = et_pwd.getText().toString().trim();
                if (TextUtils.isEmpty(account)) {
                    showToastMsg("请填写手机号");
                } else if (TextUtils.isEmpty(pwd)) {
                    showToastMsg("请填写密码");
                } else {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("tel", account);
                    params.put("pwd", pwd);
                    getPresenter().doLogin(params, "https://phone1.dialer.example/api/login/login");//登录
                }
                break;
            case R.id.tv_regist:
                // Regist and FindPwd open a new login screen on back and on success.
                startActivity(new Intent(this, RegistActivity.class));
                finish();
                break;
            case R.id.tv_findpwd:
                startActivity(new Intent(this, FindPwdActivity.class));
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected PhoneLoginPresenter createPresenter() {
        return new PhoneLoginPresenter(this);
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
    public void getLoginSuccess(PhoneLoginBean bean) {
        // A null answer does nothing: no toast, no stored data, and the screen stays open.
        if (bean != null) {
            SharedPreferencesUtils.setParam("spnameuser", "islogin", true);
            // The user id goes to SPUtils as a String, a separate store from the spnameuser
            // preferences written around it; EditInfoActivity reads it back from SPUtils.
            SPUtils.getInstance().put("userId", String.valueOf(bean.getId()));
            SharedPreferencesUtils.setParam("spnameuser", "usernick", bean.getNickname());
            SharedPreferencesUtils.setParam("spnameuser", "usertel", bean.getTel());
            SharedPreferencesUtils.setParam("spnameuser", "userhead", bean.getHeadimg());
            // vip is stored as an int, so later reads must use an int default.
            SharedPreferencesUtils.setParam("spnameuser", "user_vip", bean.getVip());
            showToastMsg("登录成功");
            // Goes back to an open home screen, or starts one.
            Intent intent = new Intent(this, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Required by LoginContract.View; this screen takes no action on it.
     */
    @Override
    public void getWxLoginSuccess(PhoneLoginBean bean) {

    }

    @Override
    public void getQQLoginSuccess(PhoneLoginBean bean) {

    }

    @Override
    public void getSmCode(String msg) {

    }

    @Override
    public void getXieyiData(String xieyi) {

    }

    @Override
    public void getEdition(EditionBean bean) {
        // A null edition answer leaves the stored status as it was.
        if (bean != null) {
            SharedPreferencesUtils.setParam("spnameuser", "app_isshok",
                    bean.getStatus());
        }
    }

    /**
     * A failed edition check is ignored, so the last stored status stays in force.
     */
    @Override
    public void loadEditionFail() {
    }

    @Override
    public void getUserInfo(PhoneLoginBean bean) {

    }

    @Override
    public void loadFailMsg(Object msg) {
        // String.valueOf turns any message object into text, so a null message shows as null.
        showToastMsg(String.valueOf(msg));
    }
}
