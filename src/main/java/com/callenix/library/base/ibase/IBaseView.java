/*
 * Feedback a page can give while work runs: a loading indicator, a toast and a prompt dialog, each
 * with optional text.
 */
package com.callenix.library.base.ibase;

/**
 * MVP的View层，BaseActivity 和 BaseFragment 实现
 */
public interface IBaseView {
    void showLoading();

    void showLoading(String msg);

    void hideLoading();

    void showToastMsg(String msg);

    void showPromptDialog(String msg);

    void showPromptDialog(String title, String msg);
}
