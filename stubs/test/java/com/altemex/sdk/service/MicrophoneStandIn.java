// Stand-in for the robot's microphone (host side): every AudioRecord reads 16 kHz 16-bit PCM in
// real time, silence until say() is called, then 800 ms of speech (a tone loud enough for the
// engines' voice detection) followed by silence. What the speech says is the setting
// stub.asr.utterance, which the recognition stand-ins read.
package com.altemex.sdk.service;

import org.robolectric.shadows.ShadowAudioRecord;

public final class MicrophoneStandIn {
    private static final int BYTES_PER_MS = 32;
    private static final long SPEECH_MS = 800;
    private static volatile long speechStart = Long.MAX_VALUE;

    private MicrophoneStandIn() {
    }

    public static void install() {
        speechStart = Long.MAX_VALUE;
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            private final long start = System.nanoTime();
            private long read;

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
                for (int i = 0; i + 1 < size; i += 2) {
                    long ms = (at + i * 1000000L / BYTES_PER_MS - speechStart) / 1000000L;
                    short v = ms >= 0 && ms < SPEECH_MS ? (short) (8000 * Math.sin(2 * Math.PI * 440 * (read + i) / 2 / 16000)) : 0;
                    buf[offset + i] = (byte) v;
                    buf[offset + i + 1] = (byte) (v >> 8);
                }
                read += size;
                return size;
            }
        });
    }

    /**
     * The child says utterance now.
     */
    public static void say(String utterance) {
        System.setProperty("stub.asr.utterance", utterance);
        speechStart = System.nanoTime();
    }
}
