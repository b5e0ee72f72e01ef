/*
 * Stand-in for the robot's media decoder behind android.media.MediaPlayer (UniMediaPlayer), on
 * Robolectric's ShadowMediaPlayer: every address set as data source is fetched over HTTP; a WAV
 * answer plays for the duration its header and size give, anything else (unreachable, HTTP error,
 * not a WAV) cannot be opened, so the player reports an error. Robolectric resets the shadow's
 * state after each test: call install() in each test (or once in a run) that plays audio.
 */
package com.altemex.sdk.service.utils.media;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class MediaPlaybackStandIn {

    private MediaPlaybackStandIn() {
    }

    public static void install() {
        ShadowMediaPlayer.setMediaInfoProvider(MediaPlaybackStandIn::open);
    }

    private static ShadowMediaPlayer.MediaInfo open(DataSource source) {
        try {
            Field f = DataSource.class.getDeclaredField("dataSource");
            f.setAccessible(true);
            HttpURLConnection c = (HttpURLConnection) new URL((String) f.get(source)).openConnection();
            if (c.getResponseCode() != 200) {
                return null;
            }
            byte[] wav;
            try (InputStream in = c.getInputStream()) {
                wav = in.readAllBytes();
            }
            ByteBuffer b = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
            if (wav.length < 44 || b.getInt(0) != 0x46464952 || b.getInt(8) != 0x45564157) {
                return null; // not RIFF/WAVE
            }
            int byteRate = b.getInt(28);
            return new ShadowMediaPlayer.MediaInfo((int) ((wav.length - 44) * 1000L / byteRate), 0);
        } catch (Exception e) {
            return null;
        }
    }
}
