/*
 * Plays synthesized audio on its own max-priority thread, draining a DynamicByteBuffer that
 * another component fills and writing it to the IAudioTrack. startPlayTts sets the run flag before
 * starting the thread, and the loop then copies full chunks. stopPlayTts clears the flag and waits
 * for the loop to exit, and the audio output is closed however the loop ends.
 */
package com.altemex.sdk.tts;

import com.altemex.sdk.asr.audiosource.DynamicByteBuffer;
import com.altemex.sdk.tts.handler.TtsHandler;
import com.altemex.sdk.tts.impl.IAudioTrack;
import com.altemex.sdk.tts.param.TtsParams;
import com.altemex.sdk.utils.SdkLogMgr;

public class TtsPlayThread extends Thread {
    private static final String TAG = "TtsPlayThread";

    private IAudioTrack audioTrack;
    private DynamicByteBuffer dynamicByteBuffer;
    private volatile boolean isRun = false;
    /**
     * Chunk size is read from TtsParams when the thread is built, so later buffer size changes
     * apply only to new threads.
     */
    private byte[] ttsBuffer = new byte[TtsParams.getTtsBufferSize()];
    private int size = 0;


    public TtsPlayThread(IAudioTrack audioTrack, DynamicByteBuffer dynamicByteBuffer) {
        this.audioTrack = audioTrack;
        this.dynamicByteBuffer = dynamicByteBuffer;
        setPriority(Thread.MAX_PRIORITY);
    }

    @Override
    public void run() {
        try {
            super.run();
            size = 0;
            while (isRun) {
                // Only full chunks are written while data flows; a partial tail waits until the
                // producer marks the end.
                if (dynamicByteBuffer.getBuffer(ttsBuffer, ttsBuffer.length)) {
                    SdkLogMgr.pro(TAG, "tts writeData");
                    audioTrack.writeData(ttsBuffer, ttsBuffer.length);
                    size += ttsBuffer.length;
                } else {
                    if (dynamicByteBuffer.isEnd()) {
                        byte[] last = dynamicByteBuffer.getLastBuffer();
                        if (last != null && last.length > 0) {
                            audioTrack.writeData(last, last.length);
                            size += last.length;
                        }
                        // Event 2201 is sent only when the buffer is drained to its end, not when
                        // stopPlayTts cuts playback short.
                        TtsHandler.callBackEvent(2201);
                        SdkLogMgr.d(TAG, "tts end:" + size);
                        break;
                    }
                    SdkLogMgr.d(TAG, "tts wait");
                    try {
                        // Polls every 10 ms instead of blocking, so a stop request is noticed
                        // within about one sleep or write.
                        Thread.sleep(10);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            TtsHandler.callBackError(-30001);
        } finally {
            audioTrack.closeAudioOut();
            isRun = false;
        }
    }

    public void stopPlayTts() {
        SdkLogMgr.d(TAG, "stopPlayTts:" + isRun);
        if (isRun) {
            isRun = false;
            try {
                // Blocks the caller until the loop exits; if playback already finished, isRun is
                // false and no wait happens.
                join();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void startPlayTts() {
        SdkLogMgr.d(TAG, "startPlayTts");
        isRun = true;
        // A Thread can be started only once, so each playback needs a new TtsPlayThread; a second
        // call throws IllegalThreadStateException.
        start();
    }


}
