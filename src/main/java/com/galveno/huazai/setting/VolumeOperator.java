package com.galveno.huazai.setting;

import android.content.Context;
import android.media.AudioManager;

import com.altemex.sdk.service.utils.ContextUtils;

/**
 * Volume of the music stream, on which the answers are spoken and played. Raise and lower move
 * one step.
 */
public class VolumeOperator {

    private static final int STREAM = AudioManager.STREAM_MUSIC;
    private static VolumeOperator instance = new VolumeOperator();

    private VolumeOperator() {
    }

    public static VolumeOperator getInstance() {
        return instance;
    }

    private AudioManager audioManager() {
        return (AudioManager) ContextUtils.getContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public int getCurrentVolume() {
        return audioManager().getStreamVolume(STREAM);
    }

    public int getMaxLimitVolume() {
        return audioManager().getStreamMaxVolume(STREAM);
    }

    public void setVoiceVolume(int volume) {
        audioManager().setStreamVolume(STREAM, Math.max(0, Math.min(volume, getMaxLimitVolume())), 0);
    }

    /**
     * @return false when already at the maximum
     */
    public boolean setVolumeRaise() {
        int current = getCurrentVolume();
        if (current >= getMaxLimitVolume()) {
            return false;
        }
        setVoiceVolume(current + 1);
        return true;
    }

    /**
     * @return false when already at the minimum
     */
    public boolean setVolumeLower() {
        int current = getCurrentVolume();
        if (current <= 0) {
            return false;
        }
        setVoiceVolume(current - 1);
        return true;
    }

    public void setVolumeMin() {
        setVoiceVolume(0);
    }

    public void setVolumeMax() {
        setVoiceVolume(getMaxLimitVolume());
    }

    /**
     * @param percent 0..1 of the maximum
     * @return whether the stream now has that volume
     */
    public boolean setVoiceVolumePercent(float percent) {
        int volume = Math.round(percent * getMaxLimitVolume());
        setVoiceVolume(volume);
        return getCurrentVolume() == volume;
    }

    public void setVolumeMuteOn() {
        audioManager().adjustStreamVolume(STREAM, AudioManager.ADJUST_MUTE, 0);
    }

    /**
     * @return false when the stream was not muted
     */
    public boolean setVolumeMuteOff() {
        if (!audioManager().isStreamMute(STREAM)) {
            return false;
        }
        audioManager().adjustStreamVolume(STREAM, AudioManager.ADJUST_UNMUTE, 0);
        return true;
    }
}
