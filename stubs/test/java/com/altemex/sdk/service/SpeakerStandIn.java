// Stand-in for the robot's speaker (host side): Robolectric's AudioTrack takes each write at once;
// the speaker plays in real time, so here a write returns after its PCM's playing time at the
// track's sample rate, channel count and encoding.
package com.altemex.sdk.service;

import org.robolectric.shadows.ShadowAudioTrack;

public final class SpeakerStandIn {

    private SpeakerStandIn() {
    }

    public static void install() {
        ShadowAudioTrack.addAudioDataListener((track, pcm, format) -> {
            try {
                Thread.sleep(pcm.length * 1000L / format.getFrameSizeInBytes() / format.getSampleRate());
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
    }
}
