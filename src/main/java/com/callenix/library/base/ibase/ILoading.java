/*
 * A loading indicator that a page shows and hides; isLoading reports whether it is currently
 * showing.
 */
package com.callenix.library.base.ibase;

/**
 * 加载框，由调用方通过 IDFApp.getLoadingDialog 提供
 */
public interface ILoading {
    /**
     * Null means no message.
     */
    void message(CharSequence msg);

    void showLoading();

    void dismissLoading();

    boolean isLoading();
}
