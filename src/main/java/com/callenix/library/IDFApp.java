package com.callenix.library;

import android.app.Dialog;
import android.content.Context;

import com.callenix.library.base.ibase.ILoading;

/**
 * <p>Description  : IDFApp.</p>
 * <p>Function     ：调用方在Application中实现，传给 DFProxyApplication.init</p>
 */
public interface IDFApp {
    /**
     * 默认加载图片
     */
    int getLoadingId();

    /**
     * 默认错误图片
     */
    int getErrorId();

    /**
     * 是否是Debug模式，打开日志
     */
    boolean isDebug();

    /**
     * 是否打印网络和图片请求
     */
    boolean isHttpDebug();

    /**
     * 返回渠道号
     */
    String walle(Context context);

    /**
     * 加载框
     */
    ILoading getLoadingDialog(Context context);

    /**
     * 只有一个确定按钮的提示框
     */
    Dialog getPromptDialog(Context context, String title, String message);
}
