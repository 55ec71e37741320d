/*
 * Holds one OkHttpClient for the app, built with fixed timeouts the first time getInstance is
 * called.
 */
package com.callenix.library.utils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * OkGo 使用的 OkHttpClient
 */
public class OkHttpUtils {
    private OkHttpClient clientNet;

    private OkHttpUtils() {
        // Allows 15 seconds to connect and 30 seconds for each read or write.
        clientNet = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Class initialization runs once, so concurrent first calls still get the same instance.
     */
    private static final class LazyHolder {
        private static final OkHttpUtils INSTANCE = new OkHttpUtils();
    }

    public static OkHttpUtils getInstance() {
        return LazyHolder.INSTANCE;
    }

    public OkHttpClient getClientNet() {
        return clientNet;
    }
}
