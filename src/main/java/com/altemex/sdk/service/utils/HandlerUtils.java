package com.altemex.sdk.service.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * One Handler on the main looper shared by every caller: removeCallbacksAndMessages(null) on it
 * drops the posts of all of them.
 */
public class HandlerUtils {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static Handler getMainHandler() {
        return mainHandler;
    }
}
