/*
 * Sends a spoken volume command through the voice path and waits for it to change the music stream
 * volume. The volume starts at 1 so any change is visible. The loop idles the main looper every 20
 * ms for up to 15 s, because the result comes back from the bound service after enterAsr and say
 * return and may post work to the main looper.
 */
package com.galveno.huazai.voice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;

import com.altemex.sdk.service.MicrophoneStandIn;
import com.galveno.huazai.host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's voice calls reach the bound service, and what the child then says reaches the
 * handler that accepts its understanding.
 */
@RunWith(HostRunner.class)
public class SdkServiceUtilsTest {

    @Test
    public void utteranceAfterEnterAsrReachesTheSettingHandler() throws Exception {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        SdkServiceUtils.enterAsr(true);
        MicrophoneStandIn.say("音量调到60");
        long end = System.currentTimeMillis() + 15000;
        // The loop stops as soon as the volume leaves 1 or the deadline passes; on timeout the
        // assertion below reports the unchanged value.
        while (audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 1 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The expected value is 60 percent of the maximum, rounded: with a maximum of 15 that is
        // 9.
        assertEquals(Math.round(0.6f * max), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
