package com.altemex.sdk.asr.impl;

/**
 * Playback state of AudioTrackPlayerModeStatic, called on the main thread with the asset name.
 */
public interface IAudioTrackPlayStatus {
    void playStart(String fileName);

    void playPause(String fileName);
}
