/*
 * Base fragment that inflates its layout once, keeps that view when the fragment's view is
 * recreated, and forwards loading, toast, prompt and navigation calls to a BaseActivity host.
 * initData runs in onCreate and initViews after the first inflation. loadData runs at most once
 * per cached view, once a view exists and the user-visible hint is true. onDestroy releases the
 * cached view, the event bus registration and the load flag, once.
 */
package com.callenix.library.base;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.callenix.library.DFBus;
import com.callenix.library.base.ibase.IBaseView;
import com.callenix.library.utils.L;

/**
 * <p>Description  : BaseFragment.</p>
 */
public abstract class BaseFragment extends Fragment implements IBaseView {
    protected final String TAG = this.getClass().getSimpleName();
    /**
     * Cached root view that onCreateView returns again, so views and their state survive
     * onDestroyView.
     */
    private View mRootView;
    /**
     * Set once destroryData has run, so later calls do nothing.
     */
    protected boolean isDestroyData;
    /**
     * True after loadData has run for the current cached view; destroryData resets it.
     */
    protected boolean isLoadData;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        L.d("df_log_fragment", TAG + "---onCreate : ");
        super.onCreate(savedInstanceState);
        initData();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        L.d("df_log_fragment", TAG + "---onCreateView---rootview : " + mRootView);
        // Reusing the cached view also skips initViews and bus registration, which already ran on
        // the first inflation.
        if (mRootView != null) {
            return mRootView;
        }
        int layoutId = getContentViewId();
        if(layoutId != 0){
            // Inflated with a null parent, so the layout's root layout params are not applied
            // here.
            mRootView = inflater.inflate(layoutId, null);
            // Registered once per cached view and unregistered only in destroryData, so
            // isRegisterEvent must keep returning the same value.
            if (isRegisterEvent()) {
                DFBus.getInstance().register(this);
            }
            initViews(savedInstanceState);
        } else {
            // mRootView stays null here, so the fragment gets no view, and findViewById would
            // throw.
            L.e("df_log_data", TAG + " onCreateView ---> getContentViewId() return 0");
        }
        return mRootView;
    }


    public void initData(){

    }

    public abstract int getContentViewId();

    public abstract void initViews(Bundle savedInstanceState);

    public <T extends View> T findViewById(@IdRes int id) {
        // This is an unchecked cast to the caller's expected type, so a wrong type fails with
        // ClassCastException at the call site. Call it only after onCreateView has produced a root
        // view.
        return (T)mRootView.findViewById(id);
    }

    /**
     * 是否注册事件总线
     */
    protected boolean isRegisterEvent(){
        return false;
    }

    @Override
    public void showToastMsg(String msg) {
        BaseActivity mBaseActivxity = getBaseActivity();
        if(mBaseActivxity != null){
            mBaseActivxity.showToastMsg(msg);
        }
    }

    @Override
    public void showPromptDialog(String message) {
        showPromptDialog(null,message);
    }

    @Override
    public void showPromptDialog(String title, String message) {
        BaseActivity mBaseActivxity = getBaseActivity();
        if(mBaseActivxity != null){
            mBaseActivxity.showPromptDialog(title,message);
        }
    }

    @Override
    public void showLoading() {
        showLoading(null);
    }

    @Override
    public void showLoading(String message) {
        BaseActivity mBaseActivxity = getBaseActivity();
        if(mBaseActivxity != null){
            mBaseActivxity.showLoading(message);
        }
    }

    @Override
    public void hideLoading() {
        BaseActivity mBaseActivxity = getBaseActivity();
        if(mBaseActivxity != null){
            mBaseActivxity.hideLoading();
        }
    }

    /**
     * 得到baseactivity 抽取代码
     */
    public BaseActivity getBaseActivity(){
        // With a host that is not a BaseActivity, every forwarding helper logs this error and does
        // nothing.
        if (getActivity() instanceof BaseActivity) {
            return (BaseActivity)getActivity();
        } else {
            L.e("df_log_data", TAG + " getBaseActivity ---> activity must extends BaseActivity");
            return null;
        }
    }

    public void startActivity(Class<? extends BaseActivity> cls) {
        BaseActivity mBaseActivxity = getBaseActivity();
        if(mBaseActivxity != null){
            mBaseActivxity.startActivity(cls,null);
        }
    }
    public void startActivity(Class<? extends BaseActivity> cls,Bundle bundle) {
        BaseActivity mBaseActivxity = getBaseActivity();
        if(mBaseActivxity != null){
            mBaseActivxity.startActivity(cls,bundle);
        }
    }

    /**
     * 获取根布局
     * @return ContentView
     */
    public View getRootView() {
        return mRootView;
    }

    /**
     * 可见时加载一次数据
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can change before onCreateView has run. userVisibleHint then finds no view and
        // does nothing, and the check in onResume performs the load later.
        userVisibleHint();
    }

    private void userVisibleHint(){
        // getUserVisibleHint defaults to true, so a fragment whose hint is never set loads on its
        // first onResume. For example, a hint set true before the view exists skips here, and
        // onResume then calls loadData and sets the flag.
        if(!isLoadData && getUserVisibleHint() && mRootView != null){
            loadData();
            isLoadData = true;
        }
    }

    public void loadData(){

    }

    @Override
    public void onResume() {
        super.onResume();
        userVisibleHint();
        L.d("df_log_fragment", TAG + "---onResume ");
    }

    @Override
    public void onPause() {
        L.d("df_log_fragment", TAG + "---onPause");
        super.onPause();
    }

    @Override
    public void onStop() {
        L.d("df_log_fragment", TAG + "---onStop");
        super.onStop();
    }


    @Override
    public void onDestroyView() {
        L.d("df_log_fragment", TAG + "---onDestroyView");
        // The cached view is kept rather than released here, so a recreated view reuses it; it is
        // released in onDestroy.
        super.onDestroyView();
    }

    /**
     * 销毁数据
     */
    protected void destroryData(){
        // The guard makes a second call do nothing, so the bus is not unregistered twice and
        // isLoadData is not reset again.
        if(!isDestroyData){
            if (isRegisterEvent()) {
                DFBus.getInstance().unRegister(this);
            }
            mRootView = null;
            isLoadData = false;
            isDestroyData = true;
        }
    }

    @Override
    public void onDestroy() {
        L.d("df_log_fragment", TAG + "---onDestroy");
        destroryData();
        super.onDestroy();
    }

}
