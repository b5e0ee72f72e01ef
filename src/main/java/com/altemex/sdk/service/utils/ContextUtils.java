package com.altemex.sdk.service.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

/**
 * The application context for code that is not handed one (app and SDK), and the broadcasts the
 * app sends about its face overlay.
 */
public class ContextUtils {
    /**
     * Closes the face overlay (received by WindowAnimationUtils).
     */
    private static final String ACTION_DISMISS_EMOTION = "DISMISS_EMOTION";
    /**
     * The face overlay was shown (extra EXTRA_SHOW true) or dismissed (false).
     */
    private static final String ACTION_POPUP_WINDOW = "POPUP_WINDOW_SHOW_OR_DISMISS";
    private static final String EXTRA_SHOW = "SHOW";
    /**
     * Asks the app in front to close, because the face overlay covers it.
     */
    private static final String ACTION_CLOSE_APP = "CLOSE_APP";
    @SuppressLint("StaticFieldLeak")
    private static Context context;

    private ContextUtils() {
    }

    /**
     * Keeps the application context of the given one, never an activity.
     */
    public static void setContext(Context context) {
        ContextUtils.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static void sendDismissEmotion() {
        context.sendBroadcast(new Intent(ACTION_DISMISS_EMOTION));
    }

    public static void sendPopupWindowShowOrDismiss(boolean show) {
        context.sendBroadcast(new Intent(ACTION_POPUP_WINDOW).putExtra(EXTRA_SHOW, show));
    }

    public static void sendCloseAppBroadCast() {
        context.sendBroadcast(new Intent(ACTION_CLOSE_APP));
    }
}
