/*
 * Takes transient audio focus on the music stream, so other players pause, and gives it back
 * through the system AudioManager. One static listener serves both calls, which lets the abandon
 * match the request. The Context comes from ContextUtils, so setContext must run first.
 */
package com.altemex.sdk.service.utils;

import android.content.Context;
import android.media.AudioManager;

/**
 * Audio focus while the robot listens and answers: other players pause until it is given back.
 */
public class AudioUtils {
    private static final String TAG = "AudioUtils";

    /**
     * This listener only logs focus changes. It must be the same instance in the request and the
     * abandon, or the focus is not released.
     */
    private static final AudioManager.OnAudioFocusChangeListener focusChangeListener =
            new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    LogMgr.d(TAG, "onAudioFocusChange:" + focusChange);
                }
            };

    private static AudioManager getAudioManager() {
        return (AudioManager) ContextUtils.getContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public static void requestAudioFocus() {
        // The result code is only logged, and the caller does not learn whether focus was granted.
        int result = getAudioManager().requestAudioFocus(focusChangeListener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        LogMgr.d(TAG, "requestAudioFocus:" + result);
    }

    public static void abandonAudioFocus() {
        int result = getAudioManager().abandonAudioFocus(focusChangeListener);
        LogMgr.d(TAG, "abandonAudioFocus:" + result);
    }
}
