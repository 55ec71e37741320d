/*
 * Shows two stored histories, placed calls and sent messages, in one list whose content switches
 * with the selected tab, and lets the user delete single entries or wipe both histories. Each
 * history is a JSON array string kept in the SharedPreferences file "spnameuser" under its own
 * key. It is parsed into the shared listdata on every tab switch and rewritten in full after every
 * delete. The ViewPager holds two empty BlankFragment pages, while the list is a RecyclerView
 * outside it, so pager swipes and tab taps both run the same tab listener, which swaps the adapter
 * and reloads the data.
 */
package com.ralrobex.automaticdial.ui.mine.view;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.callenix.library.base.BaseActivity;
import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.umeng.analytics.MobclickAgent;
import com.ralrobex.automaticdial.R;
import com.ralrobex.automaticdial.adapter.LogAdapter;
import com.ralrobex.automaticdial.adapter.SendMsgAdapter;
import com.ralrobex.automaticdial.appinit.DialogClickListener;
import com.ralrobex.automaticdial.bean.LogBean;
import com.ralrobex.automaticdial.bean.TabEntity;
import com.ralrobex.automaticdial.ui.main.fragment.BlankFragment;
import com.ralrobex.automaticdial.utils.DialogUtil;
import com.ralrobex.automaticdial.utils.SharedPreferencesUtils;
import com.ralrobex.automaticdial.utils.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhoneLogActivity extends BaseActivity {

    private RecyclerView recycle_view;
    /**
     * Single backing list shared by both adapters. The tab selected last decides whether it holds
     * call or message entries, and every load, delete or clear changes it in place.
     */
    private List<LogBean> listdata = new ArrayList<>();
    private LogAdapter adapter;
    /**
     * Stays null until the message tab is selected once, which is why the clear handler checks it
     * before use.
     */
    private SendMsgAdapter msgAdapter;
    private SlidingTabLayout main_tablayout;
    private ViewPager viewpage;
    /**
     * Its size sets both the tab count and the pager page count, so it must stay equal in length
     * to mFragments, which getItem indexes by the same position.
     */
    List<String> listTitle = new ArrayList<>();
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    private ArrayList<Fragment> mFragments = new ArrayList<>();

    @Override
    public int getContentViewId() {
        return R.layout.activity_phone_log;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setTitle("历史记录");
        recycle_view = findViewById(R.id.recycle_view);
        main_tablayout = (SlidingTabLayout) findViewById(R.id.main_tablayout);
        viewpage = (ViewPager) findViewById(R.id.viewpage);
        // The two pages are placeholders that show nothing of the logs; they only give the pager
        // something to swipe between.
        mFragments.add(new BlankFragment());
        mFragments.add(new BlankFragment());
        listTitle.add("电话");
        listTitle.add("短信");
        for (int i = 0; i < listTitle.size(); i++) {
            // Both tabs use the same icon for the selected and unselected states, so only the
            // title tells them apart.
            mTabEntities.add(new TabEntity(listTitle.get(i), R.mipmap.logo, R.mipmap.logo));
        }

        //建立默认的线性布局管理器
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this, OrientationHelper.VERTICAL, false);
        recycle_view.setLayoutManager(layoutManager);
        adapter = new LogAdapter(R.layout.item_phone_log, listdata);
        recycle_view.setAdapter(adapter);
        getLogdata();

        // Each selection builds a fresh layout manager and adapter and reloads entries from
        // preferences. Because listdata is shared, what the other tab left in it cannot be reused.
        OnTabSelectListener tabListener = new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                viewpage.setCurrentItem(position);
                if(position==0){
                    //建立默认的线性布局管理器
                    final LinearLayoutManager layoutManager = new LinearLayoutManager(PhoneLogActivity.this, OrientationHelper.VERTICAL, false);
                    recycle_view.setLayoutManager(layoutManager);
                    adapter = new LogAdapter(R.layout.item_phone_log, listdata);
                    recycle_view.setAdapter(adapter);
                    getLogdata();
                    // The delete listener has to be attached to each new adapter, because the
                    // previous adapter and its listener are replaced on every selection.
                    adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                        @Override
                        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                            switch (view.getId()){
                                case R.id.iv_delete:
                                    // position indexes the adapter's data, which is listdata
                                    // itself, so this removes exactly the row whose delete icon
                                    // was tapped.
                                    listdata.remove(position);
                                    adapter.setNewData(listdata);
                                    try {
                                        // The whole remaining list is serialised again and
                                        // overwrites the stored value, with phone, time and type
                                        // for each call entry. For example, deleting index 1 of
                                        // three entries stores a two-element array.
                                        JSONArray jsonArray = new JSONArray();
                                        for(int i=0;i<listdata.size();i++){
                                            JSONObject jsonObject = new JSONObject();
                                            jsonObject.put("phone",listdata.get(i).phone);
                                            jsonObject.put("time",listdata.get(i).time);
                                            jsonObject.put("type",listdata.get(i).type);
                                            jsonArray.put(jsonObject);
                                        }
                                        SharedPreferencesUtils.setParam("spnameuser", "callphone_log", jsonArray.toString());
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                    break;
                            }
                        }
                    });
                }else if(position==1){
                    //建立默认的线性布局管理器
                    final LinearLayoutManager layoutManager = new LinearLayoutManager(PhoneLogActivity.this, OrientationHelper.VERTICAL, false);
                    recycle_view.setLayoutManager(layoutManager);
                    msgAdapter = new SendMsgAdapter(R.layout.item_sendmsg_log,listdata);
                    recycle_view.setAdapter(msgAdapter);
                    getMsgdata();
                    msgAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                        @Override
                        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                            switch (view.getId()){
                                case R.id.iv_delete:
                                    // Same delete flow as the call tab, but it writes to the
                                    // message key and also saves each entry's content.
                                    listdata.remove(position);
                                    msgAdapter.setNewData(listdata);
                                    try {
                                        JSONArray jsonArray = new JSONArray();
                                        for(int i=0;i<listdata.size();i++){
                                            JSONObject jsonObject = new JSONObject();
                                            jsonObject.put("phone",listdata.get(i).phone);
                                            jsonObject.put("time",listdata.get(i).time);
                                            jsonObject.put("type",listdata.get(i).type);
                                            jsonObject.put("content",listdata.get(i).content);
                                            jsonArray.put(jsonObject);
                                        }
                                        SharedPreferencesUtils.setParam("spnameuser", "sendmsg_log", jsonArray.toString());
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                    break;
                            }
                        }
                    });
                }
            }

            @Override
            public void onTabReselect(int position) {

            }
        };
        main_tablayout.setOnTabSelectListener(tabListener);
        // Calling the listener directly loads the call history and attaches its delete handler
        // before the user touches any tab.
        tabListener.onTabSelect(0);

        viewpage.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab indicator and the list in step when the page is changed by
                // swiping rather than by tapping a tab.
                main_tablayout.setCurrentTab(position);
                tabListener.onTabSelect(position);


            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });



        // getItem returns the pre-built BlankFragment instances, so the pager supplies only swipe
        // navigation and page titles.
        viewpage.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }

            @Override
            public int getCount() {
                return listTitle.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return listTitle.get(position);
            }


        });
        // Binds the tab strip to the pager, so tapping a tab moves the page and the page titles
        // label the tabs.
        main_tablayout.setViewPager(viewpage);
        //默认就是0
        viewpage.setCurrentItem(0);


        getTitleBar().setRightText("清空", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The data is wiped only in the callback passed here, and that callback dismisses
                // the dialog itself after clearing.
                DialogUtil.selectDialog(mContext, "温馨提示", "确定要清空记录吗?", new DialogClickListener() {
                    @Override
                    public void onClick(Dialog dialog, View view) {

                        // Both keys are emptied whichever tab is showing. On a later reload the
                        // empty string fails to parse as a JSON array, so the list comes back
                        // empty.
                        SharedPreferencesUtils.setParam("spnameuser", "callphone_log", "");
                        SharedPreferencesUtils.setParam("spnameuser", "sendmsg_log", "");
                        listdata.clear();
                        // Both adapters wrap the same listdata, so notifying them redraws the
                        // now-empty list whichever one is attached.
                        adapter.notifyDataSetChanged();
                        if(msgAdapter!=null){
                            msgAdapter.notifyDataSetChanged();
                        }
                        dialog.dismiss();
                    }
                }).show();

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The onResume and onPause reports form a pair so the analytics library can time how long
        // this page is in the foreground.
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Replaces listdata with call entries parsed from the stored JSON array, each needing string
     * phone and time values and an integer type. Any parse failure, including the empty string
     * left after clearing, is caught and logged. In that case listdata keeps only the entries read
     * before the failure and setNewData is skipped.
     */
    private void getLogdata(){
        listdata.clear();
        String json = (String) SharedPreferencesUtils.getParam("spnameuser", "callphone_log","");
        try {
            //转换成json数组
            JSONArray jsonArray = new JSONArray(json);
            for(int i=0;i<jsonArray.length();i++){
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                LogBean logBean = new LogBean();
                logBean.phone = jsonObject.getString("phone");
                logBean.time = jsonObject.getString("time");
                logBean.type = jsonObject.getInt("type");
                listdata.add(logBean);
            }
            adapter.setNewData(listdata);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Works like getLogdata but for the message key, and it runs only from the message tab branch
     * after msgAdapter has been created. A missing phone, time or type stops the rest of the load,
     * while a missing content is logged and the entry is still added with content unset.
     */
    private void getMsgdata(){
        listdata.clear();
        String json = (String) SharedPreferencesUtils.getParam("spnameuser", "sendmsg_log","");
        try {
            //转换成json数组
            JSONArray jsonArray = new JSONArray(json);
            for(int i=0;i<jsonArray.length();i++){
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                LogBean logBean = new LogBean();
                logBean.phone = jsonObject.getString("phone");
                logBean.time = jsonObject.getString("time");
                logBean.type = jsonObject.getInt("type");
                try {
                    // Nested try so that older entries saved without content still appear in the
                    // list instead of ending the whole load.
                    logBean.content = jsonObject.getString("content");
                }catch (Exception e){
                    e.printStackTrace();
                }
                listdata.add(logBean);
            }
            msgAdapter.setNewData(listdata);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 状态栏
     */
    private void initStatusBar() {
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        StatusBarUtil.setTranslucentStatus(this);
        // The fallback colour is applied only when the dark status-bar style is reported as not
        // applied.
        if (!StatusBarUtil.setStatusBarDarkTheme(this, true)) {
            //如果不支持设置深色风格 为了兼容总不能让状态条白白的看不清, 于是设置一个状态栏颜色为半透明,
            //这样半透明+白=灰, 最少能看清状态栏图标/文字
            StatusBarUtil.setStatusBarColor(this, 0x55000000);
        }
    }
}
