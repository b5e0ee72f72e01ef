package com.synero.hardware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import com.synero.standin.SysfsStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LedAndSettingsTest {
    /**
     * This is the directory of the LED sysfs files; the test reads back the control file under it.
     */
    private static final String LEDS = "/sys/class/synero-leds/";

    @Test
    public void ledFilesAreWrittenAndReadBack() throws Exception {
        SysfsStandIn.start();
        LedController leds = LedController.INSTANCE;
        leds.setLedBitBrightness(5, 255);
        // Brightness 255 is written in hex, as ff, next to the LED bit.
        assertEquals("leds_bit = 5 , brightness = ff", SysfsStandIn.read(LEDS + "control"));

        leds.setMarquee(500, 3, 12);
        // The marquee time is also written in hex, so 500 becomes 1f4, while the loop count 3
        // appears as 3; the LED count 12 is not in the file but is read back from the controller.
        assertEquals("marquee_time_ms = 1f4 , loop_count = 3", SysfsStandIn.read(LEDS + "control"));
        assertEquals(12, leds.getMarqueeLedNumber());
        leds.setMarqueeAnticlockwise(true);
        assertTrue(leds.isMarqueeAnticlockwise());
    }

    @Test
    public void adbIsSwitchedThroughTheGlobalSetting() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // setADBEnabled returns true only on a successful write; isADBEnabled then reads the same
        // setting back.
        assertTrue(AssistUtils.setADBEnabled(context, true));
        assertTrue(AssistUtils.isADBEnabled(context));
    }
}
