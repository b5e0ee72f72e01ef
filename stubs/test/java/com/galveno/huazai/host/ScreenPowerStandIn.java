/*
 * Stand-in for the system's screen power (host side), on Robolectric's ShadowPowerManager: the
 * hidden PowerManager.goToSleep(long) turns the screen off as the system does: the device stops
 * being interactive and ACTION_SCREEN_OFF is broadcast.
 */
package com.galveno.huazai.host;

import android.content.Intent;
import android.os.PowerManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPowerManager;

@Implements(PowerManager.class)
public class ScreenPowerStandIn extends ShadowPowerManager {

    @Implementation
    protected void goToSleep(long time) {
        setIsInteractive(false);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
    }
}
