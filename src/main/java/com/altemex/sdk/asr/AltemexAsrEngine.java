package com.altemex.sdk.asr;

import android.content.Context;

import cn.altemex.vpr.AltemexVprEngine;

import com.altemex.sdk.service.utils.ContextUtils;
import com.altemex.nlu.NluUtils;
import com.altemex.sdk.asr.audiosource.IAudioSource;
import com.altemex.sdk.asr.handler.AsrHandler;
import com.altemex.sdk.asr.impl.IAsrResultListener;
import com.altemex.sdk.asr.offline.AltemexOfflineEngine;
import com.altemex.sdk.asr.online.AltemexOnlineEngine;
import com.altemex.sdk.asr.param.AsrOfflineParams;
import com.altemex.sdk.asr.param.AsrParams;
import com.altemex.sdk.asr.param.AltemexAsrInitMode;
import com.altemex.sdk.asr.param.AltemexAsrMode;
import com.altemex.sdk.asr.record.AltemexRecordThread;
import com.altemex.sdk.asr.vad.Vad;
import com.altemex.sdk.config.SdkConfig;
import com.altemex.sdk.utils.SdkLogMgr;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * @brief AltemexAsrEngine is interface to asr main process<br>
 */
public class AltemexAsrEngine {
    private AltemexRecordThread altemexRecordThread;
    private AltemexOfflineEngine altemexOfflineEngine;
    private AltemexOnlineEngine altemexOnlineEngine;
    /**
     * Starts as NotInit and leaves it only when init() fully succeeds. Every public call that
     * checks isInit() returns false or does nothing until then.
     */
    private EngineState engineState = EngineState.NotInit;
    private Vad vad;
    private IAudioSource audioSource;
    /**
     * Static, so all engines share it. The most recently constructed engine decides the value for
     * every instance.
     */
    private static boolean callBackInMainThread = true;
    private Context context;

    /**
     * @brief is result in main thread
     */
    public static boolean isCallBackInMainThread() {
        return callBackInMainThread;
    }

    /**
     * @brief set Engine State
     * @param engineState The State
     */
    public void setEngineState(EngineState engineState) {
        // Asr, WakeUp and Idle each report their own event to AsrHandler. NotInit reports none.
        SdkLogMgr.d("setEngineState:" + engineState);
        this.engineState = engineState;
        if (engineState == EngineState.Asr) {
            AsrHandler.callBackEvent(3207);
        }
        if (engineState == EngineState.WakeUp) {
            AsrHandler.callBackEvent(3206);
        }
        if (engineState == EngineState.Idle) {
            AsrHandler.callBackEvent(3208);
        }
    }

    /**
     * @brief construct function
     * @param context The android context
     * @param audioSource The audio source
     * @param callBackInMainThread The callback is in main thread
     */
    public AltemexAsrEngine(Context context, IAudioSource audioSource, boolean callBackInMainThread) {
        // Only the application context is kept, here and in ContextUtils, so the engine never
        // holds the passed context itself.
        ContextUtils.setContext(context.getApplicationContext());
        this.context = context.getApplicationContext();
        this.audioSource = audioSource;
        AltemexAsrEngine.callBackInMainThread = callBackInMainThread;
    }

    /**
     * @brief construct function with app key and app secret
     * @param context The android context
     * @param appKey The app key
     * @param appSecret The app secret
     * @param audioSource The audio source
     * @param callBackInMainThread The callback is in main thread
     */
    public AltemexAsrEngine(Context context, String appKey, String appSecret, IAudioSource audioSource, boolean callBackInMainThread) {
        this(context, audioSource, callBackInMainThread);
        // Key and secret go into the global SdkConfig and apply to every engine, not just this
        // one.
        SdkConfig.setAppKey(appKey);
        SdkConfig.setAppSecret(appSecret);
    }

    /**
     * @brief asr init
     * @return true for success, false for failure
     */
    public boolean init() {
        SdkLogMgr.d("init mode:" + AsrParams.getInitMode());
        boolean result = false;
        // The init mode decides which engines exist. MIX builds both, OFFLINE and ONLINE build one
        // each.
        if (AsrParams.getInitMode() == AltemexAsrInitMode.MIX
                || AsrParams.getInitMode() == AltemexAsrInitMode.OFFLINE) {
            altemexOfflineEngine = new AltemexOfflineEngine(context);
        }
        if (AsrParams.getInitMode() == AltemexAsrInitMode.MIX
                || AsrParams.getInitMode() == AltemexAsrInitMode.ONLINE) {
            altemexOnlineEngine = new AltemexOnlineEngine();
        }
        // An engine that was not created counts as a success, so a single-mode init depends only
        // on the engine it built.
        boolean offlineResult = true;
        boolean onlineResult = true;
        if (altemexOfflineEngine != null) {
            offlineResult = altemexOfflineEngine.init();
        }
        // the online engine is only initialized when the offline part succeeded
        if (offlineResult && altemexOnlineEngine != null) {
            onlineResult = altemexOnlineEngine.init(audioSource);
        }
        result = offlineResult && onlineResult;
        // On failure the state stays NotInit, so the engine stays unusable even if one part came
        // up.
        if (result) {
            setEngineState(EngineState.Idle);
        }
        // VAD is set up whatever the engine result. A VAD failure only logs and leaves vad null,
        // which the next record thread then receives.
        if (AsrParams.isVadEnable()) {
            vad = new Vad(context);
            if (!vad.init()) {
                SdkLogMgr.e("vad init fail");
                vad = null;
            }
        }
        return result;
    }

    /**
     * @brief set result listener
     * @param listener The listener
     */
    public void setListener(IAsrResultListener listener) {
        AsrHandler.setResultListener(listener);
    }

    private boolean isInit() {
        return engineState != EngineState.NotInit;
    }

    private boolean isWakeUp() {
        return engineState == EngineState.WakeUp;
    }

    private boolean isAsr() {
        return engineState == EngineState.Asr;
    }

    private boolean isIdle() {
        return engineState == EngineState.Idle;
    }

    /**
     * @brief start wakeup
     * @return true for success, false for failure
     */
    public synchronized boolean startWakeUp() {
        SdkLogMgr.d("startWakeUp:" + engineState);
        if (!isInit()) {
            return false;
        }
        boolean result = false;
        // A running wakeup is left as it is and reported as success.
        if (isWakeUp()) {
            return true;
        }
        // Stops any recognition but keeps the recorder open. Since the engine is initialised, this
        // always leaves the state Idle.
        cancel(false);
        if (isIdle()) {
            // Wakeup runs only on the offline engine. Without it the call returns false.
            if (altemexOfflineEngine != null) {
                if (startRecord()) {
                    // The record thread is switched to wakeup mode before the offline engine
                    // starts reading from it.
                    altemexRecordThread.set4MicWakeUpStatus(true);
                    result = altemexOfflineEngine.startAsr(altemexRecordThread, true, "wakeup", false);
                } else {
                    SdkLogMgr.e("startRecord fail");
                }
                if (result) {
                    setEngineState(EngineState.WakeUp);
                }
            }

        }
        SdkLogMgr.d("startWakeUp end:" + result);
        return result;
    }

    /**
     * @brief start asr
     * @param oneShot effect for car project(wakeup keep listening, oneshot wakeup->asr->wakeup)
     * @return true for success, false for failure
     */
    public synchronized boolean startAsr(boolean oneShot) {
        return startAsr("", oneShot);
    }

    /**
     * @brief set wakeup words and main words
     * @param wakeupWordList normal words
     * @param mainWakeupWordList effect for car project(wakeup keep listening, oneshot wakeup->asr->wakeup)
     * @return true for success, false for failure
     */
    public synchronized boolean setWakeUpWord(HashSet<String> wakeupWordList, HashSet<String> mainWakeupWordList) {
        // Main words are stored even when the method then returns false for an empty list or an
        // uninitialised engine.
        if (mainWakeupWordList != null && mainWakeupWordList.size() > 0) {
            setOption(AsrOption.ASR_OPTION_MAIN_WAKE_UP_WORDS, Arrays.asList(mainWakeupWordList.toArray()));
        }
        if (wakeupWordList == null || wakeupWordList.size() == 0) {
            return false;
        }
        if (!isInit()) {
            return false;
        }
        // Recognition is stopped before the word list changes, so no running session sees it
        // switch.
        cancel(false);
        if (altemexOfflineEngine != null)
            return altemexOfflineEngine.setWakeUpWord(wakeupWordList);
        return false;
    }

    /**
     * @brief get wakeup words
     * @return The wakeup words
     */
    public synchronized HashSet<String> getWakeUpWord() {
        if (altemexOfflineEngine != null)
            return altemexOfflineEngine.getWakeUpWord();
        return null;
    }

    /**
     * @brief load grammer
     * @param path The grammer file path
     * @return true for success, false for failure
     */
    public synchronized boolean loadGrammer(String path) {
        SdkLogMgr.d("loadGrammer:" + engineState + ",path:" + path);
        if (!isInit()) {
            return false;
        }
        // Any running session is stopped before the grammar is replaced. The recorder stays open.
        cancel(false);
        if (altemexOfflineEngine != null)
            return altemexOfflineEngine.loadGrammer(path);
        return false;
    }

    /**
     * @brief load custom jsgf
     * @param path The custom jsgf path
     * @return true for success, false for failure
     */
    public synchronized boolean loadJsgf(String path) {
        SdkLogMgr.d("loadJsgf:" + engineState + ",path:" + path);
        if (!isInit()) {
            return false;
        }
        // Same as loadGrammer: cancel first, keep recording, and only the offline engine loads.
        cancel(false);
        if (altemexOfflineEngine != null)
            return altemexOfflineEngine.loadJsgf(path);
        return false;
    }

    /**
     * @brief insert vocab
     * @param slot The slot
     * @param hotVocab The hot words
     * @return true for success, false for failure
     */
    public synchronized boolean insertVocab(String slot, Map<String, List<String>> hotVocab) {
        SdkLogMgr.d("insertVocab:" + engineState + ",tag:" + slot);
        if (!isInit()) {
            return false;
        }
        // Cancels first, and only the offline engine takes the vocabulary.
        cancel(false);
        if (altemexOfflineEngine != null)
            return altemexOfflineEngine.insertVocab(slot, hotVocab);
        return false;
    }

    /**
     * @brief start asr
     * @param slot The slot effect for cloud vocab
     * @param oneShot effect for car project(wakeup keep listening, oneshot wakeup->asr->wakeup)
     * @return true for success, false for failure
     */
    public synchronized boolean startAsr(String slot, boolean oneShot) {
        SdkLogMgr.d("startAsr:" + engineState + ",oneShot:" + oneShot + ",asrMode:" + AsrParams.getAsrMode());
        if (!isInit()) {
            return false;
        }
        // After this the state is Idle and any previous session is gone, while the recorder may
        // keep running.
        cancel(false);
        boolean result = false;
        if (startRecord()) {
            // Puts the record thread in recognition mode, the opposite of startWakeUp.
            altemexRecordThread.set4MicWakeUpStatus(false);
            // Starts as true so that, with no online engine or a non-online mode, the offline
            // engine is not blocked.
            boolean onlineResult = true;
            boolean offlineResult = false;
            if (AsrParams.getAsrMode() == AltemexAsrMode.MIX
                    || AsrParams.getAsrMode() == AltemexAsrMode.ONLINE) {
                if (altemexOnlineEngine != null) {
                    onlineResult = altemexOnlineEngine.startAsr(altemexRecordThread, oneShot);
                }
            }
            if ((AsrParams.getAsrMode() == AltemexAsrMode.MIX
                    || AsrParams.getAsrMode() == AltemexAsrMode.OFFLINE)
                    && altemexOfflineEngine != null) {
                // In MIX mode the offline engine starts only if the online one started, so one
                // failure fails the whole call.
                if (onlineResult) {
                    offlineResult = altemexOfflineEngine.startAsr(altemexRecordThread,
                            false, slot, oneShot);
                    if (!offlineResult && altemexOnlineEngine != null) {
                        altemexOnlineEngine.cancelAsr();
                    }
                }
            } else {
                // With no offline engine in use, the outcome is the online result. That is true
                // when no online engine exists either.
                offlineResult = onlineResult;
            }
            result = offlineResult;
            if (offlineResult) {
                setEngineState(EngineState.Asr);
            }
        } else {
            SdkLogMgr.e("startRecord fail");
        }
        SdkLogMgr.d("startAsr end:" + result);
        return result;
    }

    /**
     * @brief stop asr
     * @param needCloseRecord 是否需要关闭录音
     * @return true for success, false for failure
     */
    public synchronized boolean stopAsr(boolean needCloseRecord) {
        SdkLogMgr.d("stopAsr:" + engineState + ",closeRecord:" + needCloseRecord);
        if (!isAsr()) {
            return false;
        }
        // Stops only when an online engine exists. Otherwise it returns false and the state stays
        // Asr, so cancel() is needed.
        if (altemexOnlineEngine != null) {
            removeBufferList();
            if (needCloseRecord) {
                stopRecord();
            }
            if (altemexOnlineEngine != null) {
                // The online engine is stopped while the offline one is cancelled.
                altemexOnlineEngine.stopAsr();
            }
            if (altemexOfflineEngine != null) {
                altemexOfflineEngine.cancelAsr();
            }
            setEngineState(EngineState.Idle);
            return true;
        }
        return false;
    }

    /**
     * @brief cancel
     */
    public synchronized void cancel() {
        cancel(true);
    }

    /**
     * @brief cancel
     * @param isNeedCloseRecord 是否需要关闭录音
     */
    public synchronized void cancel(boolean isNeedCloseRecord) {
        SdkLogMgr.d("cancel:" + isNeedCloseRecord + ",engineState" + engineState);
        if (!isInit()) {
            return;
        }
        if (altemexOfflineEngine != null) {
            altemexOfflineEngine.cancelAsr();
        }
        if (altemexOnlineEngine != null) {
            altemexOnlineEngine.cancelAsr();
        }
        if (isNeedCloseRecord) {
            stopRecord();
        }
        // Runs before setEngineState(Idle), so the Idle event sent there comes after the removal.
        AsrHandler.removeAll();
        setEngineState(EngineState.Idle);
        SdkLogMgr.d("cancel end");
    }

    /**
     * @brief release the mode
     */
    public synchronized void release() {
        // cancel() also closes the recorder, so nothing keeps reading while the engines are
        // released.
        cancel();
        if (altemexOnlineEngine != null) {
            altemexOnlineEngine.release();
            altemexOnlineEngine = null;
        }
        if (altemexOfflineEngine != null) {
            altemexOfflineEngine.release();
            altemexOfflineEngine = null;
        }
        // After this every call returns false until init() runs again.
        setEngineState(EngineState.NotInit);
    }

    /**
     * Creates the record thread on first use, with the current audioSource and vad. An existing
     * thread counts as running, so sessions share one recording.
     */
    private boolean startRecord() {
        if (altemexRecordThread == null) {
            altemexRecordThread = new AltemexRecordThread(audioSource, vad);
            boolean result = altemexRecordThread.startRecord();
            SdkLogMgr.d("startRecord:" + result);
            if (!result) {
                altemexRecordThread = null;
            }
            return result;
        } else {
            return true;
        }
    }

    private void stopRecord() {
        if (altemexRecordThread != null) {
            altemexRecordThread.stopRecord();
            // Cleared so the next startRecord builds a new thread, picking up any changed audio
            // source or VAD.
            altemexRecordThread = null;
        }
    }

    private void removeBufferList() {
        if (altemexRecordThread != null) {
            altemexRecordThread.removeBufferList();
        }
    }

    /**
     * @biref get option
     * @param option The option
     * @return The option value
     */
    public Object getOption(AsrOption option) {
        Object value = null;
        switch (option) {
            case ASR_OPTION_DOA_RESULT:
                // The DOA angle is read from the running record thread. It is null while nothing
                // records.
                if (altemexRecordThread != null) {
                    value = altemexRecordThread.get4MicDoaResult();
                }
                break;
            default:
                value = AsrOptionDo.getOption(option);
                break;
        }
        SdkLogMgr.d("getOption:" + option + ",value:" + value);
        return value;
    }

    public void setAudioSource(IAudioSource audioSource) {
        // Only a record thread created later uses the new source. A running one keeps the old
        // source.
        this.audioSource = audioSource;
    }

    public IAudioSource getAudioSource() {
        return audioSource;
    }

    /**
     * @biref set option
     * @param option The option
     * @param value The option value
     */
    public void setOption(AsrOption option, Object value) {
        SdkLogMgr.d("setOption:" + option + ",value:" + value);
        AsrOptionDo.setOption(option, value);
    }

    /**
     * @biref exit multi round dialogue
     */
    public void exitMultiRoundDialogue() {
        SdkLogMgr.d("exitMultiRoundDialogue");
        NluUtils.exitMultiRoundDialogue();
    }

    public void setAltemexVprEngine(AltemexVprEngine altemexVprEngine) {
        //将声纹注册识别引擎的实例设置到离线识别的参数中
        AsrOfflineParams.setAltemexVprEngine(altemexVprEngine);
    }
}
