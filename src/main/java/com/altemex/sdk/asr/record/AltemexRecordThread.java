/*
 * Runs a thread that reads PCM from a wrapped IAudioSource and copies each read into every
 * registered DynamicByteBuffer, raising VAD and volume callbacks through AsrHandler along the way.
 * startRecord opens the source and starts the loop, and stopRecord clears isRun, joins, and then
 * closes the source, so the two must be called in that order. The loop reads only while at least
 * one buffer is registered; otherwise it polls every 10 ms. set4MicWakeUpStatus toggles between
 * wake-up and recognition mode, and entering recognition mode rearms and reconfigures VAD from
 * AsrParams and opens a window of bytes that skip VAD. The remaining IAudioSource methods delegate
 * to the wrapped source.
 */
package com.altemex.sdk.asr.record;

import com.altemex.sdk.asr.audiosource.DynamicByteBuffer;
import com.altemex.sdk.asr.audiosource.IAudioSource;
import com.altemex.sdk.asr.handler.AsrHandler;
import com.altemex.sdk.asr.param.AsrParams;
import com.altemex.sdk.asr.vad.Vad;
import com.altemex.sdk.utils.ByteArrayPool;
import com.altemex.sdk.utils.PcmUtils;
import com.altemex.sdk.utils.SdkLogMgr;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Asr录音线程
 */
public class AltemexRecordThread extends Thread implements IAudioSource {
    /**
     * Static, so it is shared across instances; add, remove, clear and the copy loop in run all
     * hold it, so the list cannot change while run iterates over it.
     */
    private static final Object LOCKER = new Object();
    private static final String TAG = "AltemexRecord";
    private static final String RECORD_PCM_NAME = "record.pcm";
    private IAudioSource audioSource;
    /**
     * Volatile because stopRecord, or run itself at end of file, clears it while the loop reads it
     * on another thread.
     */
    private volatile boolean isRun = false;
    private List<DynamicByteBuffer> dynamicByteBufferList;
    private Vad vad;
    /**
     * Starts true, so no VAD or volume callbacks fire until set4MicWakeUpStatus(false) is called.
     */
    private boolean isWakeUp = true;
    /**
     * Bytes still to pass before VAD runs; each read subtracts its length, so the value can go
     * negative and stays that way until the next switch out of wake-up mode.
     */
    private long ignoreLen = 0;
    /**
     * Cleared once VAD reports an end or a timeout, so VAD stays off for the rest of the utterance
     * until set4MicWakeUpStatus(false) sets it again.
     */
    private boolean needVad = true;

    public AltemexRecordThread(IAudioSource audioSource, Vad vad) {
        this.audioSource = audioSource;
        this.dynamicByteBufferList = Collections
                .synchronizedList(new ArrayList<DynamicByteBuffer>());
        this.vad = vad;
        setPriority(Thread.MAX_PRIORITY);
    }

    public void addRecordBuffer(DynamicByteBuffer dynamicByteBuffer) {
        synchronized (LOCKER) {
            dynamicByteBufferList.add(dynamicByteBuffer);
            SdkLogMgr.d("addRecordBuffer:" + dynamicByteBufferList.size());
        }
    }

    public void removeRecordBuffer(DynamicByteBuffer dynamicByteBuffer) {
        synchronized (LOCKER) {
            dynamicByteBufferList.remove(dynamicByteBuffer);
            SdkLogMgr.d("removeRecordBuffer:" + dynamicByteBufferList.size());
        }
    }

    @Override
    public void run() {
        super.run();
        SdkLogMgr.d(TAG, "record run");
        while (isRun) {
            // With no consumer registered the loop never reads from the source, so audio is not
            // pulled until a buffer is added.
            if (dynamicByteBufferList.size() > 0) {
                SdkLogMgr.pro(TAG, "record read start");
                // The same array is handed to every consumer through addBuffer and then returned
                // to the pool at the end of the iteration, in both the success and failure
                // branches.
                byte[] buffer = ByteArrayPool.getInstance(AsrParams.getRecordBufferSize()).getBuf();
                int len = readData(buffer, buffer.length);
                SdkLogMgr.pro(TAG, "read buffer:" + len + ",dynamicByteBufferList:" + dynamicByteBufferList.size());
                if (len > 0) {
                    PcmUtils.savePcm(RECORD_PCM_NAME, buffer, len, AsrParams.isSaveRecord());
                    // 向需要record的类发送数据
                    synchronized (LOCKER) {
                        for (DynamicByteBuffer buf : dynamicByteBufferList) {
                            buf.addBuffer(buffer, len);
                        }
                    }
                    // Example with 1600-byte reads and ignoreLen 3200: after the first read 1600
                    // remains and VAD is skipped; after the second it reaches 0, so VAD already
                    // runs on that second read.
                    ignoreLen -= len;
                    // vad检测
                    if (ignoreLen > 0) {
                        SdkLogMgr.pro(TAG, "ignoreLen:" + ignoreLen + ",needVad:" + needVad);
                    } else if (AsrParams.isVadEnable() && !isWakeUp && vad != null) {
                        if (needVad) {
                            int interval = 320;
                            // Steps through the read in 320-byte chunks, and Math.min trims the
                            // last one, so a 1000-byte read gives chunks at 0, 320, 640 and 960,
                            // the last only 40 bytes long; clearing needVad stops the loop partway
                            // through.
                            for (int i = 0; needVad && i < len; i += interval) {
                                // 10ms长度
                                int vadResult = vad.processData(buffer, i, Math.min(interval, len - i));
                                // A negative result raises the speech-start event for every chunk
                                // that returns one, not only the first.
                                if (vadResult < 0) {
                                    SdkLogMgr.d(TAG, "speech start");
                                    AsrHandler.callBackEvent(3209);
                                }
                                // Any positive result ends VAD for this utterance: 1001 raises the
                                // timeout event and every other positive value raises the end
                                // event.
                                if (vadResult > 0) {
                                    needVad = false;
                                    if (vadResult == 1001) {
                                        SdkLogMgr.d(TAG, "speech time out");
                                        AsrHandler.callBackEvent(3211);
                                    } else {
                                        SdkLogMgr.d(TAG, "speech time end");
                                        AsrHandler.callBackEvent(3210);
                                    }
                                }
                            }
                        }
                    }
                    // 计算音量
                    if (AsrParams.isCallBackVolume() && !isWakeUp) {
                        AsrHandler.callBackResult(3212, String
                                .valueOf(PcmUtils.calcVolume(buffer, len)));
                    }
                } else {
                    /*
                     * UAP中定义
                     * 录音失败为-9
                     * 录音文件读取完成为-10
                     */
                    SdkLogMgr.d("read buffer:" + len);
                    // Codes -9 and -10 are not reported as errors, but every other non-positive
                    // length, including 0, reports error -50000.
                    if (len != -9 && len != -10) {
                        AsrHandler.callBackError(-50000);
                    }
                    // End of file makes this the last iteration; the source stays open until
                    // stopRecord closes it.
                    if (len == -10) {
                        SdkLogMgr.d("record_file_over");
                        isRun = false;
                        AsrHandler.callBackEvent(3214);
                    }
                    try {
                        // Waits 50 ms before the next attempt, so a failing source is not polled
                        // in a tight loop.
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                ByteArrayPool.getInstance(AsrParams.getRecordBufferSize()).returnBuf(buffer);
                SdkLogMgr.pro(TAG, "record read end");
            } else {
                SdkLogMgr.d(TAG, "wait");
                try {
                    Thread.sleep(10);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        SdkLogMgr.d(TAG, "record end:" + isRun);
    }

    public boolean startRecord() {
        SdkLogMgr.d(TAG, "startRecord");
        // Only a return value of 0 counts as success; on any other value the thread is not started
        // and false is returned.
        if (audioSource.openAudioIn() == 0) {
            PcmUtils.markData(RECORD_PCM_NAME, 1, AsrParams.isSaveRecord());
            isRun = true;
            // Thread.start may be called only once, so a second startRecord on the same instance
            // throws IllegalThreadStateException.
            start();
            return true;
        }
        return false;
    }

    public void removeBufferList() {
        SdkLogMgr.d(TAG, "removeBufferList:" + isRun);
        synchronized (LOCKER) {
            // The loop keeps running and falls back to the 10 ms wait, and the source stays open.
            dynamicByteBufferList.clear();
        }
    }

    /**
     * Clears isRun and joins, so the loop's last read finishes before the source is closed, also
     * when the loop already stopped itself at end of file. Does nothing if the thread never
     * started.
     */
    public void stopRecord() {
        SdkLogMgr.d(TAG, "stopRecord:" + isRun);
        if (getState() != State.NEW) {
            try {
                isRun = false;
                join();
                audioSource.closeAudioIn();
                PcmUtils.closePcm(RECORD_PCM_NAME, AsrParams.isSaveRecord());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int openAudioIn() {
        return audioSource.openAudioIn();
    }

    @Override
    public int readData(byte[] buf, int len) {
        return audioSource.readData(buf, len);
    }

    @Override
    public void closeAudioIn() {
        audioSource.closeAudioIn();
    }

    @Override
    public void set4MicWakeUpStatus(boolean status) {
        this.isWakeUp = status;
        // Each switch into recognition mode resets VAD and applies the current AsrParams values,
        // so settings changed in between take effect at the next utterance.
        if (AsrParams.isVadEnable() && vad != null && !isWakeUp) {
            needVad = true;
            vad.reset();
            // Seconds are converted to whole milliseconds: front time goes to option 2 and back
            // time to option 0.
            vad.setOption(2,
                    (int) (AsrParams.getVadFrontTime() * 1000));
            vad.setOption(0,
                    (int) (AsrParams.getVadBackTime() * 1000));
            vad.setOption(1, 500);
            // 声音能量回调类型
            vad.setOption(4,
                    AsrParams.getVoiceRestrain());
            // 噪音抑制
            vad.setOption(5,
                    AsrParams.getVoiceRestrainValue());
            SdkLogMgr.d("frontSil:" + AsrParams.getVadFrontTime() + ",backSil:" + AsrParams.getVadBackTime());
        }
        if (!isWakeUp) {
            // 需要忽略一段时间的音频
            ignoreLen = PcmUtils.pcmTimeToLen(AsrParams.getVadIgnoreTime(), 16000);
            set4MicSSLON(AsrParams.isDeviceCanRotate() ? 0 : 1);
            SdkLogMgr.kws("enter asr_normal");
        } else {
            SdkLogMgr.kws("enter wakeup_normal");
        }
        // The wrapped source is told the new status only after the local VAD and ignore state are
        // set up.
        audioSource.set4MicWakeUpStatus(status);
    }

    /**
     * 仅对6numaudio有效，设置alsa l录音时长
     *
     * @param second
     * @return
     */
    @Override
    public int set4MicUtteranceTimeLen(int second) {
        // The wrapped source's return value is discarded and 0 is always returned;
        // set4MicDelayTime, set4MicDebugMode and close4MicAlgorithm do the same.
        audioSource.set4MicUtteranceTimeLen(second);
        return 0;
    }

    /**
     * 仅对6numaudio有效，设置alsa l麦克风延迟
     * @param delay
     * @return
     */
    @Override
    public int set4MicDelayTime(int delay) {
        audioSource.set4MicDelayTime(delay);
        return 0;
    }

    /**
     * 仅对6numaudio有效，读取板件版本
     * @return
     */
    @Override
    public String get4MicBoardVersion() {
        return audioSource.get4MicBoardVersion();
    }

    /**
     * 仅对6numaudio有效，设置debug模式
     * @param value 设置为1时，记录doa输出以及多通道音频
     * @return
     */
    @Override
    public int set4MicDebugMode(int value) {
        audioSource.set4MicDebugMode(value);
        return 0;
    }

    /**
     * 仅对6numaudio有效，关闭其他算法
     * @param value
     *  0：使用aec、nsa、sslon算法
        1：关闭aec
        2：关闭nsa
        3：关闭aec和nsa
        6：使用aec算法
        7：使用nsa算法
     * @return
     */
    @Override
    public int close4MicAlgorithm(int value) {
        audioSource.close4MicAlgorithm(value);
        return 0;
    }

    /**
     * 仅对6numaudio有效，获取6numaudio方向角
     * @return
     */
    @Override
    public int get4MicDoaResult() {
        return audioSource.get4MicDoaResult();
    }

    @Override
    public int getUniAudioRecorderCount() {
        return audioSource.getUniAudioRecorderCount();
    }

    @Override
    public void calc4MicDoaResult() {
        audioSource.calc4MicDoaResult();
    }

    @Override
    public boolean isNeedDoa() {
        return audioSource.isNeedDoa();
    }

    @Override
    public int set4MicSSLON(int value) {
        return audioSource.set4MicSSLON(value);
    }
}
