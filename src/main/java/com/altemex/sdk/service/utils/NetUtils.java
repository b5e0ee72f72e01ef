/*
 * Reports whether the device has a connected active network, using a ConnectivityManager that init
 * caches.
 */
package com.altemex.sdk.service.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state of the device.
 */
public class NetUtils {

    private static ConnectivityManager connectivityManager;

    /**
     * Must run after ContextUtils.setContext and before isNetworkAvailable, or a
     * NullPointerException is thrown.
     */
    public static void init() {
        connectivityManager = (ConnectivityManager) ContextUtils.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static boolean isNetworkAvailable() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
