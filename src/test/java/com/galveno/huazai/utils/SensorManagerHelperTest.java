package com.galveno.huazai.utils;

import static com.galveno.huazai.Screens.await;
import static com.galveno.huazai.VoiceRun.spoken;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.altemex.sdk.service.utils.SharedPreferencesHelper;
import com.galveno.huazai.host.HostRunner;
import com.synero.standin.SysfsStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;

/**
 * The robot's sensors while its screen is on: distance warning with its LED, posture, tilt and
 * shake faces.
 */
@RunWith(HostRunner.class)
public class SensorManagerHelperTest {
    private static final String LED = "/sys/class/synero-leds/control";
    private final SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);

    private void screen(String action) throws InterruptedException {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A reading of the sensor, afterMs after the one before (a quick change is a shake).
     */
    private void sense(long afterMs, int type, float... values) throws InterruptedException {
        Thread.sleep(afterMs);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensors.getDefaultSensor(type), values).build());
    }

    @Test
    public void sensorsWarnOfTheDistanceTrackPostureAndTurnTheFace() throws Exception {
        // screen off: the idle face; on again: the sensors listen
        screen(Intent.ACTION_SCREEN_OFF);
        screen(Intent.ACTION_SCREEN_ON);
        sense(300, Sensor.TYPE_ACCELEROMETER, 0, 9.2f, 3);
        assertTrue(SharedPreferencesHelper.getInstance().getBooleanValue("normal_gesture", false));
        // the face follows the tilt; a shake makes it dizzy
        sense(300, Sensor.TYPE_ACCELEROMETER, 8, 0, 3);
        assertEquals("left/left_%d.png", WindowAnimationUtils.getExpression());
        sense(300, Sensor.TYPE_ACCELEROMETER, -8, 0, 3);
        assertEquals("right/right_%d.png", WindowAnimationUtils.getExpression());
        sense(60, Sensor.TYPE_ACCELEROMETER, 8, 0, 3);
        await("the dizzy words", () -> spoken().contains("哎呀，转得我头都晕啦！"));
        assertEquals("halo/hale_%d.png", WindowAnimationUtils.getExpression());
        // without the face, too close for 5 s: LED 4 and the spoken warning; moving away puts the LED out
        WindowAnimationUtils.cancelPopupWindow();
        sense(300, Sensor.TYPE_PROXIMITY, 5);
        await("the warning", () -> spoken().contains("小朋友，你离屏幕太近啦，往后退一点，保护好眼睛哦！"));
        assertEquals("leds_bit = 4 , brightness = ff", SysfsStandIn.read(LED));
        sense(300, Sensor.TYPE_PROXIMITY, 100);
        assertEquals("leds_bit = 4 , brightness = 0", SysfsStandIn.read(LED));
        screen(Intent.ACTION_SCREEN_OFF);
    }

    @Test
    public void lyingFlatFor20SecondsMakesTheFaceSleepy() throws Exception {
        screen(Intent.ACTION_SCREEN_OFF);
        screen(Intent.ACTION_SCREEN_ON);
        sense(300, Sensor.TYPE_ACCELEROMETER, 0, 0, 9.8f);
        sense(20_100, Sensor.TYPE_ACCELEROMETER, 0, 0, 9.8f);
        await("the sleepy words", () -> spoken().contains("我好困呀，让我睡一会儿吧。"));
        sense(300, Sensor.TYPE_ACCELEROMETER, 0, 0, 9.8f);
        assertEquals("sleepy/sleepy_%d.png", WindowAnimationUtils.getExpression());
        screen(Intent.ACTION_SCREEN_OFF);
    }
}
