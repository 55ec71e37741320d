package com.callenix.library.base.ibase;

/**
 * MVP的Model层，也是网络请求的tag
 */
public interface IBaseModel {
    /**
     * 页面销毁时取消请求
     */
    void onDestroy();
}
