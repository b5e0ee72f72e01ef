/*
 * Wraps another audio source and feeds its audio through echo cancellation. When opened, the class
 * configures the AEC engine, clears the shared output buffer and starts a high-priority thread.
 * That thread reads raw frames from the wrapped source, processes them through AEC and appends the
 * output to the buffer. readData only drains that buffer, so capture and consumption run on
 * separate threads. closeAudioIn joins the thread before closing the wrapped source.
 */
package com.altemex.sdk.asr.audiosource;

import com.altemex.jni.AEC;
import com.altemex.sdk.asr.param.AsrParams;
import com.altemex.sdk.utils.PcmUtils;
import com.altemex.sdk.utils.SdkLogMgr;

import java.util.Arrays;

/**
 * @brief AecAudioSource is to process data by aec engine<br>
 */
public class AecAudioSource implements IAudioSource {

    private static final String TAG = "AecAudioSource";
    private static final String BEFORE_AEC_PCM = "beforeAec.pcm";
    private static final String AFTER_AEC_PCM = "afterAec.pcm";
    private IAudioSource audioSource;
    private AEC aec = AEC.getInstance();
    private AECThread aecThread;
    private byte[] audioBuffer;
    private int sizeBefore = 0;
    private int sizeAfter = 0;
    /**
     * Static, so every instance writes to and reads from this one buffer; openAudioIn clears it
     * before each new capture.
     */
    private static DynamicByteBuffer dynamicByteBuffer = new DynamicByteBuffer(640000, false);

    /**
     * @brief construct function
     * @param audioSource The audio soruce
     */
    public AecAudioSource(IAudioSource audioSource) {
        this.audioSource = audioSource;
    }

    private class AECThread extends Thread {
        /**
         * Volatile so that the false written by stopAec on the caller's thread is seen by the run
         * loop.
         */
        private volatile boolean isRun = false;

        /**
         * The counters are reset before start(); because a Thread can be started only once,
         * startAecThread builds a fresh AECThread for every open.
         */
        public void startAec() {
            isRun = true;
            sizeAfter = 0;
            sizeBefore = 0;
            start();
        }

        /**
         * join blocks until run has left its loop and flushed getlast, so no more output is
         * appended after this returns.
         */
        public void stopAec() {
            isRun = false;
            try {
                join();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Null or empty AEC output is dropped; sizeAfter totals the processed bytes, which the log
         * compares with the raw sizeBefore.
         */
        private void addBuffer(byte[] buffer) {
            if (buffer != null && buffer.length > 0) {
                sizeAfter += buffer.length;
                SdkLogMgr.pro("aec sizeAfter:" + sizeAfter + ",sizeBefore:" + sizeBefore);
                PcmUtils.savePcm(AFTER_AEC_PCM, buffer, buffer.length, AsrParams.isSaveRecord());
                dynamicByteBuffer.addBuffer(buffer, buffer.length);
            }
        }

        @Override
        public void run() {
            super.run();
            while (isRun) {
                int readLen = audioSource.readData(audioBuffer, audioBuffer.length);
                SdkLogMgr.pro("read size:" + readLen + ",audioBuffer:" + audioBuffer.length + ",record size:" + AsrParams.getRecordBufferSize());
                sizeBefore += readLen;
                if (readLen > 0) {
                    PcmUtils.savePcm(BEFORE_AEC_PCM, audioBuffer, readLen, AsrParams.isSaveRecord());
                    // A full read is passed as is; a short read is trimmed, e.g. 200 bytes read
                    // into a 640-byte buffer passes only those 200 bytes, so stale data from the
                    // previous frame is not processed.
                    if (readLen == audioBuffer.length) {
                        addBuffer(aec.process(audioBuffer, null));
                    } else {
                        addBuffer(aec.process(Arrays.copyOfRange(audioBuffer, 0, readLen), null));
                    }
                }
            }
            // Runs once after stop to append whatever the AEC engine still holds.
            addBuffer(aec.getlast());
        }
    }

    private void startAecThread() {
        // Sized at twice the configured record buffer size, e.g. 320 gives 640 bytes, and
        // reallocated only when that size has changed.
        if (audioBuffer == null || audioBuffer.length != AsrParams.getRecordBufferSize() * 2) {
            audioBuffer = new byte[AsrParams.getRecordBufferSize() * 2];
        }
        SdkLogMgr.d(TAG, "audioBuffer size:" + audioBuffer.length);
        // Any previous thread is stopped first so only one reader feeds the shared buffer.
        stopAecThread();
        aecThread = new AECThread();
        aecThread.setPriority(Thread.MAX_PRIORITY);
        aecThread.startAec();
    }

    private void stopAecThread() {
        if (aecThread != null) {
            aecThread.stopAec();
            aecThread = null;
        }
    }

    /**
     * @brief open record
     * @return 0 for success, !0 for failure
     */
    @Override
    public int openAudioIn() {
        int result = audioSource.openAudioIn();
        // AEC setup and the thread start only when the wrapped source opened; otherwise its code
        // is returned unchanged.
        if (result == 0) {
            aec.setOptionInt(0, 600);                               //AEC消尾长为60ms.
            aec.setOptionInt(2, 1);                                 //模式1为关闭NRP
            aec.setOptionInt(3, AsrParams.getAecMicChannel());    //设置Mic通道数
            aec.reset(0,0);                                    //全0填充buffer清空AEC.

            PcmUtils.markData(BEFORE_AEC_PCM, 2, AsrParams.isSaveRecord());
            PcmUtils.markData(AFTER_AEC_PCM, 1, AsrParams.isSaveRecord());
            dynamicByteBuffer.clear();
            startAecThread();
        }
        return result;
    }

    /**
     * @brief read the audio data
     * @param buffer The pcm buffer
     * @param size The buffer size want to read
     * @return The actual buffer size
     */
    @Override
    public int readData(byte[] buffer, int size) {
        // Either the whole requested size is copied or nothing is; a short buffer yields -9 rather
        // than a partial count.
        if (dynamicByteBuffer.getBuffer(buffer, size)) {
            return size;
        } else {
            return -9 ;
        }
    }

    /**
     * @brief close record
     */
    @Override
    public void closeAudioIn() {
        // The thread is stopped before the wrapped source closes, so its last readData happens on
        // an open source.
        stopAecThread();
        PcmUtils.closePcm(BEFORE_AEC_PCM, AsrParams.isSaveRecord());
        PcmUtils.closePcm(AFTER_AEC_PCM, AsrParams.isSaveRecord());
        audioSource.closeAudioIn();
    }

    /**
     * This and the following methods forward to the wrapped source, except set4MicSSLON, which
     * answers 0 itself.
     */
    @Override
    public void set4MicWakeUpStatus(boolean isWakeUp) {
        audioSource.set4MicWakeUpStatus(isWakeUp);
    }

    //send boolean to tell SDK whether it is in Ssl mode
    @Override
    public int set4MicSSLON(int nMode) {
        return 0;
    }

    //set the compensation of the speed of angle caculation
    @Override
    public int set4MicDelayTime(final int nDelayTime) {
        return audioSource.set4MicDelayTime(nDelayTime);
    }

    //set the length of the output of audio data
    @Override
    public int set4MicUtteranceTimeLen(final int setsize) {
        return audioSource.set4MicUtteranceTimeLen(setsize);
    }

    @Override
    public int set4MicDebugMode(int debugType) {
        return audioSource.set4MicDebugMode(debugType);
    }

    //get the information of the board.
    @Override
    public String get4MicBoardVersion( ){
        return audioSource.get4MicBoardVersion();
    }

    @Override
    public int close4MicAlgorithm( final int flag )
    {
        return audioSource.close4MicAlgorithm(flag);
    }

    //get the result of SSL.
    @Override
    public int get4MicDoaResult(){
        return audioSource.get4MicDoaResult();
    }

    @Override
    public int getUniAudioRecorderCount() {
        return audioSource.getUniAudioRecorderCount();
    }

    @Override
    public boolean isNeedDoa() {
        return audioSource.isNeedDoa();
    }

    @Override
    public void calc4MicDoaResult() {
        audioSource.calc4MicDoaResult();
    }
}
