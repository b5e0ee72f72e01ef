package com.galveno.huazai.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.altemex.sdk.service.utils.SharedPreferencesHelper;
import com.galveno.huazai.host.HostRunner;
import com.galveno.huazai.ui.BaseActivity;
import com.synero.serialport.ServoSingleton;
import com.synero.serialport.uartservo.IServoControl;
import com.synero.standin.DeviceServicesStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

/**
 * The app's hardware joins, as the application sets them up at start (HardWareUtils.init): the
 * hall sensor reaches the screens, and the head swings in lovely mode.
 */
@RunWith(HostRunner.class)
public class HeadAndHallTest {

    /** A screen of the app (ui.BaseActivity adds each to HallUtils) that notes what it hears. */
    public static class HallProbe extends BaseActivity {
        final List<Boolean> heard = new ArrayList<>();

        @Override
        public void onHallStateChange(boolean isHall) {
            heard.add(isHall);
        }
    }

    @Test
    public void aHallChangeReachesTheOpenScreensOnly() throws Exception {
        ActivityController<HallProbe> screen = Robolectric.buildActivity(HallProbe.class).setup();
        DeviceServicesStandIn.HALL.change(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(HallUtils.getInstance().isInHall());

        screen.pause().stop().destroy();
        DeviceServicesStandIn.HALL.change(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(true), screen.get().heard);
    }

    /**
     * Each 15 s the head turns 10 degrees one way or the other at random, never more than 30 from
     * where it started nor past its angle limit (set here 20 above the start).
     */
    @Test
    public void inLovelyModeTheHeadSwingsWithinThirtyDegreesAndItsLimits() throws Exception {
        IServoControl head = ServoSingleton.INSTANCE.getServoControl();
        int start = head.getCurrentPosition();
        head.setAngleAreaMax(start + 20);
        await(() -> head.getCurrentAngleAreaMax() == start + 20);
        SharedPreferencesHelper.getInstance().saveBooleanValue("lovely_mode_on", true);
        SharedPreferencesHelper.getInstance().saveBooleanValue("normal_gesture", true);
        // the screen goes off: the idle face comes up
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        try {
            TreeSet<Integer> seen = new TreeSet<>();
            int position = start;
            for (int tick = 0; tick < 600 && (seen.size() < 6 || tick % 50 != 0); tick++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
                int before = position;
                await(() -> head.getCurrentPosition() != before);
                position = head.getCurrentPosition();
                assertEquals(10, Math.abs(position - before));
                seen.add(position);
            }
            assertEquals(List.of(start - 30, start - 20, start - 10, start, start + 10, start + 20), new ArrayList<>(seen));
        } finally {
            head.setAngleAreaMax(360);
            head.setPosition(start);
        }
    }

    /** Waits for the servo's answers, which arrive on the serial port's reader thread. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(5);
        }
        assertTrue("no answer from the servo", done.getAsBoolean());
    }
}
