/*
 * Shows the home menu as a two-column grid of six entries and sends each tap to its feature
 * screen, or to login when the stored login flag is false. onCreate builds the grid, asks for
 * call, SMS, contacts, storage, camera and phone-state permissions in one batch, and then styles
 * the status bar. Each return to the foreground wipes the stored single number and dial list, so
 * the next call session starts empty.
 */
package com.ralrobex.automaticdial.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ralrobex.automaticdial.R;
import com.ralrobex.automaticdial.adapter.CateAdapter;
import com.ralrobex.automaticdial.bean.HomeBean;
import com.ralrobex.automaticdial.ui.login.view.LoginActivity;
import com.ralrobex.automaticdial.ui.mine.view.PhoneLogActivity;
import com.ralrobex.automaticdial.ui.mine.view.RechargeActivity;
import com.ralrobex.automaticdial.utils.SPUtils;
import com.ralrobex.automaticdial.utils.SharedPreferencesUtils;
import com.ralrobex.automaticdial.utils.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

import kr.co.namee.permissiongen.PermissionGen;

public class HomeActivity extends AppCompatActivity {

    /**
     * Entries in display order. The click switch maps by index, so reordering these adds requires
     * changing the case numbers to match.
     */
    private List<HomeBean> list = new ArrayList<>();
    private RecyclerView recyclerView;
    private CateAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        initView();
        initStatusBar();
    }

    private void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Position 0 here is case 0 below (call screen), then 1 SMS, 2 contacts, 3 history, 4 VIP
        // recharge, and 5 user info.
        list.add(new HomeBean(R.mipmap.dianhua, "打电话", "批量打电话"));
        list.add(new HomeBean(R.mipmap.duanxin, "发短信", "批量发短信"));
        list.add(new HomeBean(R.mipmap.lianxi, "联系人", "在这里添加查找"));
        list.add(new HomeBean(R.mipmap.lishi, "历史记录", "查看所有操作记录"));
        list.add(new HomeBean(R.mipmap.vip, "VIP服务", "VIP服务入口"));
        list.add(new HomeBean(R.mipmap.wode, "个人中心", "私密信息查看编辑"));

        adapter = new CateAdapter(this, R.layout.item_home, list);
        // Two spans per row lays the six entries out as three rows. Nested scrolling is turned off
        // so the grid does not run its own scroll inside a scrolling parent.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                // Login state is read from the spnameuser store on every tap rather than cached,
                // so a login finished on another screen takes effect without reopening this one. A
                // missing key counts as logged out.
                boolean islogin = (Boolean) SharedPreferencesUtils.getParam("spnameuser", "islogin", false);
                if (!islogin) {
                    startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                } else {
                    // Any position outside 0 to 5 falls through with no action.
                    switch (position) {
                        case 0:
                            Intent intent = new Intent(HomeActivity.this, CallActivity.class);
                            startActivity(intent);
                            break;
                        case 1:
                            intent = new Intent(HomeActivity.this, SendMsgActivity.class);
                            startActivity(intent);
                            break;
                        case 2:
                            intent = new Intent(HomeActivity.this, TelephoneActivity.class);
                            startActivity(intent);
                            break;
                        case 3:
                            intent = new Intent(HomeActivity.this, PhoneLogActivity.class);
                            startActivity(intent);
                            break;
                        case 4:
                            intent = new Intent(HomeActivity.this, RechargeActivity.class);
                            startActivity(intent);
                            break;
                        case 5:
                            intent = new Intent(HomeActivity.this, UserInfoActivity.class);
                            startActivity(intent);
                            break;

                    }
                }
            }
        });
        // Requests all runtime permissions together under request code 100 each time onCreate
        // runs. Nothing in this screen waits for the result before showing the menu.
        PermissionGen.with(HomeActivity.this)
                .addRequestCode(100)
                .permissions(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_CONTACTS,
                        Manifest.permission.WRITE_CONTACTS,
                        Manifest.permission.SEND_SMS,
                        Manifest.permission.READ_SMS,
                        Manifest.permission.RECEIVE_SMS,
                        Manifest.permission.CALL_PHONE
                )
                .request();
    }

    @Override
    protected void onResume() {
        super.onResume();
        /**
         * 回到首页时清空单个号码和拨号列表
         */
        SPUtils.getInstance().put("singlePhone", "");
        // This also runs on first start, since onResume always follows onCreate. Clearing here
        // means a call or SMS screen opened next never sees numbers left from an earlier session.
        SharedPreferencesUtils.setParam("spnameuser", "callphone_list", "");
    }

    private void initStatusBar() {
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        StatusBarUtil.setTranslucentStatus(this);
        // The dark-theme call reports whether the device supported it. Only a false result falls
        // back to a fixed status bar colour.
        if (!StatusBarUtil.setStatusBarDarkTheme(this, true)) {
            //如果不支持设置深色风格，给状态栏设置半透明黑色
            StatusBarUtil.setStatusBarColor(this, 0x55000000);
        }
    }
}
