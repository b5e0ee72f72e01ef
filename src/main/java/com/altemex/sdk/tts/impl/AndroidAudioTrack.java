/*
 * Plays synthesized 16-bit mono PCM through a streaming AudioTrack. Callers must call openAudioOut
 * first, then writeData as often as needed, then closeAudioOut. All three are synchronized on the
 * instance, so a write cannot run while the track is being closed. writeSize counts the bytes
 * written since the last open, and closing uses it to let the queued tail finish before stopping.
 */
package com.altemex.sdk.tts.impl;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.altemex.sdk.tts.param.TtsParams;
import com.altemex.sdk.utils.SdkLogMgr;

/**
 * 用 android.media.AudioTrack（流模式）播放合成的PCM，采样率取 TtsParams.getTtsSampleRate()
 */
public class AndroidAudioTrack implements IAudioTrack {
    private static final String TAG = "AndroidAudioTrack";
    private AudioTrack audioTrack;
    private int sampleRate;
    private int bufferSize;
    /**
     * Only positive write results are added, so error codes returned by write never shrink the
     * count.
     */
    private long writeSize;

    @Override
    public synchronized int openAudioOut() {
        // Reopening drains and releases the previous track first instead of leaving it playing.
        closeAudioOut();
        sampleRate = TtsParams.getTtsSampleRate();
        bufferSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        // getMinBufferSize returns a negative error code for an unsupported rate or format, so no
        // track is built then.
        if (bufferSize <= 0) {
            SdkLogMgr.e(TAG, "getMinBufferSize:" + bufferSize + ",sampleRate:" + sampleRate);
            return -1;
        }
        try {
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
                    AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize,
                    AudioTrack.MODE_STREAM);
            if (audioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
                SdkLogMgr.e(TAG, "audioTrack state:" + audioTrack.getState());
                audioTrack.release();
                audioTrack = null;
                return -1;
            }
            audioTrack.play();
        } catch (Exception e) {
            SdkLogMgr.e(TAG, "openAudioOut:" + e);
            audioTrack = null;
            return -1;
        }
        writeSize = 0;
        SdkLogMgr.d(TAG, "openAudioOut sampleRate:" + sampleRate + ",bufferSize:" + bufferSize);
        return 0;
    }

    @Override
    public synchronized int writeData(byte[] data, int size) {
        if (audioTrack == null) {
            return -1;
        }
        int result = audioTrack.write(data, 0, size);
        if (result > 0) {
            writeSize += result;
        }
        return result;
    }

    @Override
    public synchronized void closeAudioOut() {
        if (audioTrack == null) {
            return;
        }
        try {
            // 流模式下先等缓冲里剩余的音频播完（最多一个缓冲的时长），再停止
            long left = writeSize / 2 - (audioTrack.getPlaybackHeadPosition() & 0xffffffffL);
            // left is frames still queued: bytes / 2 for 16-bit mono, minus the head position read
            // as unsigned. Example at 16000 Hz: 32000 bytes written and head at 12000 give 4000
            // frames; a 2048-byte buffer caps this at 1024 frames, so the wait is 1024 * 1000 /
            // 16000 = 64 ms.
            long waitMs = Math.min(left, bufferSize / 2) * 1000L / sampleRate;
            if (waitMs > 0) {
                Thread.sleep(waitMs);
            }
            audioTrack.stop();
        } catch (Exception e) {
            SdkLogMgr.e(TAG, "closeAudioOut:" + e);
        } finally {
            // Runs even if sleep or stop throws, so the next open always starts with no track.
            audioTrack.release();
            audioTrack = null;
        }
        SdkLogMgr.d(TAG, "closeAudioOut writeSize:" + writeSize);
    }
}
