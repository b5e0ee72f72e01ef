// Stand-in for the robot's speaker (host side): Robolectric's AudioTrack takes each write at once;
// the speaker plays in real time, so here a write returns after its PCM's playing time at the
// track's sample rate, channel count and encoding. When the app's process ends (end()), what is
// playing stops, and end() returns once the speaker has been quiet for a moment.
package com.altemex.sdk.service;

import org.robolectric.shadows.ShadowAudioTrack;

public final class SpeakerStandIn {
    private static final Object LOCK = new Object();
    private static boolean ended;
    private static int playing;
    private static long quietSince;

    private SpeakerStandIn() {
    }

    public static void install() {
        synchronized (LOCK) {
            ended = false;
        }
        ShadowAudioTrack.addAudioDataListener((track, pcm, format) -> {
            synchronized (LOCK) {
                long until = System.currentTimeMillis() + pcm.length * 1000L / format.getFrameSizeInBytes() / format.getSampleRate();
                playing++;
                try {
                    for (long left; !ended && (left = until - System.currentTimeMillis()) > 0; ) {
                        LOCK.wait(left);
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                } finally {
                    playing--;
                    quietSince = System.currentTimeMillis();
                }
            }
        });
    }

    /** The process ends: what plays stops; returns when nothing has played for 300 ms. */
    public static void end() throws InterruptedException {
        synchronized (LOCK) {
            ended = true;
            LOCK.notifyAll();
            for (long left; (left = quietSince + 300 - System.currentTimeMillis()) > 0 || playing > 0; ) {
                LOCK.wait(Math.max(left, 1));
            }
        }
    }
}
