/*
 * Shows the personal centre: the logged-in user's profile, VIP badge and unread feedback count,
 * plus rows for editing the profile, buying VIP, call history, about, feedback, logout and account
 * deletion. Every onResume rereads the login and VIP flags from the spnameuser store, then fetches
 * the profile from the server and the unread count. Both callbacks write straight into the views,
 * and the profile callback also refreshes the stored user fields. Logout and deletion both clear
 * the store, close every activity through AppManager and start a fresh screen: home after logout,
 * login after deletion. The checkbox only toggles the remark_dialog preference.
 */
package com.ralrobex.automaticdial.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callenix.library.DFImage;
import com.callenix.library.utils.AppManager;
import com.callenix.library.utils.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;
import com.ralrobex.automaticdial.R;
import com.ralrobex.automaticdial.appinit.DialogClickListener;
import com.ralrobex.automaticdial.bean.PhoneLoginBean;
import com.ralrobex.automaticdial.ui.login.view.LoginActivity;
import com.ralrobex.automaticdial.ui.mine.view.AboutActivity;
import com.ralrobex.automaticdial.ui.mine.view.EditInfoActivity;
import com.ralrobex.automaticdial.ui.mine.view.FankuiActivity;
import com.ralrobex.automaticdial.ui.mine.view.PhoneLogActivity;
import com.ralrobex.automaticdial.ui.mine.view.RechargeActivity;
import com.ralrobex.automaticdial.utils.DialogUtil;
import com.ralrobex.automaticdial.utils.GsonUtil;
import com.ralrobex.automaticdial.utils.SPUtils;
import com.ralrobex.automaticdial.utils.SharedPreferencesUtils;
import com.ralrobex.automaticdial.utils.StatusBarUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends AppCompatActivity implements View.OnClickListener {

    private LinearLayout ll_persion2;
    private ImageView iv_back;
    private CircleImageView mImgHead;
    private TextView mTvNickname;
    private LinearLayout mLlPersion;
    private LinearLayout mLlGotovip;
    private LinearLayout mLlRecond;
    private LinearLayout mLlAboutours;
    private LinearLayout mLlFankui;
    private LinearLayout mLlQuit;
    private TextView tv_tel;
    private CheckBox checkbox;
    private TextView tv_del_user;
    private ImageView img_viphy;
    private TextView tv_msg_num;

    /**
     * Refreshed in every onResume, so changes made on the login or purchase screens are seen on
     * returning here.
     */
    private boolean islogin;
    /**
     * isshok 0 hides the VIP purchase row altogether; isvip 1 marks a VIP user.
     */
    private int isshok;
    private int isvip;

    /**
     * Set from the stored userId by deleteUser and dogetUser; queryMsgNum sends whatever value is
     * held here.
     */
    private String uid;
    /**
     * Holds the deletion confirm dialog so that deleteUser's success path can dismiss it. The
     * logout dialog is not kept here.
     */
    Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        initView();
        initStatusBar();
    }

    private void initView() {

        checkbox = (CheckBox) findViewById(R.id.checkbox);
        mImgHead = (CircleImageView) findViewById(R.id.img_head);
        mTvNickname = (TextView) findViewById(R.id.tv_nickname);
        mLlPersion = (LinearLayout) findViewById(R.id.ll_persion);
        ll_persion2 = (LinearLayout) findViewById(R.id.ll_persion2);
        mLlGotovip = (LinearLayout) findViewById(R.id.ll_gotovip);
        mLlRecond = (LinearLayout) findViewById(R.id.ll_recond);
        mLlAboutours = (LinearLayout) findViewById(R.id.ll_aboutours);
        mLlFankui = (LinearLayout) findViewById(R.id.ll_fankui);
        mLlQuit = (LinearLayout) findViewById(R.id.ll_quit);
        img_viphy = (ImageView) findViewById(R.id.img_viphy);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_tel = (TextView) findViewById(R.id.tv_tel);
        tv_del_user = (TextView) findViewById(R.id.tv_del_user);
        tv_msg_num = (TextView) findViewById(R.id.tv_msg_num);

        ll_persion2.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        mLlPersion.setOnClickListener(this);
        mLlGotovip.setOnClickListener(this);
        mLlRecond.setOnClickListener(this);
        mLlAboutours.setOnClickListener(this);
        mLlFankui.setOnClickListener(this);
        mLlQuit.setOnClickListener(this);
        tv_del_user.setOnClickListener(this);


        // Defaults to checked when the preference was never saved. The listener is attached after
        // setChecked, so the initial value is not written back to the store.
        checkbox.setChecked(SPUtils.getInstance().getBoolean("remark_dialog", true));
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SPUtils.getInstance().put("remark_dialog", isChecked);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_del_user:
                // The confirm callback only starts the request. The dialog stays open until the
                // server reports success.
                dialog = DialogUtil.selectDialog(this, "温馨提示", "注销账号将无法再用此账号登录，确定要注销吗?", new DialogClickListener() {
                    @Override
                    public void onClick(Dialog dialog, View v) {
                        deleteUser();
                    }
                });
                dialog.show();
                break;
            case R.id.iv_back:
                finish();
                break;
            // Both profile rows share one branch. When logged out, the user is sent to login with
            // a toast instead.
            case R.id.ll_persion:
            case R.id.ll_persion2:
                if (islogin) {
                    Intent intent = new Intent(this, EditInfoActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                    ToastUtils.longToast(this, "抱歉您还没有登陆，请您登陆");
                }

                break;
            case R.id.ll_gotovip:
                if (islogin) {
                    Intent intent = new Intent(this, RechargeActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                    ToastUtils.longToast(this, "抱歉您还没有登陆，请您登陆");
                }
                break;
            case R.id.ll_recond:
                if (islogin) {
                    Intent intent = new Intent(this, PhoneLogActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                    ToastUtils.longToast(this, "抱歉您还没有登陆，请您登陆");
                }
                break;
            // About is the only destination here that needs no login.
            case R.id.ll_aboutours:
                Intent intent = new Intent(this, AboutActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_fankui:
                if (islogin) {
                    intent = new Intent(this, FankuiActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                    ToastUtils.longToast(this, "抱歉您还没有登陆，请您登陆");
                }
                break;
            case R.id.ll_quit:
                if (islogin) {
                    /**退出前先弹框询问*/
                    DialogUtil.selectDialog(this, "温馨提示", "确定退出登录?", new DialogClickListener() {
                        @Override
                        public void onClick(Dialog dialog, View v) {
                            // Clears the whole spnameuser store, including islogin, before closing
                            // the activities. The home screen opened next therefore treats the
                            // user as logged out.
                            SharedPreferencesUtils.clearParam("spnameuser");
                            //关闭所有Activity
                            AppManager.getAppManager().closeApp();
                            //然后再自己单独开启需要开启的Activity
                            Intent intent = new Intent();
                            intent.setClass(UserInfoActivity.this, HomeActivity.class);
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    }).show();

                } else {
                    ToastUtils.longToast(this, "抱歉您还没有登陆");
                }
                break;

            default:

        }
    }

    // 删除用户请求接口
    private void deleteUser() {
        // Sends the id stored at login or by dogetUser. The reply is judged by its code field, and
        // 0 means success.
        uid = SPUtils.getInstance().getString("userId");

        String url = "https://api.service.example/api/user/user_del";
        PostRequest request = OkGo.<String>post(url);
        request.params("uid", uid);

        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int code = jsonObject.getInt("code");
                    String data = jsonObject.optString("data");
                    // On success the flow mirrors logout but reopens the login screen. Any other
                    // code appends the server's data text to the failure toast.
                    if (code == 0) {

                        ToastUtils.longToast(UserInfoActivity.this, "注销成功");
                        SharedPreferencesUtils.clearParam("spnameuser");
                        AppManager.getAppManager().closeApp();

                        //然后再自己单独开启需要开启的Activity
                        Intent intent = new Intent();
                        intent.setClass(UserInfoActivity.this, LoginActivity.class);
                        startActivity(intent);
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    } else {
                        ToastUtils.longToast(UserInfoActivity.this, "注销失败=" + data);
                    }

                } catch (JSONException e) {
                    // A body that is not JSON, or that lacks code, lands here and is reported as a
                    // plain failure.
                    e.printStackTrace();
                    ToastUtils.longToast(UserInfoActivity.this, "注销失败");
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
                // Network and HTTP errors give the same failure toast and leave the confirm dialog
                // open.
                ToastUtils.longToast(UserInfoActivity.this, "注销失败");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // When nothing is stored, the defaults mean logged out, isshok 0 and not VIP.
        islogin = (boolean) SharedPreferencesUtils.getParam("spnameuser", "islogin", false);
        isshok = (int) SharedPreferencesUtils.getParam("spnameuser", "app_isshok", 0);
        isvip = (int) SharedPreferencesUtils.getParam("spnameuser", "user_vip", 0);
        // The profile is fetched only when logged in; otherwise the name, phone and avatar keep
        // their layout values.
        if (islogin) {
            /**从网络拉取数据进行展示*/
            String url = "https://api.service.example/api/user/getUser";
            dogetUser(url);
        }

        // These checks use the stored VIP flag, which may date from the previous fetch; dogetUser
        // later updates the store and views from the server. For example, isvip 1 with isshok 1
        // hides the purchase row and shows the badge, while isvip 0 with isshok 1 leaves the row
        // as it is and hides the badge.
        if (isvip == 1) {
            mLlGotovip.setVisibility(View.GONE);
            img_viphy.setVisibility(View.VISIBLE);
        } else {
            img_viphy.setVisibility(View.GONE);
        }

        /**
         * isshok==0时隐藏VIP服务入口，VIP图标只按是否VIP显示
         */
        if (isshok == 0) {
            mLlGotovip.setVisibility(View.GONE);
            if (isvip == 1) {
                img_viphy.setVisibility(View.VISIBLE);
            } else {
                img_viphy.setVisibility(View.GONE);
            }
        }
        // 获取未读反馈消息数量
        queryMsgNum();

    }

    // 获取用户请求接口
    private void dogetUser(String url) {
        // Updates the uid field before sending. queryMsgNum, started right after this in onResume,
        // reads the same field.
        uid = SPUtils.getInstance().getString("userId");

        PostRequest request = OkGo.<String>post(url);
        request.params("uid", uid);

        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int code = jsonObject.getInt("code");
                    // Only code 0 with data that parses into a bean changes anything. Other codes
                    // and failed parses leave the screen as it was.
                    if (code == 0) {
                        String user = jsonObject.getString("data");
                        PhoneLoginBean bean = GsonUtil.GsonToBean(user, PhoneLoginBean.class);
                        if (bean != null) {
                            // The server's copy overwrites the stored id, nickname, phone, avatar
                            // and VIP flag, so later resumes start from these values. islogin is
                            // written as true again.
                            SPUtils.getInstance().put("userId", String.valueOf(bean.getId()));
                            SharedPreferencesUtils.setParam("spnameuser", "usernick", bean.getNickname());
                            SharedPreferencesUtils.setParam("spnameuser", "usertel", bean.getTel());
                            SharedPreferencesUtils.setParam("spnameuser", "userhead", bean.getHeadimg());
                            SharedPreferencesUtils.setParam("spnameuser", "user_vip", bean.getVip());
                            DFImage.getInstance().display(mImgHead, bean.getHeadimg());
                            mTvNickname.setText(bean.getNickname());
                            tv_tel.setText(bean.getTel());
                            SharedPreferencesUtils.setParam("spnameuser", "islogin", true);
                            // A VIP always loses the purchase row here. The badge is set only when
                            // isshok is 0; otherwise it keeps the state onResume gave it from the
                            // stored flag.
                            if (bean.getVip() == 1) {
                                mLlGotovip.setVisibility(View.GONE);
                            }

                            if (isshok == 0) {
                                mLlGotovip.setVisibility(View.GONE);
                                if (bean.getVip() == 1) {
                                    img_viphy.setVisibility(View.VISIBLE);
                                } else {
                                    img_viphy.setVisibility(View.GONE);
                                }
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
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
            }
        });
    }

    // 获取未读反馈消息数量
    private void queryMsgNum() {
        String url = "https://api.service.example/api/user/feedbackNoReadCount";
        PostRequest request = OkGo.<String>post(url);
        request.params("uid", uid);

        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        // data is the unread count. A value of 0 or less hides the badge, so a
                        // count that drops back to 0 clears a badge shown earlier.
                        int data = jsonObject.getInt("data");
                        if (data > 0) {
                            tv_msg_num.setVisibility(View.VISIBLE);
                            // Concatenating with an empty string passes text; passing the int
                            // directly to setText would be treated as a resource id.
                            tv_msg_num.setText("" + data);
                        } else {
                            tv_msg_num.setVisibility(View.GONE);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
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
            }
        });
    }


    private void initStatusBar() {
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        StatusBarUtil.setTranslucentStatus(this);
        // Same status bar setup as the home screen, with the fixed colour used only when the dark
        // style is unsupported.
        if (!StatusBarUtil.setStatusBarDarkTheme(this, true)) {
            //如果不支持设置深色风格，给状态栏设置半透明黑色
            StatusBarUtil.setStatusBarColor(this, 0x55000000);
        }
    }
}
