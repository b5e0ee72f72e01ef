/*
 * Static switches and thin wrappers over android.util.Log. The three flags are process-wide
 * statics, read on every call, so a setter takes effect from the next log line on. e ignores every
 * flag.
 */
package com.altemex.sdk.utils;

import android.util.Log;

/**
 * SDK logger. d/e follow ASR_OPTION_PRINT_LOG (on by default, errors always print), pro is the
 * verbose per-buffer log (ASR_OPTION_PRINT_DEBUG_LOG) and kws the wake-up trace
 * (ASR_OPTION_ARPT_KWS_LOG), both off by default.
 */
public class SdkLogMgr {
    private static final String TAG = "AltemexSdk";
    private static boolean debug = true;
    private static boolean debugPro = false;
    private static boolean debugKws = false;

    private SdkLogMgr() {
    }

    public static void setDebug(boolean debug) {
        SdkLogMgr.debug = debug;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebugPro(boolean debugPro) {
        SdkLogMgr.debugPro = debugPro;
    }

    public static boolean isDebugPro() {
        return debugPro;
    }

    public static void setDebugKws(boolean debugKws) {
        SdkLogMgr.debugKws = debugKws;
    }

    public static boolean isDebugKws() {
        return debugKws;
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    /**
     * The one-argument forms route here and to the other tagged methods with the shared tag
     * AltemexSdk.
     */
    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void pro(String msg) {
        pro(TAG, msg);
    }

    /**
     * pro writes at verbose level with the caller's tag.
     */
    public static void pro(String tag, String msg) {
        if (debugPro) {
            Log.v(tag, msg);
        }
    }

    /**
     * kws has no tag parameter and always logs at info level under the shared tag.
     */
    public static void kws(String msg) {
        if (debugKws) {
            Log.i(TAG, msg);
        }
    }
}
