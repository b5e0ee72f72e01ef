/*
 * Drives LEDs by writing text to sysfs-style files, optionally below a root directory named by a
 * system property. Brightness, breath and marquee timing are packed by setKeyValue into one
 * command line written to the control file. Marquee LED count, direction and off-in-suspend each
 * have their own file, written as text and read back through readFileByLines.
 */
package com.synero.hardware;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Enum singleton driving the LEDs through files under /sys/class/synero-leds. File reads and
 * writes are serialized on INSTANCE.
 */
public enum LedController {
    INSTANCE;
    private static final String TAG = "LedController";

    private final String LED_MARQUEE_LEDS_NUMBER_PATH = "/sys/class/synero-leds/marquee_leds_number";
    private final String LED_MARQUEE_ANTICLOCKWISE_PATH = "/sys/class/synero-leds/marquee_anticlockwise";
    private final String LED_OFF_IN_SUSPEND_PATH = "/sys/class/synero-leds/off_led_in_suspend";
    private final String LED_CONTROL_PATH = "/sys/class/synero-leds/control";

    /**
     * Ranges offered to callers; setKeyValue writes the values as given.
     */
    public static final int MAX_LED_NUMBER = 32;
    public static final int MIN_BRIGHTNESS = 0;
    public static final int MAX_BRIGHTNESS = 255;

    public void setAllLedBrightness(int brightness) {
        setKeyValue("leds_brightness", brightness, null, 0);
    }

    /**
     * For example ledBit 5 and brightness 255 write "leds_bit = 5 , brightness = ff".
     */
    public void setLedBitBrightness(int ledBit, int brightness) {
        setKeyValue("leds_bit", ledBit, "brightness", brightness);

    }

    public void setLedBreath(LedBreathModeAttr mode, int loopCount) {
        setKeyValue("breath_mode", mode.getMode(), "loop_count", loopCount);
    }

    /**
     * The LED count goes to its own file before the timing command; (500, 3, 8) writes "8" there,
     * then "marquee_time_ms = 1f4 , loop_count = 3".
     */
    public void setMarquee(int timeMs, int loopCount, int lightNum) {
        led_set_marquee_led_number(lightNum);
        setKeyValue("marquee_time_ms", timeMs, "loop_count", loopCount);
    }

    public int getMarqueeLedNumber() {
        return led_get_marquee_led_number();
    }

    public void setMarqueeAnticlockwise(boolean b) {
        led_set_marquee_anticlockwise(b);
    }

    public boolean isMarqueeAnticlockwise() {
        return led_is_marquee_anticlockwise();
    }

    public void setOffInSuspend(boolean offInSuspend) {
        led_set_off_in_suspend(offInSuspend);
    }

    public boolean isOffInSuspend() {
        return led_is_off_in_suspend();
    }


    /**
     * Values go out as lowercase hex with no prefix; a negative int widened to long becomes
     * sixteen digits, so -1 gives ffffffffffffffff. An empty key writes nothing, and an empty key1
     * drops the second pair, so setAllLedBrightness(128) writes "leds_brightness = 80".
     */
    private void setKeyValue(String key, long value, String key1, long value1) {
        StringBuilder content = new StringBuilder();
        if (TextUtils.isEmpty(key)) {
            return;
        }
        content.append(key).append(" = ").append(Long.toHexString(value));
        if (!TextUtils.isEmpty(key1)) {
            content.append(" , ").append(key1).append(" = ").append(Long.toHexString(value1));
        }

        led_control(content.toString());
    }

    private void led_set_off_in_suspend(boolean b) {
        writeFileContent(LED_OFF_IN_SUSPEND_PATH, b ? "1" : "0");
    }

    /**
     * Any "1" in the file counts as true; an unreadable file yields "" and so false.
     */
    private boolean led_is_off_in_suspend() {
        String isOffInSuspend = readFileByLines(LED_OFF_IN_SUSPEND_PATH);
        return isOffInSuspend.contains("1");
    }

    private void led_set_marquee_led_number(int lightNum) {
        // Written in decimal, as led_get_marquee_led_number reads it: 16 LEDs becomes "16".
        writeFileContent(LED_MARQUEE_LEDS_NUMBER_PATH, Integer.toString(lightNum));

    }

    /**
     * readFileByLines strips spaces, so " 16 " reads as 16; an empty or unreadable file, or text
     * with any non-digit such as "-1", gives -1.
     */
    private int led_get_marquee_led_number() {
        String number = readFileByLines(LED_MARQUEE_LEDS_NUMBER_PATH);
        if (!TextUtils.isEmpty(number) && TextUtils.isDigitsOnly(number)) {
            return Integer.decode(number);
        } else {
            return -1;
        }

    }

    private void led_set_marquee_anticlockwise(boolean b) {
        writeFileContent(LED_MARQUEE_ANTICLOCKWISE_PATH, b ? "1" : "0");

    }

    private boolean led_is_marquee_anticlockwise() {
        String isAnticlockwise = readFileByLines(LED_MARQUEE_ANTICLOCKWISE_PATH);
        return isAnticlockwise.contains("1");
    }

    /**
     * Every command is logged before it is written.
     */
    private void led_control(String content) {
        Log.e(TAG, "cmd = " + content);
        writeFileContent(LED_CONTROL_PATH, content);
    }

    /**
     * Paths lie below the root set by synero.sysfs.root (default ""), here and in readFileByLines.
     * Each write reopens the file, replacing its content. IO errors are only printed, and the
     * caller is not told.
     */
    private synchronized void writeFileContent(String filePath, String content) {
        Writer out = null;
        try {
            File file = new File(System.getProperty("synero.sysfs.root", "") + filePath);

            out = new OutputStreamWriter(new FileOutputStream(file));
            out.write(content);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {

            }
        }
    }

    /**
     * Lines are joined with every space removed; readLine already drops line endings. On an IO
     * error the text read so far, possibly "", is returned.
     */
    public synchronized String readFileByLines(String filePath) {
        File file = new File(System.getProperty("synero.sysfs.root", "") + filePath);
        BufferedReader reader = null;
        StringBuilder builder = new StringBuilder("");
        try {
            reader = new BufferedReader(new FileReader(file));
            String tempString = null;
            while ((tempString = reader.readLine()) != null) {
                builder.append(tempString.replace(" ", "").replace("\n", ""));
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e1) {
            }
        }
        return builder.toString();
    }

    public enum LedBreathModeAttr {
        faster(0),
        fast(1),
        slow(2),
        slower(3);
        final int mode;

        LedBreathModeAttr(int mode) {
            this.mode = mode;
        }

        public int getMode() {
            return mode;
        }

        /**
         * Returns the constant whose mode equals the number and falls back to slow when none
         * matches, so 2 and 7 both give slow.
         */
        public static LedBreathModeAttr toMode(int mode) {
            LedBreathModeAttr lastMode = LedBreathModeAttr.slow;
            for (LedBreathModeAttr ledBreathMode : values()) {
                if (ledBreathMode.getMode() == mode) {
                    lastMode = ledBreathMode;
                }
            }
            return lastMode;
        }
    }
}
