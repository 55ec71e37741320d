package com.callenix.library.base.ibase;

/**
 * MVP的Presenter层
 */
public interface IBasePresenter {
    /**
     * 页面销毁时释放Model和View
     */
    void onDestroy();
}
