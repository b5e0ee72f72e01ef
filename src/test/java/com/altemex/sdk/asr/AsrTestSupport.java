package com.altemex.sdk.asr;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.altemex.sdk.asr.impl.IAsrResultListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * PCM files for the recognition tests and a listener that keeps what the engine reports.
 */
public final class AsrTestSupport {
    private AsrTestSupport() {
    }

    /**
     * 16 kHz 16-bit PCM: each segment is {ms, amplitude of channel 0, channel 1, ...} of one
     * 440 Hz tone (amplitude 0 is silence).
     */
    public static String pcm(File dir, String name, int[]... segments) throws Exception {
        int channels = segments[0].length - 1;
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            int n = 0;
            for (int[] segment : segments) {
                byte[] bytes = new byte[segment[0] * 16 * channels * 2];
                for (int i = 0; i < segment[0] * 16; i++, n++) {
                    double wave = Math.sin(2 * Math.PI * 440 * n / 16000.0);
                    for (int c = 0; c < channels; c++) {
                        int v = (int) (segment[c + 1] * wave);
                        bytes[(i * channels + c) * 2] = (byte) v;
                        bytes[(i * channels + c) * 2 + 1] = (byte) (v >> 8);
                    }
                }
                out.write(bytes);
            }
        }
        return file.getPath();
    }

    /**
     * Keeps events as "E3206", results as "R3201:json" and errors as "X-50000", in order.
     */
    public static class Recorder implements IAsrResultListener {
        private final List<String> log = new ArrayList<String>();

        @Override
        public synchronized void onResult(int type, String result) {
            log.add("R" + type + ":" + result);
        }

        @Override
        public synchronized void onEvent(int event) {
            log.add("E" + event);
        }

        @Override
        public synchronized void onError(int error) {
            log.add("X" + error);
        }

        public synchronized List<String> log() {
            return new ArrayList<String>(log);
        }

        public synchronized void clear() {
            log.clear();
        }

        /**
         * Waits (delivering main-looper callbacks too) for the first entry that starts with
         * prefix and holds each of parts.
         */
        public String await(String prefix, String... parts) throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                for (String entry : log()) {
                    boolean all = entry.startsWith(prefix);
                    for (String part : parts) {
                        all &= entry.contains(part);
                    }
                    if (all) {
                        return entry;
                    }
                }
                Thread.sleep(20);
            }
            fail("no " + prefix + " " + Arrays.toString(parts) + " in " + log());
            return null;
        }
    }
}
