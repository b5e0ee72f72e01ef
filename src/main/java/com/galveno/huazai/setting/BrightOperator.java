package com.galveno.huazai.setting;

import android.provider.Settings;

import com.altemex.sdk.service.utils.ContextUtils;

/**
 * Screen brightness through the system setting Settings.System.SCREEN_BRIGHTNESS (needs
 * WRITE_SETTINGS). Raise and lower move a tenth of the range; the screen never goes fully dark.
 */
public class BrightOperator {

    private static final int MAX_BRIGHT = 255;
    private static final int MIN_BRIGHT = 10;
    private static final int STEP = MAX_BRIGHT / 10;
    private static BrightOperator instance = new BrightOperator();

    private BrightOperator() {
    }

    public static BrightOperator getInstance() {
        return instance;
    }

    public int getCurrentBright() {
        return Settings.System.getInt(ContextUtils.getContext().getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, MAX_BRIGHT);
    }

    public void setBright(int bright) {
        Settings.System.putInt(ContextUtils.getContext().getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, Math.max(MIN_BRIGHT, Math.min(bright, MAX_BRIGHT)));
    }

    /**
     * @return false when already at the maximum
     */
    public boolean setBrightRaise() {
        int current = getCurrentBright();
        if (current >= MAX_BRIGHT) {
            return false;
        }
        setBright(current + STEP);
        return true;
    }

    /**
     * @return false when already at the minimum
     */
    public boolean setBrightLower() {
        int current = getCurrentBright();
        if (current <= MIN_BRIGHT) {
            return false;
        }
        setBright(current - STEP);
        return true;
    }

    public void setBrightMin() {
        setBright(MIN_BRIGHT);
    }

    public void setBrightMax() {
        setBright(MAX_BRIGHT);
    }

    /**
     * @param percent 0..1 of the maximum
     */
    public void setBrightPercent(float percent) {
        setBright(Math.round(percent * MAX_BRIGHT));
    }
}
