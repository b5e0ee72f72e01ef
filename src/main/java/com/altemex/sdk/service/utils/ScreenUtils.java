/*
 * Reads the screen width and height in pixels from the display metrics of the ContextUtils context
 * on each call, so the values follow rotation.
 */
package com.altemex.sdk.service.utils;

/**
 * Size of the screen in pixels.
 */
public class ScreenUtils {

    public static int getWidth() {
        return ContextUtils.getContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHeight() {
        return ContextUtils.getContext().getResources().getDisplayMetrics().heightPixels;
    }
}
