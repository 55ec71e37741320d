/*
 * Sets up the app at launch. It keeps the application context in a static field, then starts the
 * library with this app's dialogs, placeholder images, debug switch and channel. The static flags
 * start false and are shared by reading and writing the fields directly.
 */
package com.ralrobex.automaticdial;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.callenix.library.DFProxyApplication;
import com.callenix.library.IDFApp;
import com.callenix.library.base.ibase.ILoading;
import com.ralrobex.automaticdial.utils.DialogUtil;
import com.umeng.analytics.AnalyticsConfig;

/**
 * The application: keeps the app context and the flags the dial and SMS screens share, and
 * starts the library with the app's dialogs, placeholder images and channel.
 */
public class App extends Application {
    public static Context _context;
    /**
     * Hang up automatically once the call is answered.
     */
    public static boolean isGuaDuan;
    /**
     * Hang up automatically when the call is not answered.
     */
    public static boolean isBBTGuaDuan;
    public static boolean isCallIDLE;
    /**
     * A batch of calls is running.
     */
    public static boolean isBatch;
    /**
     * A batch of SMS is running.
     */
    public static boolean isMsgBatch;

    @Override
    public void onCreate() {
        super.onCreate();
        // The application context outlives every activity, so it can be kept in a static field.
        _context = getApplicationContext();
        // FLAG_DEBUGGABLE is set only for debuggable builds, so a debug build gets logs and HTTP
        // logging and a release build gets neither.
        final boolean debug = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        // The anonymous IDFApp gives the library this app's resources and dialog builders;
        // DialogUtil makes the dialogs for whatever context the library passes in.
        DFProxyApplication.init(this, new IDFApp() {
            @Override
            public int getLoadingId() {
                // The same drawable serves as both the loading image and the error image.
                return R.drawable.preload_default;
            }

            @Override
            public int getErrorId() {
                return R.drawable.preload_default;
            }

            @Override
            public boolean isDebug() {
                return debug;
            }

            @Override
            public boolean isHttpDebug() {
                return debug;
            }

            @Override
            public String walle(Context context) {
                // The channel comes from the analytics library's AnalyticsConfig.
                return AnalyticsConfig.getChannel(context);
            }

            @Override
            public ILoading getLoadingDialog(Context context) {
                return DialogUtil.loadingDialog(context);
            }

            @Override
            public Dialog getPromptDialog(Context context, String title, String message) {
                return DialogUtil.promptDialog(context, title, message);
            }
        });
    }
}
