/*
 * Runs one online synthesis on its own thread and feeds the audio to a player. startPlayTts opens
 * the audio output, sets isRun and starts the thread. run then starts a TtsPlayThread on the
 * shared buffer, sets the native options, starts the session and puts the text. After that it
 * pulls audio chunks into the buffer until the session reports status 2, an error occurs or isRun
 * is cleared. stopPlayTts clears the flag, waits for run and stops the player. Errors go to
 * TtsHandler as -30001, and nativeStop runs in run's finally on every exit.
 */
package com.altemex.sdk.tts.online;

import cn.gardario.tts.JniClient;
import cn.gardario.tts.TtsAudioFormat;

import com.altemex.sdk.asr.audiosource.DynamicByteBuffer;
import com.altemex.sdk.config.SdkConfig;
import com.altemex.sdk.tts.TtsPlayThread;
import com.altemex.sdk.tts.handler.TtsHandler;
import com.altemex.sdk.tts.impl.IAudioTrack;
import com.altemex.sdk.tts.param.TtsParams;
import com.altemex.sdk.utils.PcmUtils;
import com.altemex.sdk.utils.SdkLogMgr;
import com.altemex.sdk.utils.StringUtils;

public class OnlineTtsThread extends Thread {

    private final static String TAG = "OnlineTtsThread";
    private String text;
    private long onlineTtsHandle;
    private JniClient jniClient;
    private IAudioTrack audioTrack;
    /**
     * Static, so every instance shares one buffer created with 320 * 1000 = 320000. run clears it
     * at start, which discards audio left by an earlier run.
     */
    private static DynamicByteBuffer dynamicTtsBuffer = new DynamicByteBuffer(320 * 1000, false);
    /**
     * Built once per thread, for example "<date>:online:hi:sampleRate:22050.pcm" for the text "hi"
     * at the default rate. It is used only when TtsParams.isSaveTts is true.
     */
    private String ttsFileName;
    /**
     * Written by stopPlayTts on the caller's thread and read by the loop in run, hence volatile.
     */
    private volatile boolean isRun = false;
    private TtsPlayThread ttsPlayThread;
    /**
     * Running byte count used only in the log; reset at the start of run.
     */
    private int totalSize = 0;

    public OnlineTtsThread(JniClient jniClient, IAudioTrack audioTrack, String text,
            long onlineTtsHandle) {
        this.jniClient = jniClient;
        this.audioTrack = audioTrack;
        this.text = text;
        this.onlineTtsHandle = onlineTtsHandle;
        this.setPriority(Thread.MAX_PRIORITY);
        ttsFileName = StringUtils.getDateStr() + ":online:" + text + ":sampleRate:"
                + TtsParams.getTtsSampleRate() + ".pcm";
    }

    public void run() {
        try {
            super.run();
            SdkLogMgr.d(TAG, "online tts thread run");
            dynamicTtsBuffer.clear();
            totalSize = 0;
            ttsPlayThread = new TtsPlayThread(audioTrack, dynamicTtsBuffer);
            ttsPlayThread.startPlayTts();
            // Options are sent before nativeStart opens the session.
            setOnlineTtsParams();
            int startResult = jniClient.nativeStart(onlineTtsHandle, TtsAudioFormat.getAudioFormat(),
                    TtsAudioFormat.getEncode());
            if (startResult != 0) {
                SdkLogMgr.d(TAG, "online tts start error");
                // The player started above is already reading this buffer, so each failure marks
                // the buffer ended before returning.
                dynamicTtsBuffer.setEnd(true);
                TtsHandler.callBackError(-30001);
                return;
            }
            int setTextResult = jniClient.nativeTextPut(onlineTtsHandle, text);
            if (setTextResult != 0) {
                SdkLogMgr.d(TAG, "online tts setText error");
                dynamicTtsBuffer.setEnd(true);
                TtsHandler.callBackError(-30001);
                return;
            } else {
                SdkLogMgr.d(TAG, "online tts put text end");
            }

            // Single-element arrays passed to nativeGetResult; their first elements are read after
            // each call.
            int[] audioLen = {0}, synthesisStatus = {0}, errorCode = {0};
            while (isRun) {

                // wait while the play buffer is full
                if (dynamicTtsBuffer.getSize() >= 18000) {
                    try {
                        Thread.sleep(50);
                        continue;
                    } catch (Exception e) {
                        e.printStackTrace();
                        continue;
                    }
                }
                byte[] ttsBuffer = jniClient.nativeGetResult(onlineTtsHandle, audioLen,
                        synthesisStatus, errorCode);

                // An error ends the loop before this call's chunk is queued.
                if (errorCode[0] != 0) {
                    SdkLogMgr.d(TAG, "tts nativeGetResult error:" + errorCode[0]);
                    dynamicTtsBuffer.setEnd(true);
                    TtsHandler.callBackError(-30001);
                    break;
                }

                if (ttsBuffer != null && ttsBuffer.length > 0) {
                    totalSize += ttsBuffer.length;
                    SdkLogMgr.pro(TAG, "ttsBuffer.length:" + ttsBuffer.length + ",audioLen:"
                            + audioLen[0] + ",totalSize:" + totalSize);
                    dynamicTtsBuffer.addBuffer(ttsBuffer, ttsBuffer.length);
                    // Each chunk is also appended to ttsFileName when saving is on.
                    PcmUtils.savePcm(ttsFileName, ttsBuffer, ttsBuffer.length,
                            TtsParams.isSaveTts());
                }

                // Status 2 is checked after the chunk is queued, so the final chunk is still
                // played.
                if (synthesisStatus[0] == 2) {
                    SdkLogMgr.d(TAG, "synthesisStatus 2");
                    dynamicTtsBuffer.setEnd(true);
                    break;
                }

            }
            SdkLogMgr.d(TAG, "tts thread stop");
        } catch (Exception e) {
            SdkLogMgr.d(TAG, "tts exception");
            TtsHandler.callBackError(-30001);
            e.printStackTrace();
        } finally {
            try {
                PcmUtils.closePcm(ttsFileName, TtsParams.isSaveTts());
                // Runs even when nativeStart failed, and isRun is cleared last whatever nativeStop
                // does.
                jniClient.nativeStop(onlineTtsHandle);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                isRun = false;
            }
        }
    }

    /**
     * Clears isRun and blocks until run has left its loop, then stops the player, so a player that
     * run started just before the stop is stopped too. A stop can wait up to one 50 ms sleep.
     * Repeated calls only log.
     */
    public void stopPlayTts() {
        SdkLogMgr.d(TAG, "stopPlayTts:" + isRun);
        if (isRun) {
            isRun = false;
            try {
                join();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (ttsPlayThread != null) {
            ttsPlayThread.stopPlayTts();
            ttsPlayThread = null;
        }
    }

    public boolean startPlayTts() {
        // Only a return value of 0 counts as success. On failure the thread is not started and the
        // error -30000 is reported.
        int audioOut = audioTrack.openAudioOut();
        if (audioOut == 0) {
            SdkLogMgr.d("startPlayTts openAudioOut success");
            // Set before start so that the loop condition already holds when run begins.
            isRun = true;
            TtsHandler.callBackEvent(2202);
            this.start();
            return true;
        } else {
            SdkLogMgr.e("startPlayTts openAudioOut fail");
            TtsHandler.callBackError(-30000);
            return false;
        }
    }

    private void setOnlineTtsParams() {
        // The option numbers go to the native engine unchanged. Option 2000 gets 1024 * 1024, sent
        // as the text "1048576", and option 104 gets the string built by toOnlineEngineParam.
        setOption(22, SdkConfig.getDeviceUdid());
        setOption(2000, String.valueOf(1024 * 1024));
        setOption(104, TtsParams.toOnlineEngineParam());
        setOption(204, SdkConfig.getAppSecret());
    }

    private void setOption(int paramType, String paramValue) {
        // Skipped when the handle is 0, so a thread built without a handle sends no options.
        if (onlineTtsHandle != 0) {
            jniClient.nativeSetOption(onlineTtsHandle, paramType, paramValue);
        }
    }
}
