/*
 * Fragment base for the MVP setup: the presenter is built in onCreateView before the superclass
 * creates the view, and destroyed in destroryData before the superclass does its own cleanup.
 * getPresenter returns null before onCreateView has run and after teardown.
 */
package com.callenix.library.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.callenix.library.base.ibase.IBasePresenter;
import com.callenix.library.utils.L;

public abstract class BaseMvpFragment<P extends IBasePresenter> extends BaseFragment {
    private P mPresenter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mPresenter = createPresenter();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    protected abstract P createPresenter();

    protected P getPresenter() {
        return mPresenter;
    }

    @Override
    protected void destroryData() {
        if (mPresenter != null) {
            L.e("P 销毁前清除数据");
            mPresenter.onDestroy();
            // Clearing the field makes any later destroryData call skip the presenter step instead
            // of destroying it twice.
            mPresenter = null;
        }
        super.destroryData();
    }
}
