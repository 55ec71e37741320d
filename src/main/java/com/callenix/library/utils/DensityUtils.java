/*
 * Converts dp to pixels with rounding: 3dp at density 1.5 is 4.5, plus 0.5 makes 5.0, which
 * truncates to 5.
 */
package com.callenix.library.utils;

import android.content.Context;

/**
 * 单位转换
 */
public class DensityUtils {
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
