/*
 * Holds the Application, its context and the caller-supplied IDFApp, so library code can read
 * app-wide settings and dialogs from one place. init must be called once from the Application; it
 * builds the singleton and initialises DFHttp, and getInstance throws until then. When no IDFApp
 * was given, setting getters fall back to 0, false or null, and the device-id getters swallow
 * exceptions.
 */
package com.callenix.library;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;

import com.callenix.library.base.ibase.ILoading;
import com.callenix.library.utils.DeviceUtils;
import com.callenix.library.utils.L;

/**
 * <p>Description  : DFProxyApplication.</p>
 * <p>Function     ： DF组件代理的对外类
 * 作用：桥接需要在application初始化的代码，与调用方共用。</p>
 */
public class DFProxyApplication {
    /**
     * 对外引用
     */
    private static DFProxyApplication instance;
    private Application application;
    /**
     * 调用方传入的回调接口
     */
    private IDFApp dfApp;
    /**
     * Application的Context
     */
    private Context mContext;

    private DFProxyApplication(Application application, IDFApp app) {
        this.application = application;
        dfApp = app;
        mContext = application.getApplicationContext();
    }

    /**
     * Only the first call's arguments take effect; later calls return the existing instance and
     * ignore their application and IDFApp. initDF runs inside the lock, so DFHttp is initialised
     * once.
     */
    public static DFProxyApplication init(Application application, IDFApp app) {
        if (instance == null) {
            synchronized (DFProxyApplication.class) {
                if (instance == null) {
                    instance = new DFProxyApplication(application, app);
                    instance.initDF();
                }
            }
        }
        return instance;
    }


    /**
     * Throws rather than returning null, so callers such as the DFImage constructor fail at once
     * when used before init.
     */
    public static DFProxyApplication getInstance() {
        if (instance == null) {
            throw new UnsupportedOperationException("DFProxyApplication not init in Application");
        }
        return instance;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * 初始化
     */
    private void initDF() {
        DFHttp.getInstance().init(application);
    }

    /**
     * 默认加载图片
     */
    public int getLoadingId() {
        return dfApp == null ? 0 : dfApp.getLoadingId();
    }

    /**
     * 默认错误图片
     */
    public int getErrorId() {
        return dfApp == null ? 0 : dfApp.getErrorId();
    }

    /**
     * 是否是Debug模式
     */
    public boolean isDebug() {
        return dfApp == null ? false : dfApp.isDebug();
    }

    /**
     * 是否是Debug模式
     * 请求是https使用的
     */
    public boolean isHttpsDebug() {
        return dfApp == null ? false : dfApp.isHttpDebug();
    }

    /**
     * 返回渠道号
     */
    public String walle() {
        // Always passes the application context, not a caller's context.
        return dfApp == null ? null : dfApp.walle(mContext);
    }

    /**
     * 加载框
     */
    public ILoading getLoadingDialog(Context mContext) {
        // Returns null without an IDFApp; BaseActivity checks for that before showing a dialog.
        return dfApp == null ? null : dfApp.getLoadingDialog(mContext);
    }

    /**
     * 提示dialog
     */
    public Dialog getPromptDialog(Context mContext, String title, String message) {
        return dfApp == null ? null : dfApp.getPromptDialog(mContext, title, message);
    }

    /**
     * 清理内存
     */
    public void clearMemory() {
        L.d("清理内存");
        // Clears both the network and image memory caches; DFImage.getInstance here also relies on
        // init having run.
        DFHttp.getInstance().clearMemory();
        DFImage.getInstance().clearMemoryCache(mContext);
    }

    public String getSysId() {
        // On any exception from DeviceUtils this returns the four-character text "null", not a
        // null reference. Callers checking for a missing id must compare against that text;
        // getAndroidId and getImei follow the same rule.
        String value = "null";
        try {
            value = DeviceUtils.commitUniqueID(mContext);
        } catch (Exception e) {

        }
        return value;
    }

    public String getAndroidId() {
        String value = "null";
        try {
            value = DeviceUtils.commitAndroidID(mContext);
        } catch (Exception e) {

        }
        return value;

    }

    public String getImei() {
        String value = "null";
        try {
            value = DeviceUtils.commitIMEI(mContext);
        } catch (Exception e) {

        }
        return value;
    }
}
