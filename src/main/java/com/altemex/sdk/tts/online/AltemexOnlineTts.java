/*
 * Speaks text through one native online synthesis handle and at most one OnlineTtsThread at a
 * time. init creates the handle from the app key and the server host and port in TtsParams.
 * playTts cancels any running synthesis and starts a new thread for the text, and release cancels
 * it and frees the handle. Before a successful init, or after release, playTts does nothing.
 */
package com.altemex.sdk.tts.online;

import android.text.TextUtils;

import cn.gardario.tts.JniClient;

import com.altemex.sdk.config.SdkConfig;
import com.altemex.sdk.tts.handler.TtsHandler;
import com.altemex.sdk.tts.impl.IAudioTrack;
import com.altemex.sdk.tts.param.TtsParams;
import com.altemex.sdk.utils.SdkLogMgr;

public class AltemexOnlineTts {

    private static final String TAG = "AltemexOnlineTts";
    private OnlineTtsThread onlineTtsThread;
    private JniClient jniClient = new JniClient();
    /**
     * Zero means there is no handle. It is set from init's result and reset to zero by release
     * even when the native release throws.
     */
    private long onlineHandle = 0;
    private IAudioTrack audioTrack;

    public AltemexOnlineTts(IAudioTrack audioTrack) {
        this.audioTrack = audioTrack;
    }

    private boolean isInit() {
        return onlineHandle != 0;
    }

    public boolean init() {
        onlineHandle = jniClient.nativeCreateExt(SdkConfig.getAppKey(), TtsParams.getTrAddress(),
                String.valueOf(TtsParams.getTrPort()));
        SdkLogMgr.d(TAG, "onlineHandle:" + onlineHandle);
        return onlineHandle != 0;
    }

    /**
     * Only threads created afterwards see the new track, because each thread receives the track in
     * its constructor.
     */
    public void setAudioTrack(IAudioTrack audioTrack) {
        this.audioTrack = audioTrack;
    }

    public void playTts(String text) {
        if (!isInit()) {
            return;
        }
        SdkLogMgr.d(TAG, "playTts:" + text);
        if (TextUtils.isEmpty(text)) {
            return;
        }

        // cancelTts joins the old thread first, so at most one thread uses the handle and the
        // shared audio buffer.
        cancelTts();
        onlineTtsThread = new OnlineTtsThread(jniClient, audioTrack, text, onlineHandle);
        onlineTtsThread.startPlayTts();
    }

    public void cancelTts() {
        SdkLogMgr.d(TAG, "cancelTts");
        if (onlineTtsThread != null) {
            onlineTtsThread.stopPlayTts();
            onlineTtsThread = null;
            // Pending TtsHandler messages are cleared only when a thread existed to cancel.
            TtsHandler.removeAll();
        }
        SdkLogMgr.d(TAG, "cancelTts end");
    }

    public void release() {
        cancelTts();
        try {
            if (onlineHandle != 0) {
                jniClient.nativeRelease(onlineHandle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            onlineHandle = 0;
        }
    }

}
