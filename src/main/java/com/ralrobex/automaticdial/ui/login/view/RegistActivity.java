/*
 * Registration screen: it collects phone number, SMS code and password, passes them to
 * RegistPresenter as a parameter map, and reacts to the presenter's callbacks through
 * RegistContract.View. Tapping the get-code view requests an SMS code. The 60-second countdown
 * starts only when the presenter reports success through getSmCode; it then disables that view and
 * shows the remaining seconds until onFinish enables it again. A successful registration, or the
 * title-bar back image, returns to LoginActivity and closes this screen.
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

public class RegistActivity extends BaseMvpActivity<RegistPresenter> implements View.OnClickListener, RegistContract.View {

    private EditText et_pwd;
    private EditText et_account;
    private EditText et_smcode;
    private TextView tv_regist;
    private TextView tv_get_code;
    private ImageView img_title_bar_left;
    /**
     * Cancelled and cleared in onDestroy, so no further ticks reach tv_get_code after the screen
     * is destroyed.
     */
    private CodeCountDownTimer myCountDownTimer;

    @Override
    public int getContentViewId() {
        return R.layout.activity_regist;
    }

    @Override
    public void initData() {
        // 60000 ms in total with a 1000 ms interval gives about one tick per second for a minute;
        // the timer is only built here and is started later by getSmCode.
        myCountDownTimer = new CodeCountDownTimer(60000, 1000);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        et_account = findViewById(R.id.et_account);
        et_pwd = findViewById(R.id.et_pwd);
        tv_regist = findViewById(R.id.tv_regist);
        et_smcode = findViewById(R.id.et_smcode);
        tv_get_code = findViewById(R.id.tv_get_code);
        img_title_bar_left = findViewById(R.id.img_title_bar_left);
        tv_get_code.setOnClickListener(this);
        tv_regist.setOnClickListener(this);
        // The back image gets its own anonymous listener instead of going through onClick(View);
        // it opens LoginActivity and finishes this screen.
        setListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void setListeners() {
        img_title_bar_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegistActivity.this, LoginActivity.class);
                startActivity(intent);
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
        String account;
        switch (v.getId()) {
            // Fields are checked in the order phone, code, password, and only the first empty one
            // is reported; input is trimmed, so a field holding only spaces counts as empty.
            case R.id.tv_regist:
                String smcode = et_smcode.getText().toString().trim();
                String pwd = et_pwd.getText().toString().trim();
                account = et_account.getText().toString().trim();
                if (TextUtils.isEmpty(account)) {
                    showToastMsg("请填写手机号");
                } else if (TextUtils.isEmpty(smcode)) {
                    showToastMsg("请填写验证码");
                } else if (TextUtils.isEmpty(pwd)) {
                    showToastMsg("请填写密码");
                } else {
                    // The keys tel, pwd and code form the request body; the result comes back
                    // through getRegistSuccess or loadFailMsg.
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("tel", account);
                    params.put("pwd", pwd);
                    params.put("code", smcode);
                    getPresenter().doRegist(params, "https://phone1.dialer.example/api/login/register");//注册
                }
                break;
            case R.id.tv_get_code:
                // Only the phone number is needed to request a code; repeated taps are blocked
                // only while the countdown runs, because onTick disables clicks.
                account = et_account.getText().toString().trim();
                if (TextUtils.isEmpty(account)) {
                    showToastMsg("请填写手机号");
                } else {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("tel", account);
                    getPresenter().doSmCode(params, "https://phone1.dialer.example/api/Login/sendCode");//获取验证码
                }

                break;
            default:
                break;
        }
    }

    @Override
    protected RegistPresenter createPresenter() {
        return new RegistPresenter(this);
    }

    @Override
    protected void onDestroy() {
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
    public void getRegistSuccess(String msg) {//注册成功
        showToastMsg(msg);
        // On success the user is sent to LoginActivity and this screen is finished, so Back does
        // not return to the filled form.
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void getSmCode(String msg) {
        // The countdown starts only after the code request succeeded; a failure goes to
        // loadFailMsg and leaves the view clickable.
        myCountDownTimer.start();
    }

    @Override
    public void loadFailMsg(Object msg) {
        showToastMsg(String.valueOf(msg));
    }

    //获取验证码计时
    private class CodeCountDownTimer extends CountDownTimer {
        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        //计时过程
        @Override
        public void onTick(long l) {
            if (tv_get_code != null) {
                tv_get_code.setClickable(false);
                // l is the remaining time in milliseconds, so integer division shows whole
                // seconds: with 59400 ms left the text gets 59. The value is formatted into the
                // code_countdown_html string resource and rendered as HTML.
                tv_get_code.setText(Html.fromHtml(getString(R.string.code_countdown_html, l / 1000)));
            }
        }
        //计时完毕的方法

        @Override
        public void onFinish() {
            // Restores the label and clickability so a new code can be requested.
            if (tv_get_code != null) {
                tv_get_code.setText("重新获取");
                tv_get_code.setClickable(true);
            }
        }
    }
}
