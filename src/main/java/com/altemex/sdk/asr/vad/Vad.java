package com.altemex.sdk.asr.vad;

import android.content.Context;

/**
 * Energy voice activity detection on 16 kHz 16-bit mono PCM, fed in 10 ms slices (320 bytes).
 * A slice is voice when its RMS amplitude reaches option 4 (in sample units) and, times option 5,
 * the noise floor, which follows the slices that are not voice before speech starts (not the
 * dips inside it). After reset(), processData returns -1 once at the first voice slice (speech
 * start); then 1 once when option 0 ms of silence have followed and option 1 ms have passed since
 * the start (speech end); or 1001 once when no voice came within option 2 ms (front timeout);
 * otherwise 0.
 */
public class Vad {
    private static final int BACK_SIL = 0;
    private static final int MIN_SPEECH = 1;
    private static final int FRONT_SIL = 2;
    private static final int VOICE_RESTRAIN = 4;
    private static final int VOICE_RESTRAIN_VALUE = 5;
    private int backSil = 400;
    private int minSpeech = 500;
    private int frontSil = 5000;
    private int voiceRestrain = 500;
    private float voiceRestrainValue = 0.2f;
    private float elapsedMs;
    private float speechStartMs;
    private float silenceMs;
    private double noiseFloor;
    private boolean done;

    /**
     * The energy detector needs no model, so nothing is read from the context.
     */
    public Vad(Context context) {
        reset();
    }

    public boolean init() {
        return true;
    }

    public void reset() {
        elapsedMs = 0;
        speechStartMs = -1;
        silenceMs = 0;
        noiseFloor = 0;
        done = false;
    }

    public void setOption(int key, int value) {
        if (key == BACK_SIL) {
            backSil = value;
        } else if (key == MIN_SPEECH) {
            minSpeech = value;
        } else if (key == FRONT_SIL) {
            frontSil = value;
        } else if (key == VOICE_RESTRAIN) {
            voiceRestrain = value;
        }
    }

    public void setOption(int key, float value) {
        if (key == VOICE_RESTRAIN_VALUE) {
            voiceRestrainValue = value;
        }
    }

    public int processData(byte[] data, int offset, int len) {
        int samples = len / 2;
        if (done || samples == 0) {
            return 0;
        }
        double sum = 0;
        for (int i = offset; i < offset + samples * 2; i += 2) {
            int sample = (short) ((data[i + 1] << 8) | (data[i] & 0xff));
            sum += (double) sample * sample;
        }
        double rms = Math.sqrt(sum / samples);
        boolean voice = rms >= voiceRestrain && rms * voiceRestrainValue >= noiseFloor;
        if (!voice && speechStartMs < 0) {
            noiseFloor = noiseFloor * 0.9 + rms * 0.1;
        }
        float ms = samples / 16f;
        elapsedMs += ms;
        if (speechStartMs < 0) {
            if (voice) {
                speechStartMs = elapsedMs - ms;
                return -1;
            }
            if (elapsedMs >= frontSil) {
                done = true;
                return 1001;
            }
            return 0;
        }
        silenceMs = voice ? 0 : silenceMs + ms;
        if (silenceMs >= backSil && elapsedMs - speechStartMs >= minSpeech) {
            done = true;
            return 1;
        }
        return 0;
    }
}
