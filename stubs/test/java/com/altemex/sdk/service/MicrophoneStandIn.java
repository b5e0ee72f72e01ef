// Stand-in for the robot's microphones (host side): every AudioRecord reads 16 kHz 16-bit PCM in
// real time, silence until say() is called, then 800 ms of speech (a tone loud enough for the
// engines' voice detection) followed by silence. What the speech says is the setting
// stub.asr.utterance, which the recognition stand-ins read. A record of several channels is the
// mic board: channel c faces c * 90 degrees and hears the speaker louder the more it faces them.
package com.altemex.sdk.service;

import android.media.AudioRecord;

import org.robolectric.shadows.ShadowAudioRecord;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public final class MicrophoneStandIn {
    private static final int BYTES_PER_MS = 32;
    private static final long SPEECH_MS = 800;
    private static volatile long speechStart = Long.MAX_VALUE;
    private static volatile int direction;

    private MicrophoneStandIn() {
    }

    public static void install() {
        speechStart = Long.MAX_VALUE;
        direction = 0;
        // one source a record (Robolectric asks the provider at every read)
        Map<AudioRecord, ShadowAudioRecord.AudioRecordSource> sources = Collections.synchronizedMap(new WeakHashMap<>());
        ShadowAudioRecord.setSourceProvider(record -> sources.computeIfAbsent(record, r -> new Mics(r.getChannelCount())));
    }

    private static final class Mics implements ShadowAudioRecord.AudioRecordSource {
        private final int channels;
        private final long start = System.nanoTime();
        private long read;

        Mics(int channels) {
            this.channels = channels;
        }

        @Override
        public int readInByteArray(byte[] buf, int offset, int size, boolean isBlocking) {
            long at = start + read * 1000000L / BYTES_PER_MS;
            long wait = (at - System.nanoTime()) / 1000000L;
            if (wait > 0) {
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                    return 0;
                }
            }
            int frames = size / 2 / channels;
            for (int f = 0; f < frames; f++) {
                long ms = (at + f * 2000000L / BYTES_PER_MS - speechStart) / 1000000L;
                double v = ms >= 0 && ms < SPEECH_MS ? 8000 * Math.sin(2 * Math.PI * 440 * (read / 2 + f) / 16000) : 0;
                for (int c = 0; c < channels; c++) {
                    short s = (short) (v * (0.75 + 0.25 * Math.cos(Math.toRadians(direction - 90 * c))));
                    buf[offset + (f * channels + c) * 2] = (byte) s;
                    buf[offset + (f * channels + c) * 2 + 1] = (byte) (s >> 8);
                }
            }
            read += frames * 2;
            return frames * channels * 2;
        }
    }

    /**
     * The child says utterance now, in front of the robot.
     */
    public static void say(String utterance) {
        say(utterance, 0);
    }

    /**
     * The child says utterance now, from angle degrees (counter-clockwise from the front).
     */
    public static void say(String utterance, int angle) {
        direction = angle;
        System.setProperty("stub.asr.utterance", utterance);
        speechStart = System.nanoTime();
    }
}
