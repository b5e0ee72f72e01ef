package com.altemex.sdk.service.utils;

import android.widget.Toast;

/**
 * Short toasts from code that holds no Context (call on the main thread).
 */
public class ToastUtils {

    public static void showShortToast(int resId) {
        Toast.makeText(ContextUtils.getContext(), resId, Toast.LENGTH_SHORT).show();
    }

    public static void showShortToast(String text) {
        Toast.makeText(ContextUtils.getContext(), text, Toast.LENGTH_SHORT).show();
    }
}
