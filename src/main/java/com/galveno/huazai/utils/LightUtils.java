/*
 * Eager singleton that forwards LED flash and on/off requests to the SDK service, but only while
 * the stored "light_on" preference is true; a missing preference counts as on.
 */
package com.galveno.huazai.utils;

import com.galveno.huazai.voice.SdkServiceUtils;
import com.altemex.sdk.service.utils.SharedPreferencesHelper;

public class LightUtils {
    private static final String TAG = "LightUtils";

    private static LightUtils lightUtils = new LightUtils();

    private LightUtils() {

    }

    public static LightUtils getInstance() {
        return lightUtils;
    }

    public void setLedState(int flash, boolean ledOn) {
        if (!SharedPreferencesHelper.getInstance().getBooleanValue("light_on", true)) return;
        // Any exception from the SDK call is printed and swallowed, so callers never see a
        // failure.
        try {
            SdkServiceUtils.setLedState(flash, ledOn);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
