/*
 * Password-recovery screen that reuses the registration layout and presenter, relabelled for
 * recovery. Tapping the get-code label checks the phone field and asks the presenter to send a
 * code. Only when the presenter answers through getSmCode does a 60-second countdown start,
 * keeping that label unclickable until it ends. Tapping submit checks phone, code and password in
 * that order, then sends them through the presenter's registration call. Success shows the message
 * and returns to LoginActivity. Failures are shown as a toast.
 */
package com.ralrobex.automaticdial.ui.login.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.callenix.library.base.BaseMvpActivity;
import com.umeng.analytics.MobclickAgent;
import com.ralrobex.automaticdial.R;
import com.ralrobex.automaticdial.ui.login.contract.RegistContract;
import com.ralrobex.automaticdial.ui.login.presenter.RegistPresenter;

import java.util.HashMap;

public class FindPwdActivity extends BaseMvpActivity<RegistPresenter> implements View.OnClickListener, RegistContract.View {
    private EditText et_account;
    private EditText et_pwd;
    private TextView tv_regist;
    private EditText et_smcode;
    private TextView tv_get_code;
    private ImageView img_title_bar_left;
    /**
     * Built in initData, started only from getSmCode, and cancelled and cleared in onDestroy.
     */
    private CodeCountDownTimer myCountDownTimer;
    private TextView tv_title;

    @Override
    public int getContentViewId() {
        return R.layout.activity_regist;
    }

    @Override
    public void initData() {
        // 60000 ms in total with a tick every 1000 ms. A tick at 59000 ms left shows 59000 / 1000
        // = 59 seconds.
        myCountDownTimer = new CodeCountDownTimer(60000, 1000);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        et_account = (EditText) findViewById(R.id.et_account);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        tv_regist = (TextView) findViewById(R.id.tv_regist);
        et_smcode = (EditText) findViewById(R.id.et_smcode);
        tv_get_code = (TextView) findViewById(R.id.tv_get_code);
        img_title_bar_left = (ImageView) findViewById(R.id.img_title_bar_left);
        tv_title = (TextView) findViewById(R.id.tv_title);
        // The layout is the registration one, so the title and submit label are overwritten here.
        tv_title.setText("找回密码");
        tv_regist.setText("找回密码");
        tv_get_code.setOnClickListener(this);
        
        tv_regist.setOnClickListener(this);
        setListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //统计
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //统计
        MobclickAgent.onPause(this);
    }

    private void setListeners() {
        // The back arrow opens LoginActivity explicitly and finishes this screen, rather than just
        // popping the back stack.
        img_title_bar_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mIntent = new Intent(FindPwdActivity.this, LoginActivity.class);
                startActivity(mIntent);
                finish();
            }
        });
    }

    @Override
    public boolean isAddTitleBar() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_get_code:
                // Trimmed, so a phone entry of only spaces counts as empty.
                String phone = et_account.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    showToastMsg("请填写手机号");
                } else {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("tel", phone);
                    // The countdown is not started here. A failed send leaves the label clickable
                    // so the user can retry.
                    getPresenter().doSmCode(params, "https://api.dialer.example/api/Login/sendCode");
                }
                break;
            case R.id.tv_regist:
                String smCode = et_smcode.getText().toString().trim();
                String pwd = et_pwd.getText().toString().trim();
                String account = et_account.getText().toString().trim();
                // Only the first missing field is reported, checked as phone, then code, then
                // password.
                if (TextUtils.isEmpty(account)) {
                    showToastMsg("请填写手机号");
                } else if (TextUtils.isEmpty(smCode)) {
                    showToastMsg("请填写验证码");
                } else if (TextUtils.isEmpty(pwd)) {
                    showToastMsg("请填写密码");
                } else {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("tel", account);
                    map.put("pwd", pwd);
                    // The screen has a single password field, so the confirmation value is always
                    // the same password.
                    map.put("againpwd", pwd);
                    map.put("code", smCode);
                    // The registration call is reused for recovery. Its result comes back through
                    // getRegistSuccess or loadFailMsg.
                    getPresenter().doRegist(map, "https://api.dialer.example/api/login/findPwd");
                }
                break;
        }
    }

    @Override
    protected RegistPresenter createPresenter() {
        return new RegistPresenter(this);
    }

    /**
     * 使用CountDownTimer
     */
    private class CodeCountDownTimer extends CountDownTimer {
        /**
         * @param millisInFuture    The number of millis in the future from the call to {@link #start()}
         *                          until the countdown is done and {@link #onFinish()} is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (tv_get_code != null) {
                // Set again on every tick so repeat taps are ignored while counting. onFinish
                // restores clickability.
                tv_get_code.setClickable(false);
                // The seconds left are formatted into an HTML string resource and rendered as
                // styled text.
                tv_get_code.setText(Html.fromHtml(getString(R.string.code_countdown_html, millisUntilFinished / 1000)));
            }
        }

        @Override
        public void onFinish() {
            if (tv_get_code != null) {
                tv_get_code.setText("重新获取");
                tv_get_code.setClickable(true);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops pending ticks from touching the views after the activity is gone.
        if (myCountDownTimer != null) {
            myCountDownTimer.cancel();
            myCountDownTimer = null;
        }
        super.onDestroy();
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
    public void getRegistSuccess(String regist) {
        showToastMsg(regist);
        Intent mIntent = new Intent(FindPwdActivity.this, LoginActivity.class);
        startActivity(mIntent);
        finish();
    }

    @Override
    public void getSmCode(String smCode) {
        // The returned code value is not used. Calling start again restarts the full 60 seconds.
        myCountDownTimer.start();
    }

    @Override
    public void loadFailMsg(Object failMsg) {
        // String.valueOf accepts any object and turns null into the text "null".
        showToastMsg(String.valueOf(failMsg));
    }
}
