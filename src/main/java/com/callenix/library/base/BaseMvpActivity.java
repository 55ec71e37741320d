/*
 * Gives an activity one presenter for its whole life. createPresenter supplies it in onCreate,
 * before the base setup runs; getPresenter hands it out; onDestroy releases it.
 */
package com.callenix.library.base;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.callenix.library.base.ibase.IBasePresenter;
import com.callenix.library.utils.L;

public abstract class BaseMvpActivity<P extends IBasePresenter> extends BaseActivity {
    private P mPresenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The presenter exists before BaseActivity.onCreate runs initData, initViews and loadData,
        // which may already use getPresenter().
        mPresenter = createPresenter();
        super.onCreate(savedInstanceState);
    }

    protected abstract P createPresenter();

    /**
     * Null after onDestroy.
     */
    protected P getPresenter() {
        return mPresenter;
    }

    @Override
    protected void onDestroy() {
        // The presenter is released before super.onDestroy, so it drops its model and view first.
        // The null check makes a second onDestroy do nothing.
        if (mPresenter != null) {
            L.e("P 销毁前清除数据");
            mPresenter.onDestroy();
            mPresenter = null;
        }
        super.onDestroy();
    }
}
