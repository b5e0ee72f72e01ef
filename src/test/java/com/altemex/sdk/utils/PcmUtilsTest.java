/*
 * Checks PcmUtils on a 1600-sample 440 Hz tone at 16 kHz: that saving, marking and closing build
 * the dump file, the conversions between byte length and milliseconds, and the volume in dB for
 * full-scale, quiet and silent input.
 */
package com.altemex.sdk.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

/**
 * PcmUtils' dumps and measures.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PcmUtilsTest {

    /**
     * Little-endian 16-bit mono samples, two bytes each, so 1600 samples give 3200 bytes.
     */
    private static byte[] tone(int samples, int amplitude) {
        byte[] pcm = new byte[samples * 2];
        for (int i = 0; i < samples; i++) {
            int v = (int) (amplitude * Math.sin(2 * Math.PI * 440 * i / 16000.0));
            pcm[2 * i] = (byte) v;
            pcm[2 * i + 1] = (byte) (v >> 8);
        }
        return pcm;
    }

    @Test
    public void pcmIsSavedAndMeasured() throws Exception {
        byte[] pcm = tone(1600, 32767);
        PcmUtils.savePcm("test.pcm", pcm, 1000, true);
        PcmUtils.savePcm("test.pcm", pcm, 1000, false);
        PcmUtils.markData("test.pcm", 2, true);
        PcmUtils.closePcm("test.pcm", true);
        byte[] saved = Files.readAllBytes(new File(PcmUtils.PCM_PATH + "test.pcm").toPath());
        // 1000 bytes plus twice the 3200 bytes of the tone.
        assertEquals(1000 + 2 * 3200, saved.length);
        assertEquals(pcm[999], saved[999]);
        assertEquals(0, saved[saved.length - 1]);

        // 32000 bytes at 16000 Hz and 2 bytes per sample is 16000 samples, which is 1000 ms; 64000
        // bytes across 2 channels is the same second.
        assertEquals(1000, PcmUtils.pcmLenToTime(32000, 16000));
        assertEquals(1000, PcmUtils.pcmLenToTime(64000, 16000, 2));
        assertEquals(32000, PcmUtils.pcmTimeToLen(1000, 16000));

        // 10·log10 of the mean square: a full-scale tone is 87 dB, a 60 dB weaker one 27, silence 0
        assertEquals(87, PcmUtils.calcVolume(pcm, pcm.length));
        byte[] quiet = tone(1600, 33);
        // 33 is about 32767 / 1000, a thousandth of the amplitude, which is 20·log10(1000) = 60 dB
        // down: 87 − 60 = 27.
        assertEquals(27, PcmUtils.calcVolume(quiet, quiet.length));
        assertEquals(0, PcmUtils.calcVolume(new byte[320], 320));
        assertEquals(0, PcmUtils.calcVolume(pcm, 101));
    }
}
