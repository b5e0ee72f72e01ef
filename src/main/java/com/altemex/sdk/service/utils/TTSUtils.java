package com.altemex.sdk.service.utils;

/**
 * Texts to speak, from the app's string resources.
 */
public class TTSUtils {

    public static String getTts(int stringResId) {
        return ContextUtils.getContext().getString(stringResId);
    }
}
