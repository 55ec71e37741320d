/*
 * Presenter base that keeps the view it is given and builds its own model. onDestroy destroys the
 * model first and then drops both references, so getModel and getView return null afterwards.
 */
package com.callenix.library.base;

import com.callenix.library.base.ibase.IBaseModel;
import com.callenix.library.base.ibase.IBasePresenter;
import com.callenix.library.base.ibase.IBaseView;
import com.callenix.library.utils.L;

public abstract class BasePresenter<M extends IBaseModel, V extends IBaseView> implements IBasePresenter {

    private M mModel;
    private V mView;

    public BasePresenter(V mView) {
        this.mView = mView;
        // createModel runs inside this constructor, so subclass fields are not yet initialised
        // when a subclass implementation of it runs.
        mModel = createModel();
    }

    protected abstract M createModel();

    protected V getView() {
        return mView;
    }

    protected M getModel() {
        return mModel;
    }

    @Override
    public void onDestroy() {
        L.e(this.getClass().getSimpleName() + "销毁前清除数据M V");
        if (mModel != null) {
            mModel.onDestroy();
            mModel = null;
        }
        mView = null;
    }
}
