/*
 * Registers a receiver for DISMISS_EMOTION on the application context handed to ContextUtils, and
 * checks that sendDismissEmotion delivers exactly one such broadcast without a
 * DISMISS_EMOTION_EXTRA string.
 */
package com.altemex.sdk.service.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContextUtilsTest {

    @Test
    public void dismissEmotionIsBroadcastToTheFaceOverlay() {
        // The context is set first, because both getContext and the send go through it.
        ContextUtils.setContext(RuntimeEnvironment.getApplication());
        final List<String> received = new ArrayList<String>();
        ContextUtils.getContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getAction() + ":" + intent.getStringExtra("DISMISS_EMOTION_EXTRA"));
            }
        }, new IntentFilter("DISMISS_EMOTION"));
        ContextUtils.sendDismissEmotion();
        // Robolectric delivers the broadcast on the main looper, so the looper is idled before
        // counting.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
        // The extra is absent, and string concatenation prints the missing value as null.
        assertEquals("DISMISS_EMOTION:null", received.get(0));
    }
}
