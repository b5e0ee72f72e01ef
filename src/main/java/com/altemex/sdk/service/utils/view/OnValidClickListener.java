package com.altemex.sdk.service.utils.view;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that drops repeated clicks: a click within MIN_CLICK_INTERVAL ms of the last
 * accepted one is ignored, so a double tap runs onValidClick once.
 */
public abstract class OnValidClickListener implements View.OnClickListener {
    private static final long MIN_CLICK_INTERVAL = 500;
    private long lastClickTime = -MIN_CLICK_INTERVAL;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime >= MIN_CLICK_INTERVAL) {
            lastClickTime = now;
            onValidClick(v);
        }
    }

    public abstract void onValidClick(View v);
}
