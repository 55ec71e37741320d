package com.ralrobex.automaticdial.utils;

/**
 * Settings of the dial screen and the user id, kept in their own preferences file (apart from
 * "spnameuser", which logout clears) through SharedPreferencesUtils.
 */
public class SPUtils {
    private static final String SP_NAME = "spUtils";
    private static final SPUtils INSTANCE = new SPUtils();

    private SPUtils() {
    }

    public static SPUtils getInstance() {
        return INSTANCE;
    }

    public void put(String key, String value) {
        SharedPreferencesUtils.setParam(SP_NAME, key, value);
    }

    public void put(String key, boolean value) {
        SharedPreferencesUtils.setParam(SP_NAME, key, value);
    }

    public void put(String key, int value) {
        SharedPreferencesUtils.setParam(SP_NAME, key, value);
    }

    public void put(String key, long value) {
        SharedPreferencesUtils.setParam(SP_NAME, key, value);
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defaultValue) {
        return (String) SharedPreferencesUtils.getParam(SP_NAME, key, defaultValue);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return (Boolean) SharedPreferencesUtils.getParam(SP_NAME, key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return (Integer) SharedPreferencesUtils.getParam(SP_NAME, key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return (Long) SharedPreferencesUtils.getParam(SP_NAME, key, defaultValue);
    }
}
