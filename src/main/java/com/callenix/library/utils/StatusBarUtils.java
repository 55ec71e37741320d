/*
 * On Lollipop and later, draws the page under a transparent status bar and picks dark or light
 * icons. It also shows or hides the placeholder view to match.
 */
package com.callenix.library.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏
 */
public class StatusBarUtils {

    /**
     * Makes the status bar transparent with the page drawn under it. Style 0 keeps the placeholder
     * view (sized to the status bar) so the content starts below the bar and the placeholder's
     * colour shows as the bar's; any other style is full screen and hides the placeholder.
     *
     * @param statusStyle    状态栏样式
     * @param blackText      状态栏字体是否为黑色（6.0以上）
     * @param viewStatusBarPlace 状态栏占位View
     */
    public static void StatusBarTint(Activity activity, int statusStyle, boolean blackText, View viewStatusBarPlace) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // The translucent flag would override the colour set below, and the system paints the
            // bar colour only when FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            // LAYOUT_FULLSCREEN puts content under the bar; LAYOUT_STABLE keeps the insets fixed
            // as the bars show and hide.
            int vis = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            if (blackText && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The light-bar flag exists only from Android 6.0, so older versions keep light
                // icons even when blackText is true.
                vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            window.getDecorView().setSystemUiVisibility(vis);
        }
        if (viewStatusBarPlace != null) {
            // Below Lollipop nothing is drawn under the bar, so the placeholder is hidden for
            // every style; style 0 on API 19 gives GONE.
            boolean showPlace = statusStyle == 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
            viewStatusBarPlace.setVisibility(showPlace ? View.VISIBLE : View.GONE);
        }
    }
}
