package com.ralrobex.automaticdial.utils;

import java.util.Locale;

public class CountDownUtils {

    /**
     * Seconds left as "mm:ss", or "HH:mm:ss" from one hour up.
     */
    public static String initData(long seconds) {
        long h = seconds / 3600;
        long m = seconds % 3600 / 60;
        long s = seconds % 60;
        if (h > 0) {
            return String.format(Locale.getDefault(), "%02d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.getDefault(), "%02d:%02d", m, s);
    }
}
