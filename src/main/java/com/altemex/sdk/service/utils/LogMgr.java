package com.altemex.sdk.service.utils;

import android.util.Log;

/**
 * Log output of the app side (the SDK side uses SdkLogMgr).
 */
public class LogMgr {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
