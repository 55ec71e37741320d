/*
 * Base activity that wraps a subclass layout in a standard frame and offers loading, toast, prompt
 * and navigation helpers. onCreate registers the activity with AppManager, then inflates a wrapper
 * layout with or without a title bar. It puts the subclass layout into the wrapper's frame, styles
 * the status bar, then calls initData, initViews and loadData in that order. Dialogs come from
 * DFProxyApplication, so its init must have run. onDestroy nulls mContext, and the helpers treat a
 * null mContext as a finished activity: they log and do nothing.
 */
package com.callenix.library.base;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.callenix.library.DFBus;
import com.callenix.library.DFProxyApplication;
import com.callenix.library.R;
import com.callenix.library.base.ibase.IBaseView;
import com.callenix.library.base.ibase.ILoading;
import com.callenix.library.utils.AppManager;
import com.callenix.library.utils.DeviceUtils;
import com.callenix.library.utils.L;
import com.callenix.library.utils.NotchUtils;
import com.callenix.library.utils.StatusBarUtils;
import com.callenix.library.utils.ToastUtils;
import com.callenix.library.widget.TitleBar;

/**
 * <p>Description  : BaseActivity.</p>
 * <p>Function     ：复写一些生命周期方法，减少调用方代码,封装Activity的基本控件</p>
 */
public abstract class BaseActivity extends AppCompatActivity implements IBaseView {
    /**
     * Simple name of the concrete subclass, used as a prefix in log lines.
     */
    protected final String TAG = this.getClass().getSimpleName();
    /**
     * Set in onCreate and nulled in onDestroy. It doubles as the alive flag that the UI helpers
     * and isFinishing check.
     */
    protected Context mContext;
    /**
     * 顶部的标题，子类直接使用
     */
    private TitleBar mTitleBar;
    /**
     * 状态栏
     */
    protected View mViewStatusBarPlace;
    protected FrameLayout mFrameLayout;
    protected ILoading mLoading;
    private Dialog mPromptDialog;
    /**
     * Time in milliseconds of the last accepted showLoading call, used to throttle repeated calls.
     */
    private long showTime;
    /**
     * 整个Activity中的view
     */
    private View mRootView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added before the layout check so that even the early finish path is tracked. finish()
        // still leads to onDestroy, which removes the activity again.
        AppManager.getAppManager().addActivity(this);
        mContext = this;
        beforeContentView();
        // Runs before any view exists, so implementations should only read extras here, not touch
        // views.
        handleIntent(getIntent());
        int layoutId = getContentViewId();
        // A layout id of 0 means the subclass supplied no layout, and the activity finishes
        // instead of showing an empty frame.
        if (layoutId != 0 && mRootView == null) {
            initContentView(layoutId);
            setContentView(mRootView);
            // mViewStatusBarPlace is only set inside initContentView, so this branch must stay
            // after it. With styling off, the placeholder is hidden.
            if (isChangeStatusBar()) {
                initStatusStyle();
            } else {
                mViewStatusBarPlace.setVisibility(View.GONE);
            }
            //初始化需要显示的数据
            initData();
            //初始化Views
            initViews(savedInstanceState);
            //加载数据
            loadData();
            // Registration happens after the init hooks. isRegisterEvent must return the same
            // value in onDestroy, or the unregister call there is skipped.
            if (isRegisterEvent()) {
                DFBus.getInstance().register(this);
            }
        } else {
            L.e("df_log_data", TAG + " onCreate ---> getContentViewId() return 0");
            finish();
        }
    }

    /**
     * 初始化contentView
     *
     * @param layoutId 子类布局id
     */
    private void initContentView(@LayoutRes int layoutId) {
        // Chooses the wrapper layout. With a title bar it uses base_content_with_titlebar. Without
        // one, statusStyle 0 gives base_content1 and any other style keeps base_content; for
        // example, isAddTitleBar false with statusStyle 1 yields base_content.
        int assemblyId = R.layout.base_content;
        if (isAddTitleBar()) {
            assemblyId = R.layout.base_content_with_titlebar;
        } else {
            if (statusStyle() == 0) {
                if (!isAddTitleBar()) {
                    assemblyId = R.layout.base_content1;
                }
            }
        }
        //最外框架
        mRootView = LayoutInflater.from(this).inflate(assemblyId, null);
        //设置状态栏View
        mViewStatusBarPlace = mRootView.findViewById(R.id.view_status_bar_place);
        ViewGroup.LayoutParams lp = mViewStatusBarPlace.getLayoutParams();
        // The placeholder is sized to the device status bar height so the frame content starts
        // below it.
        int statusHeight = DeviceUtils.getStatusBarHeight(this);
        lp.height = statusHeight;
        if (NotchUtils.isNotch(mContext)) {
        }
        mViewStatusBarPlace.setLayoutParams(lp);

        //布局视图
        View contentView = LayoutInflater.from(this).inflate(layoutId, null);
        //框架的布局ContentView
        mFrameLayout = (FrameLayout) mRootView.findViewById(R.id.frame_layout_content);
        mFrameLayout.addView(contentView);
        if (isAddTitleBar()) {
            // The title bar view exists only in the titlebar wrapper. The activity title is copied
            // to it, except for one fixed label, which is shown as an empty title.
            mTitleBar = (TitleBar) mRootView.findViewById(R.id.title_bar);
            //标题为“租号玩”时不显示
            setTitle(getTitle().equals("租号玩") ? "" : getTitle());
        }
    }

    /**
     * 设置标题，同步到标题栏
     *
     * @param title 标题
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // mTitleBar is null during super.onCreate and in layouts without a title bar; then only
        // the framework title changes.
        if (mTitleBar != null) {
            mTitleBar.setTitle(title);
        }
    }

    /**
     * May return null when DFProxyApplication has no IDFApp; showLoading checks for that.
     */
    protected ILoading getLoadingDialog() {
        return DFProxyApplication.getInstance().getLoadingDialog(mContext);
    }

    protected Dialog getPromptDialog(String title, String message) {
        return DFProxyApplication.getInstance().getPromptDialog(mContext, title, message);
    }

    /**
     * Hook that runs before handleIntent and before any view is inflated.
     */
    public void beforeContentView() {

    }

    /**
     * 在Intent中取会变的数据（Activity销毁导致）
     */
    public void handleIntent(Intent intent) {

    }

    /**
     * 初始化不会变（Activity活着就一定存在）的数据
     */
    public void initData() {

    }

    /**
     * 初始化View
     */
    public abstract void initViews(Bundle savedInstanceState);

    public void loadData() {

    }

    /**
     * 是否注册事件总线
     */
    protected boolean isRegisterEvent() {
        return false;
    }

    /**
     * 设置状态栏样式
     */
    protected void initStatusStyle() {
        // Uses mViewStatusBarPlace, so this only works after initContentView has run.
        StatusBarUtils.StatusBarTint(this, statusStyle(), isBlackStatusBar(),
                mViewStatusBarPlace);
    }

    /**
     * 是否添加标题栏
     */
    public boolean isAddTitleBar() {
        return true;
    }

    /**
     * 状态栏的样式
     */
    protected int statusStyle() {
        return 0;
    }

    /**
     * 状态栏字体颜色是否为黑色
     */
    protected boolean isBlackStatusBar() {
        return false;
    }

    /**
     * 是否需要自动调整状态栏。 默认需要，有一些页面不需要则关闭
     */
    protected boolean isChangeStatusBar() {
        return true;
    }

    @Override
    public void showLoading() {
        showLoading(null);
    }

    @Override
    public void showLoading(String msg) {
        // Calls within 1500 ms of the last accepted one are dropped: after one accepted at 10000,
        // a call at 11000 returns and one at 11600 proceeds. The time is stored before the
        // mContext check, so a call after destroy also starts a new window.
        long time = System.currentTimeMillis();
        if ((time - showTime) < 1500L) {
            return;
        }
        showTime = time;
        if (mContext == null) {
            L.e("df_log_data", TAG + " show loading dialog error by activity is finish");
            L.debugStackTrace();
        } else {
            // The dialog is created once and reused. If none was supplied it stays null, and each
            // later call tries again.
            if (mLoading == null) {
                mLoading = getLoadingDialog();
            }
            if (mLoading != null) {
                mLoading.message(msg);
                mLoading.showLoading();
            }
        }

    }

    @Override
    public void hideLoading() {
        if (mContext == null) {
            L.e("df_log_data", TAG + " hide loading dialog error by activity is finish");
            L.debugStackTrace();
        } else if (mLoading != null && mLoading.isLoading()) {
            mLoading.dismissLoading();
        }
    }

    @Override
    public void showToastMsg(String msg) {
        if (mContext == null) {
            L.e("df_log_data", TAG + " toast error by activity is finish : " + msg);
            L.debugStackTrace();
        } else {
            // A null message is ignored silently.
            if (msg != null) {
                ToastUtils.longToast(mContext, msg);
            }
        }
    }

    @Override
    public void showPromptDialog(String msg) {
        showPromptDialog(null, msg);
    }

    @Override
    public void showPromptDialog(String title, String msg) {
        if (mContext == null) {
            L.e("df_log_data", TAG + " show prompt dialog error by activity is finish to msg: " + msg);
            L.debugStackTrace();
        } else {
            // Each call requests a new dialog and keeps only the latest reference, which onDestroy
            // dismisses.
            mPromptDialog = getPromptDialog(title, msg);
            if (mPromptDialog != null) {
                mPromptDialog.show();
            }
        }
    }

    /**
     * activity之间跳转
     */
    public void startActivity(Class<? extends BaseActivity> cls) {
        startActivity(cls, null);
    }

    /**
     * activity之间跳转
     */
    public void startActivity(Class<? extends BaseActivity> cls, Bundle bundle) {
        // After onDestroy, the navigation request is logged and dropped.
        if (mContext == null) {
            L.e("df_log_data", TAG + " want to intent to " + cls.getName() + " error by is finish");
            L.debugStackTrace();
        } else {
            Intent intent = new Intent(mContext, cls);
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            startActivity(intent);
        }
    }

    public TitleBar getTitleBar() {
        return mTitleBar;
    }

    /**
     * 获取根布局
     *
     * @return ContentView
     */
    public View getRootView() {
        return mRootView;
    }

    /**
     * 已销毁的Activity也视为正在结束
     */
    @Override
    public boolean isFinishing() {
        // A null mContext means onDestroy has run, so the activity counts as finishing.
        // isDestroyed exists from API 17, so the version check guards it; on older versions only
        // super.isFinishing decides.
        if (mContext == null) {
            return true;
        } else {
            boolean ret = super.isFinishing();
            if (!ret) {
                if (Build.VERSION.SDK_INT > 16) {
                    ret = isDestroyed();
                }
            }
            return ret;
        }
    }

    /**
     * 子类的布局id
     */
    public abstract int getContentViewId();

    /**
     * 页面重新获取焦点
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 页面失去焦点
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("df_log_activity", TAG + "---onStop");
    }

    @Override
    protected void onDestroy() {
        Log.d("df_log_activity", TAG + "---onDestroy");
        // Runs while mContext is still set, because hideLoading does nothing once it is null.
        hideLoading();
        mLoading = null;
        if (mPromptDialog != null) {
            mPromptDialog.dismiss();
            mPromptDialog = null;
        }
        if (isRegisterEvent()) {
            DFBus.getInstance().unRegister(this);
        }
        // From here on, every helper call becomes a logged no-op, and isFinishing returns true.
        mContext = null;
        mViewStatusBarPlace = null;
        mTitleBar = null;
        mRootView = null;
        AppManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }
}
