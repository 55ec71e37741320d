/*
 * Home screen hosting four fragment pages (call, SMS, contacts, mine) in a CustomerViewPager
 * linked to a TabLayout with custom tab views. initData fills the titles, the icon arrays and the
 * fragment list and requests runtime permissions; initViews reads those arrays, so they must be
 * filled before it runs, then builds the adapter and tabs and starts KeepAliveService. Every tab
 * change goes through setTabs, which recolours the status bar area and redraws all tab views. Each
 * resume asks the presenter for version data and, when the stored login flag is set, for user
 * data; getEdition and getUserInfo write the results into shared preferences.
 */
package com.ralrobex.automaticdial.ui.main;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.callenix.library.base.BaseMvpActivity;
import com.callenix.library.utils.AppUtils;
import com.callenix.library.utils.StatusBarUtils;
import com.githang.statusbar.StatusBarCompat;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.ralrobex.automaticdial.R;
import com.ralrobex.automaticdial.bean.EditionBean;
import com.ralrobex.automaticdial.bean.PhoneLoginBean;
import com.ralrobex.automaticdial.ui.login.contract.LoginContract;
import com.ralrobex.automaticdial.ui.login.presenter.PhoneLoginPresenter;
import com.ralrobex.automaticdial.ui.login.view.LoginActivity;
import com.ralrobex.automaticdial.ui.main.fragment.CallPhoneFragment2;
import com.ralrobex.automaticdial.ui.main.fragment.MineFragment;
import com.ralrobex.automaticdial.ui.main.fragment.SendMsgFragment;
import com.ralrobex.automaticdial.ui.main.fragment.TxlFragment;
import com.ralrobex.automaticdial.ui.service.KeepAliveService;
import com.ralrobex.automaticdial.utils.ChannelUtils;
import com.ralrobex.automaticdial.utils.SPUtils;
import com.ralrobex.automaticdial.utils.SharedPreferencesUtils;
import com.ralrobex.automaticdial.weight.CustomerViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kr.co.namee.permissiongen.PermissionGen;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseMvpActivity<PhoneLoginPresenter> implements LoginContract.View {

    /**
     * Static handle to the live activity, set in initViews and cleared in onDestroy only while it
     * still points to this object, so destroying an older instance does not wipe a newer one.
     */
    public static MainActivity instance;

    private FragmentPagerAdapter fragmentPagerAdapter;
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private CustomerViewPager mViewpageMain;
    private TabLayout mTablayoutMain;
    /**
     * mIconUnselectIds, mIconSelectIds and mTitles are parallel arrays indexed by tab position;
     * they must stay the same length as mFragments, because tab i looks up index i in each.
     */
    private int[] mIconUnselectIds;
    private int[] mIconSelectIds;
    private String[] mTitles;
    private List<MainTabView> mainTabViews = new ArrayList<>();

    /**
     * indexpos is public and records the last selected tab position; selected follows it, but
     * setTabs sets selected to 0 when given position 0 or anything above 3.
     */
    public int indexpos = 0;
    private int selected = 0;

    @Override
    public int getContentViewId() {
        return R.layout.activity_main;
    }

    @Override
    public void initData() {
        // This registration pairs with the unregister in onDestroy; a sticky Boolean posted
        // earlier is delivered to onMessageEvent at registration.
        EventBus.getDefault().register(this);
        mTitles = new String[]{"打电话", "发短信", "通讯录", "我的"};
        mIconUnselectIds = new int[]{
                R.mipmap.callphone2, R.mipmap.sendmsg2, R.mipmap.tongxunlu2, R.mipmap.mine2};
        mIconSelectIds = new int[]{
                R.mipmap.callphone1, R.mipmap.sendmsg1, R.mipmap.tongxunlu1, R.mipmap.mine1};
        initFragment();
        // All listed dangerous permissions are requested in one batch, identified by request code
        // 100.
        PermissionGen.with(this)
                .addRequestCode(100)
                .permissions(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_CONTACTS,
                        Manifest.permission.WRITE_CONTACTS,
                        Manifest.permission.SEND_SMS,
                        Manifest.permission.READ_SMS,
                        Manifest.permission.RECEIVE_SMS,
                        Manifest.permission.CALL_PHONE)
                .request();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (instance == this) {
            instance = null;
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Boolean evb) {
        // The sticky Boolean is removed as soon as it arrives, so it is not delivered again on a
        // later registration; its value is not used.
        EventBus.getDefault().removeStickyEvent(evb.getClass());
    }

    private void initFragment() {
        // Clearing first keeps exactly four pages if this runs again; the order here defines tab
        // positions 0 to 3, which index mTitles and the icon arrays.
        mFragments.clear();
        mFragments.add(new CallPhoneFragment2());
        mFragments.add(new SendMsgFragment());
        mFragments.add(new TxlFragment());
        mFragments.add(new MineFragment());
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        instance = MainActivity.this;
        mViewpageMain = (CustomerViewPager) findViewById(R.id.main_viewpage);
        mTablayoutMain = (TabLayout) findViewById(R.id.main_tablayout);
        mViewpageMain.setScanScroll(false);
        mViewpageMain.setOffscreenPageLimit(0);
        mViewpageMain.removeAllViews();
        // The adapter returns the pre-built fragments from mFragments by position instead of
        // creating new ones in getItem.
        fragmentPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }

            @Override
            public int getCount() {
                return mFragments.size();
            }
        };
        mViewpageMain.setAdapter(fragmentPagerAdapter);
        // setupWithViewPager creates one tab per adapter page, which is why getTabAt(i) below is
        // expected to return a tab for each of the four titles.
        mTablayoutMain.setupWithViewPager(mViewpageMain);
        mainTabViews.clear();
        for (int i = 0; i < mTitles.length; i++) {
            MainTabView tabView = new MainTabView();
            mainTabViews.add(tabView);
            // Only tab 0 starts highlighted, matching the page the pager shows first.
            mTablayoutMain.getTabAt(i).setCustomView(tabView.setTabView(i, i == 0));
        }
        setTabs(0);
        mTablayoutMain.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int tabCount = mTablayoutMain.getTabCount();
                // True only for the last tab: with four tabs, position 3 gives 3 + 1 == 4. Besides
                // switching to that tab, it opens LoginActivity when the islogin flag in
                // spnameuser is false.
                if (tabCount == tab.getPosition() + 1) {
                    indexpos = tab.getPosition();
                    setTabs(tab.getPosition());
                    selected = tab.getPosition();
                    if (!(Boolean) SharedPreferencesUtils.getParam("spnameuser",
                            "islogin", false)) {
                        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                } else {
                    // The other positions update indexpos, the status bar and the tab views in the
                    // same way; a position outside 0 to 3 changes nothing.
                    switch (tab.getPosition()) {
                        case 0:
                            indexpos = 0;
                            setTabs(tab.getPosition());
                            selected = tab.getPosition();
                            break;
                        case 1:
                            indexpos = 1;
                            setTabs(tab.getPosition());
                            selected = tab.getPosition();
                            break;
                        case 2:
                            indexpos = 2;
                            setTabs(tab.getPosition());
                            selected = tab.getPosition();
                            break;
                        case 3:
                            indexpos = 3;
                            setTabs(tab.getPosition());
                            selected = tab.getPosition();
                            break;
                        default:


                            break;
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case 0:
                        break;
                    case 1:
                        break;
                    case 2:
                        break;
                    case 3:
                        break;
                    default:


                        break;
                }
            }
        });
        // Started every time the views are built; startService on a service that is already
        // running sends another start request rather than creating a second instance.
        startService(new Intent(mContext, KeepAliveService.class));
    }

    /**
     * Holds one inflated home_bottom_tab layout with its title and icon; setTabView reuses this
     * same view, so redrawing a tab never inflates again.
     */
    class MainTabView {

        View v;
        TextView tv;
        ImageView iv;

        public MainTabView() {
            // Inflated with a null parent because TabLayout attaches it through setCustomView.
            v = LayoutInflater.from(mContext).inflate(R.layout.home_bottom_tab, null);
            tv = v.findViewById(R.id.tv_home_tab);
            iv = v.findViewById(R.id.iv_home_tab);
        }

        /**
         * Sets the title for the position and picks the colour and icon from the selected or
         * unselected array; position must be a valid index into mTitles and both icon arrays.
         */
        public View setTabView(int position, boolean selected) {
            tv.setText(mTitles[position]);
            tv.setSelected(true);
            if (selected) {
                tv.setTextColor(getResources().getColor(R.color.txt_title_color));
                iv.setImageResource(mIconSelectIds[position]);
            } else {
                tv.setTextColor(getResources().getColor(R.color.txt_tab_normal));
                iv.setImageResource(mIconUnselectIds[position]);
            }
            tv.setSelected(true);
            return v;
        }

        public View setTabView(int iconId, int num) {
            return v;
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

    }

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
    public void loadFailMsg(Object msg) {

    }

    @Override
    public void getXieyiData(String xieyi) {

    }

    @Override
    public boolean isAddTitleBar() {
        return false;
    }

    @Override
    protected int statusStyle() {
        // 状态栏在setTabs中单独设置
        return 0;
    }

    /**
     * Called once at start with 0 and with the new position on every tab change. On API 23 and up
     * it paints mViewStatusBarPlace with colorPrimaryDark and turns light status bar icons off; on
     * older versions it passes the placeholder to StatusBarUtils.StatusBarTint. The loop then
     * redraws every tab so only that position is highlighted: setTabs(2) selects tab 2 and
     * unselects tabs 0, 1 and 3.
     */
    public void setTabs(int position) {
        if (position <= 0 || position > 3) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (position < mainTabViews.size() - 1) {
                    mViewStatusBarPlace.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                    setDarkStatusFontAndIcon(false);
                } else {
                    mViewStatusBarPlace.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                    setDarkStatusFontAndIcon(false);
                }
            } else {
                StatusBarUtils.StatusBarTint(MainActivity.this, 0, false,
                        mViewStatusBarPlace);
            }
            selected = 0;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (position < mainTabViews.size() - 1) {
                    mViewStatusBarPlace.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                    setDarkStatusFontAndIcon(false);
                } else {
                    mViewStatusBarPlace.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                    setDarkStatusFontAndIcon(false);
                }
            } else {
                StatusBarUtils.StatusBarTint(MainActivity.this, 0, false,
                        mViewStatusBarPlace);
            }
        }

        for (int i = 0; i < mainTabViews.size(); i++) {
            mainTabViews.get(i).setTabView(i, i == position);
        }
    }

    /**
     * bDark true sets SYSTEM_UI_FLAG_LIGHT_STATUS_BAR so the icons draw dark on a light bar; false
     * clears only that bit and keeps the other visibility flags. Below API 23, only bDark true has
     * any effect.
     */
    public void setDarkStatusFontAndIcon(boolean bDark) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // 6.0以上可以用原生api修改.
            View decorView = getWindow().getDecorView();
            if (decorView != null) {
                int vis = decorView.getSystemUiVisibility();
                // 如果当前顶部布局为白色, 将vis | SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.
                if (bDark) {
                    vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    vis = vis & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                decorView.setSystemUiVisibility(vis);
            }
        } else if (bDark) {
            // 6.0以下修改颜色, 没有提供官方api, 使用第三方StatusBarCompat.
            StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.colorPrimaryDark));
            StatusBarUtils.StatusBarTint(MainActivity.this, 2, false,
                    mViewStatusBarPlace);
        }
    }

    @Override
    public void getEdition(EditionBean bean) {
        // Only the status of the version response is kept, under app_isshok in spnameuser; a null
        // bean leaves the stored value unchanged.
        if (bean != null) {
            SharedPreferencesUtils.setParam("spnameuser", "app_isshok",
                    bean.getStatus());
        }
    }

    @Override
    public void loadEditionFail() {
    }

    @Override
    public void getUserInfo(PhoneLoginBean bean) {
        // A successful user fetch sets the login flag again and refreshes the cached id, nickname,
        // phone, avatar and VIP values.
        if (bean != null) {
            SharedPreferencesUtils.setParam("spnameuser", "islogin", true);
            SPUtils.getInstance().put("userId", String.valueOf(bean.getId()));
            SharedPreferencesUtils.setParam("spnameuser", "usernick", bean.getNickname());
            SharedPreferencesUtils.setParam("spnameuser", "usertel", bean.getTel());
            SharedPreferencesUtils.setParam("spnameuser", "userhead", bean.getHeadimg());
            SharedPreferencesUtils.setParam("spnameuser", "user_vip", bean.getVip());
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Keeps the screen on only while this activity is in the foreground; onPause clears
            // the flag again.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }  catch (Exception e) {
            e.printStackTrace();
        }
        HashMap<String, Object> params = new HashMap<>();
        // The version check is sent on every resume with the app version code and a type that
        // ChannelUtils derives from the analytics channel name.
        params.put("code", AppUtils.getVersionCode(mContext));
        params.put("type", ChannelUtils.getChannelToTyle(AnalyticsConfig.getChannel(mContext)));
        getPresenter().doEdition(params, "https://phone1.dialer.example/api/order/edition");
        // User data is fetched only when the stored islogin flag is true, using the userId saved
        // by getUserInfo; the result comes back in getUserInfo.
        if ((Boolean) SharedPreferencesUtils.getParam("spnameuser",
                "islogin", false)) {
            String uid = SPUtils.getInstance().getString("userId");
            HashMap<String, Object> mapuser = new HashMap<>();
            mapuser.put("uid", uid);
            getPresenter().doGetUser(mapuser, "https://phone1.dialer.example/api/user/getUser");
        }
        MobclickAgent.onResume(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            e.printStackTrace();
        }
        MobclickAgent.onPause(this);
    }
}
