/*
 * Entry screen: it wipes stored dialing and message-sending state, reads the first-run and login
 * flags, and after a three-second delay routes to HomeActivity, GuideActivity or LoginActivity.
 * One Handler holds the pending route step; it is cleared on destroy and rescheduled in onResume
 * when istoWeb is set. Splash and advertisement image data arriving through the presenter
 * callbacks is written to the spnameapp preferences, which initViews reads on the next launch.
 */
package com.ralrobex.automaticdial.ui.splash.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.callenix.library.base.BaseMvpActivity;
import com.callenix.library.utils.AppManager;
import com.callenix.library.utils.L;
import com.callenix.library.utils.StatusBarUtils;
import com.umeng.analytics.MobclickAgent;
import com.ralrobex.automaticdial.R;
import com.ralrobex.automaticdial.activity.HomeActivity;
import com.ralrobex.automaticdial.bean.SplashPicBean;
import com.ralrobex.automaticdial.ui.login.view.LoginActivity;
import com.ralrobex.automaticdial.ui.splash.contract.SplashContract;
import com.ralrobex.automaticdial.ui.splash.presenter.SplashPresenter;
import com.ralrobex.automaticdial.utils.SharedPreferencesUtils;

/**
 * 启动页
 */

public class SplashActivity extends BaseMvpActivity<SplashPresenter> implements SplashContract.View {
    /**
     * Loaded from preferences in initViews; they hold what the presenter callbacks saved on an
     * earlier run.
     */
    private String splashpic, splashLink, splashpicad, splashAdLink;
    private Handler handler = new Handler();
    private ImageView iv_splash;
    private TextView tv_jump;
    private boolean isfirst, istoWeb;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the app is already running and the launcher sends another MAIN/LAUNCHER intent,
        // this extra splash finishes at once, so the user returns to the task's existing screens
        // rather than going through the splash again.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                }
            }
        }

    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initStatusStyle() {
        StatusBarUtils.StatusBarTint(this, statusStyle(), isBlackStatusBar(), mViewStatusBarPlace);
    }

    @Override
    public void beforeContentView() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The window background is removed, so only the splash layout draws.
        getWindow().setBackgroundDrawable(null);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        //清空拨号数据
        SharedPreferencesUtils.setParam("spnameuser", "callphone_list", "");
        SharedPreferencesUtils.setParam("spnameuser", "callphone_timejg", "");
        SharedPreferencesUtils.setParam("spnameuser", "callphone_cfjg", "");
        SharedPreferencesUtils.setParam("spnameuser", "callphone_cftxtnums", "");

        // Keys ending in long are reset with the integer 0 rather than an empty string.
        SharedPreferencesUtils.setParam("spnameuser", "callphone_timejglong", 0);
        SharedPreferencesUtils.setParam("spnameuser", "callphone_cfjglong", 0);

        SharedPreferencesUtils.setParam("spnameuser", "callphone_cfnums", 0);
        SharedPreferencesUtils.setParam("spnameuser", "callphone_ztdata", "");

        SharedPreferencesUtils.setParam("spnameuser", "sendmsg_ztdata", "");



        // The same reset is applied to the message-sending keys, so no sending state from an
        // earlier session carries over.
        SharedPreferencesUtils.setParam("spnameuser", "sendmsg_list", "");
        SharedPreferencesUtils.setParam("spnameuser", "sendmsg_timejg", "");
        SharedPreferencesUtils.setParam("spnameuser", "sendmsg_cfjg", "");

        SharedPreferencesUtils.setParam("spnameuser", "sendmsg_timejglong", 0);
        SharedPreferencesUtils.setParam("spnameuser", "sendmsg_cfjglong", 0);

        SharedPreferencesUtils.setParam("spnameuser", "sendmsg_cfnums", 0);
        SharedPreferencesUtils.setParam("spnameuser", "sendmsg_msgok", "");
        SharedPreferencesUtils.setParam("spnameuser", "sendmsg_cftxtnums", "");


        // isfirst defaults to true, so a fresh install counts as a first run until GuideActivity
        // stores false.
        isfirst = (boolean) SharedPreferencesUtils.getParam("spnameuser", "isfirst", true);
        splashpic = (String) SharedPreferencesUtils.getParam("spnameapp", "splash_image", "");
        splashLink = (String) SharedPreferencesUtils.getParam("spnameapp", "splash_link", "");

        splashpicad = (String) SharedPreferencesUtils.getParam("spnameapp", "splash_ad_image", "");
        splashAdLink = (String) SharedPreferencesUtils.getParam("spnameapp", "splash_ad_link", "");

        iv_splash = (ImageView) findViewById(R.id.iv_splash);
        tv_jump = (TextView) findViewById(R.id.tv_jump);

        // Three seconds after the views are set up, gotoPageRunnable routes away; this delay is
        // how long the splash stays up.
        handler.postDelayed(gotoPageRunnable, 3000);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // When istoWeb is set it is reset, any pending route is dropped, and a new one runs after
        // one second instead of the remaining delay.
        if (istoWeb) {
            istoWeb = false;
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(gotoPageRunnable, 1000);
        }
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private Runnable gotoPageRunnable = new Runnable() {
        @Override
        public void run() {
            gotoPage();
        }
    };

    private void gotoPage() {
        // Navigation happens only while AppManager reports SplashActivity as present.
        if (!AppManager.getAppManager().contains(SplashActivity.class)) {
            return;
        }
        if (istoWeb)
            return;

        // Logged-in users go to HomeActivity in both branches; users who are not logged in get
        // GuideActivity on a first run and LoginActivity otherwise. For example isfirst true and
        // islogin false opens the guide.
        if (isfirst) {
            if ((boolean) SharedPreferencesUtils.getParam("spnameuser", "islogin", false)) {
                Intent intenthome = new Intent(this, HomeActivity.class);
                startActivity(intenthome);
            } else {
                startActivity(GuideActivity.class);
            }
            // finish in each branch removes the splash, so Back does not return to it.
            finish();
        } else {
            if ((boolean) SharedPreferencesUtils.getParam("spnameuser", "islogin", false)) {
                Intent intenthome = new Intent(this, HomeActivity.class);
                startActivity(intenthome);
            } else {
                startActivity(LoginActivity.class);
            }
            finish();
        }
    }

    @Override
    public boolean isAddTitleBar() {
        return false;
    }

    @Override
    protected int statusStyle() {
        return 2;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending route so no screen opens after this activity is destroyed.
        handler.removeCallbacksAndMessages(null);

    }

    @Override
    protected SplashPresenter createPresenter() {
        return new SplashPresenter(this);
    }

    @Override
    public void getSplashPic(SplashPicBean data) {
        if (data != null) {
            // Stored under the same spnameapp keys initViews reads, so a new image takes effect on
            // a later launch; null data leaves the old values.
            SharedPreferencesUtils.setParam("spnameapp", "splash_image", data.getImage());
            SharedPreferencesUtils.setParam("spnameapp", "splash_link", data.getLink());
            L.i("Splash:", "保存");
        }
    }

    @Override
    public void getSplashPicAD(SplashPicBean data) {
        if (data != null) {
            SharedPreferencesUtils.setParam("spnameapp", "splash_ad_image", data.getImage());
            SharedPreferencesUtils.setParam("spnameapp", "splash_ad_link", data.getLink());
            L.i("SplashAD:", "保存");
        }
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }
}
