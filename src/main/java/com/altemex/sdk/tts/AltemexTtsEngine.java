/*
 * Fronts text-to-speech by building an offline engine, an online engine or both according to the
 * TTS init mode, then sending each play request to one of them by the play mode. Options and the
 * event listener go into shared static state (TtsParams through TtsOptionDo, and TtsHandler), so
 * they affect every instance, and init mode must be set before init reads it. The expected order
 * is construct, set options, init, then playTts or cancelTts, and release at the end. The audio
 * track given here is handed to whichever engines exist.
 */
package com.altemex.sdk.tts;

import android.content.Context;
import android.text.TextUtils;

import com.altemex.sdk.asr.param.AsrParams;
import com.altemex.sdk.config.SdkConfig;
import com.altemex.sdk.tts.handler.TtsHandler;
import com.altemex.sdk.tts.impl.IAudioTrack;
import com.altemex.sdk.tts.impl.ITtsEventListener;
import com.altemex.sdk.tts.offline.AltemexOfflineTts;
import com.altemex.sdk.tts.online.AltemexOnlineTts;
import com.altemex.sdk.tts.param.TtsParams;
import com.altemex.sdk.tts.param.AltemexTtsInitMode;
import com.altemex.sdk.tts.param.AltemexTtsPlayMode;
import com.altemex.sdk.utils.SdkLogMgr;

/**
 * 语音合成
 */
public class AltemexTtsEngine {

    private static final String TAG = "AltemexTtsEngine";
    private Context context;
    private boolean init = false;
    /**
     * Static, so the value from the most recently constructed engine applies to every instance and
     * is what isCallBackInMainThread reports.
     */
    private static boolean callBackInMainThread = true;
    private IAudioTrack audioTrack;
    private AltemexOfflineTts altemexOfflineTts;
    private AltemexOnlineTts altemexOnlineTts;

    /**
     * 构造方法
     *
     * @param context              android 上下文
     * @param audioTrack           播放音频接口
     * @param callBackInMainThread 回调是否在主线程中
     */
    public AltemexTtsEngine(Context context, IAudioTrack audioTrack, boolean callBackInMainThread) {
        // Keeps the application context rather than the caller's, so holding it here does not keep
        // an activity alive.
        this.context = context.getApplicationContext();
        this.audioTrack = audioTrack;
        AltemexTtsEngine.callBackInMainThread = callBackInMainThread;
    }

    public boolean isInit() {
        return init;
    }

    public boolean init() {
        SdkLogMgr.d("init mode:" + AsrParams.getInitMode());
        // Engines from an earlier init are released first, so a second init leaks none of them.
        release();
        // MIX builds both engines; OFFLINE or ONLINE builds just the one named.
        if (TtsParams.getTtsInitMode() == AltemexTtsInitMode.MIX || TtsParams.getTtsInitMode() == AltemexTtsInitMode.OFFLINE) {
            altemexOfflineTts = new AltemexOfflineTts(context, audioTrack);
        }
        if (TtsParams.getTtsInitMode() == AltemexTtsInitMode.MIX || TtsParams.getTtsInitMode() == AltemexTtsInitMode.ONLINE) {
            altemexOnlineTts = new AltemexOnlineTts(audioTrack);
        }
        // Starts true, so when neither engine was built the call still reports success.
        boolean result = true;
        if (altemexOfflineTts != null) {
            result = altemexOfflineTts.init();
        }

        if (altemexOnlineTts != null) {
            // The && short-circuits: if offline init failed, online init is never called although
            // the online engine stays assigned; result is true only when every built engine
            // initialized.
            result = result && altemexOnlineTts.init();
        }
        init = result;
        return result;
    }

    public void setAudioTrack(IAudioTrack audioTrack) {
        // Stored for engines built by a later init and pushed to any engine already built, so the
        // swap takes effect without a new init.
        this.audioTrack = audioTrack;
        if (altemexOnlineTts != null) {
            altemexOnlineTts.setAudioTrack(audioTrack);
        }
        if (altemexOfflineTts != null) {
            altemexOfflineTts.setAudioTrack(audioTrack);
        }
    }

    /**
     * 使用appKey和appSecret的构造方法
     *
     * @param context              Android 上下文
     * @param appKey               分配的appKey
     * @param appSecret            分配的appSecret
     * @param audioTrack           播放音频接口
     * @param callBackInMainThread 回调是否在主线程中
     */
    public AltemexTtsEngine(Context context, String appKey, String appSecret, IAudioTrack audioTrack, boolean callBackInMainThread) {
        this(context, audioTrack, callBackInMainThread);
        // Credentials go into the static SdkConfig after the base constructor runs, so they are
        // global and overwrite any set through another engine.
        SdkConfig.setAppKey(appKey);
        SdkConfig.setAppSecret(appSecret);
    }

    /**
     * 设置TTS参数
     *
     * @param ttsOption TTS参数对应的枚举类{@link TtsOption}
     * @param value     对应的参数值
     */
    public void setTtsOption(TtsOption ttsOption, Object value) {
        SdkLogMgr.d(TAG, "setTtsOption:" + ttsOption + ",value" + value);
        // Only stores the value in shared parameters; init mode takes effect at the next init,
        // while play mode is read again on each playTts.
        TtsOptionDo.setOption(ttsOption, value);
    }

    /**
     * 获取TTS参数
     *
     * @param ttsOption TTS参数对应的枚举类{@link TtsOption}
     */
    public Object getTtsOption(TtsOption ttsOption) {
        Object value = TtsOptionDo.getOption(ttsOption);
        SdkLogMgr.d(TAG, "getTtsOption:" + ttsOption + ",value" + value);
        return value;
    }

    /**
     * 设置TTS回调接口
     *
     * @param listener {@link ITtsEventListener}
     */
    public void setListener(ITtsEventListener listener) {
        TtsHandler.setEventListener(listener);
    }

    /**
     * 获取TTS是否在主线程中回调
     *
     * @return 是否在主线程中回调
     */
    public static boolean isCallBackInMainThread() {
        return callBackInMainThread;
    }

    /**
     * 播放tts合成语音
     *
     * @param text 需要播放的文本内容
     */
    public void playTts(String text) {
        // Calls before a successful init, or with null or empty text, are dropped without any
        // callback.
        if (!isInit()) {
            return;
        }
        SdkLogMgr.d(TAG, "playTts:" + text);
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // At most one engine is used per call; if the play mode is neither ONLINE nor OFFLINE, or
        // its engine was not built under the init mode (say play mode ONLINE with init mode
        // OFFLINE), nothing is spoken.
        if (TtsParams.getTtsPlayMode() == AltemexTtsPlayMode.ONLINE && altemexOnlineTts != null) {
            altemexOnlineTts.playTts(text);
        }
        if (TtsParams.getTtsPlayMode() == AltemexTtsPlayMode.OFFLINE && altemexOfflineTts != null) {
            altemexOfflineTts.playTts(text);
        }
    }

    /**
     * 切换离线声音模型
     *
     * @param fileName 模型所在本地文件路径
     */
    public int switchTtsModel(String fileName) {
        if (altemexOfflineTts != null) {
            // Returns the offline engine's result; -1 means no offline engine exists, as with init
            // mode ONLINE.
            return altemexOfflineTts.switchTtsModel(fileName);
        }
        return -1;
    }


    /**
     * 取消合成tts语音
     */
    public void cancelTts() {
        if (altemexOfflineTts != null) {
            altemexOfflineTts.cancelTts();
        }
        if (altemexOnlineTts != null) {
            altemexOnlineTts.cancelTts();
        }
    }

    /**
     * 释放资源
     */
    public synchronized void release() {
        // Playback is cancelled before each engine is released, and the fields are nulled so a
        // repeated release or a later init finds nothing to free twice.
        cancelTts();
        if (altemexOfflineTts != null) {
            altemexOfflineTts.release();
            altemexOfflineTts = null;
        }
        if (altemexOnlineTts != null) {
            altemexOnlineTts.release();
            altemexOnlineTts = null;
        }
    }
}
