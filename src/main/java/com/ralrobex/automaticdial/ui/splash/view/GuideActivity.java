/*
 * Shows a three-page introduction in a ViewPager that advances by itself every three seconds until
 * the user touches it. A background thread sleeps and then posts page changes to the UI thread,
 * and it shares the stopThread flag with the touch listener. When the adapter reports a click on
 * the last page, the first-run flag is cleared and the login screen replaces this one.
 */
package com.ralrobex.automaticdial.ui.splash.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.callenix.library.base.BaseActivity;
import com.callenix.library.utils.StatusBarUtils;
import com.umeng.analytics.MobclickAgent;
import com.ralrobex.automaticdial.R;
import com.ralrobex.automaticdial.adapter.BootPageAdapter;
import com.ralrobex.automaticdial.ui.login.view.LoginActivity;
import com.ralrobex.automaticdial.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页面
 */

public class GuideActivity extends BaseActivity {
    private List<View> bootpages;
    private ViewPager guide_viewpage;
    private BootPageAdapter mBootPageAdapter;
    private MyThread myThread;
    /**
     * Set on the first touch and never cleared, so auto-advance stops for good once the user
     * interacts.
     */
    boolean stopThread = false;

    @Override
    public void beforeContentView() {
        // Hides the status bar so the guide pages fill the screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void initStatusStyle() {
        StatusBarUtils.StatusBarTint(this, statusStyle(), isBlackStatusBar(), mViewStatusBarPlace);
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_guide;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        guide_viewpage = (ViewPager) findViewById(R.id.guide_viewpage);

    }

    @Override
    public void loadData() {
        bootpages = new ArrayList<View>();
        View first = getLayoutInflater().inflate(R.layout.layout_boot1, null);
        View second = getLayoutInflater().inflate(R.layout.layout_boot2, null);
        View third = getLayoutInflater().inflate(R.layout.layout_boot3, null);

        bootpages.add(first);
        bootpages.add(second);
        bootpages.add(third);

        mBootPageAdapter = new BootPageAdapter(GuideActivity.this, bootpages);
        guide_viewpage.setAdapter(mBootPageAdapter);
        myThread = new MyThread();
        // Started only after the adapter is set, so the pages it selects already exist.
        myThread.start();

        guide_viewpage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        stopThread = true;
                    default:
                        break;
                }
                // Returning false lets the ViewPager still handle the touch, so the user can swipe
                // by hand once auto-advance is off.
                return false;
            }
        });

        mBootPageAdapter.setOnEnterMainListener(new BootPageAdapter.OnEnterMainListener() {
            @Override
            public void setEnterMainClick(int position) {

                // Only a click on the last page leaves the guide; with three pages that is
                // position 2.
                if (position == bootpages.size() - 1) {
                    // With isfirst false, SplashActivity sends a user who is not logged in to
                    // LoginActivity instead of this guide on later launches.
                    SharedPreferencesUtils.setParam("spnameuser", "isfirst", false);
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });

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

    @Override
    public boolean isAddTitleBar() {
        return false;
    }

    @Override
    protected int statusStyle() {
        return 1;
    }

    class MyThread extends Thread {
        @Override
        public void run() {
            // Iteration i sleeps 3 s and then selects page i, so pages 0, 1 and 2 come up at about
            // 3, 6 and 9 s; the first step re-selects page 0, which is already showing.
            for (int i = 0; i < bootpages.size(); i++) {
                if (stopThread) {
                    break;
                }
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                final int posetion = i;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the UI thread because a touch can arrive during the
                        // sleep or between posting and running.
                        if (!stopThread) {
                            try {
                                guide_viewpage.setCurrentItem(posetion);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                });
            }
        }
    }
}
