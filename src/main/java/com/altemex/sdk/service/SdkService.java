/*
 * Creates the speech recognition and speech synthesis engines when the service starts, and carries
 * out each ISdkService call by forwarding it to one of them or to the LED controller. Recognition
 * results go to dealWakeUp (type 3201) or dealAsrResult (3202), and engine events update
 * engineState and are announced to every callback. Synthesis events and final recognition texts go
 * through dealEvent, where the first callback that answers with a code other than -1 decides
 * whether to listen again, return to wake-up or leave the state alone. All dispatch walks
 * callBacks in registration order, so an earlier callback has priority over a later one.
 */
package com.altemex.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.altemex.sdk.asr.AltemexAsrEngine;
import com.altemex.sdk.asr.AsrOption;
import com.altemex.sdk.asr.EngineState;
import com.altemex.sdk.asr.audiosource.JniAudioSource;
import com.altemex.sdk.asr.impl.IAsrResultListener;
import com.altemex.sdk.tts.AltemexTtsEngine;
import com.altemex.sdk.tts.impl.AndroidAudioTrack;
import com.altemex.sdk.tts.impl.ITtsEventListener;
import com.altemex.sdk.utils.AssetsUtils;
import com.altemex.sdk.utils.SdkLogMgr;
import com.synero.hardware.LedController;

import org.json.JSONObject;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 语音服务：创建识别与合成引擎，执行 ISdkService 的调用，并把引擎的事件和结果按注册顺序交给各个
 * ISdkCallBack。
 * <p>
 * Rules, from the callbacks' return codes: acceptNlu 0 takes a result, 1 passes it on; dealEvent
 * -1 passes an event on, 5 listens again, 0 and 1 end the dialogue (back to wake-up), 8 keeps the
 * state.
 */
public class SdkService extends Service {
    private static final String TAG = "SdkService";
    /**
     * The main wake-up word starts a dialogue; every other wake-up word is a command word.
     */
    private static final String MAIN_WAKE_UP_WORD = "你好华仔";

    /**
     * Binder calls add callbacks while engine threads iterate the list. Each iteration works on a
     * snapshot, so adding one during dispatch cannot throw. Duplicates are kept, so registering a
     * callback twice makes it answer twice.
     */
    private final List<ISdkCallBack> callBacks = new CopyOnWriteArrayList<>();
    private AltemexAsrEngine asrEngine;
    private AltemexTtsEngine ttsEngine;
    /**
     * Written only by engineStateChange and read by changeWakeUpStatus on a binder thread. It
     * stays NotInit until the first 3206, 3207 or 3208 event arrives.
     */
    private volatile EngineState engineState = EngineState.NotInit;
    /**
     * Set by startAsr and sent as "true" or "false" with each later state change.
     */
    private volatile boolean showEmotion;

    @Override
    public void onCreate() {
        super.onCreate();
        // Callbacks off the main thread: the handlers post their UI work and may block (sleep)
        // 4 麦阵列（声源定位）；账号为设置 altemex.app.key / altemex.app.secret
        asrEngine = new AltemexAsrEngine(this, System.getProperty("altemex.app.key", ""),
                System.getProperty("altemex.app.secret", ""), new JniAudioSource(), false);
        asrEngine.setListener(asrResultListener);
        // dealWakeUp compares the reported word against this same constant, so the two must agree.
        asrEngine.setOption(AsrOption.ASR_OPTION_MAIN_WAKE_UP_WORDS, Collections.singletonList(MAIN_WAKE_UP_WORD));
        // 设备号（udid）与应用的 openId 同为序列号
        asrEngine.setOption(AsrOption.ASR_OPTION_DEVICE_UDID, Build.SERIAL);
        // 本地 vad：没人说话时前端超时（3211）
        asrEngine.setOption(AsrOption.ASR_OPTION_LOCAL_VAD_ENABLE, true);
        SdkLogMgr.d(TAG, "asr init:" + asrEngine.init());
        // Its events feed ttsEventListener and from there dealEvent, the same chain that final
        // recognition texts use.
        ttsEngine = new AltemexTtsEngine(this, new AndroidAudioTrack(), false);
        ttsEngine.setListener(ttsEventListener);
        SdkLogMgr.d(TAG, "tts init:" + ttsEngine.init());
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every client gets the same Stub object, and all of them share one callback list.
        return binder;
    }

    @Override
    public void onDestroy() {
        asrEngine.release();
        ttsEngine.release();
        super.onDestroy();
    }

    private final ISdkService.Stub binder = new ISdkService.Stub() {
        @Override
        public void setAsrOption(int key, String value) {
            // key is an AsrOption ordinal, so a key outside 0..values().length-1 throws
            // ArrayIndexOutOfBoundsException to the caller.
            asrEngine.setOption(AsrOption.values()[key], value);
        }

        @Override
        public void setAsrOption2(int key, boolean value) {
            asrEngine.setOption(AsrOption.values()[key], value);
        }

        @Override
        public void enterAsr(boolean showEmotion) {
            // Goes through startAsr, so the flag is stored before recognition starts.
            startAsr(showEmotion);
        }

        @Override
        public void cancelEngine() {
            asrEngine.cancel();
        }

        @Override
        public void enterWakeUp() {
            asrEngine.startWakeUp();
        }

        @Override
        public void exitMultiRoundDialogue() {
            asrEngine.exitMultiRoundDialogue();
        }

        @Override
        public void playTts(String text) {
            ttsEngine.playTts(text);
        }

        @Override
        public void setLedState(int led, boolean on) {
            // Maps the flag to full or minimum brightness for the given LED bit.
            LedController.INSTANCE.setLedBitBrightness(led,
                    on ? LedController.MAX_BRIGHTNESS : LedController.MIN_BRIGHTNESS);
        }

        @Override
        public void cancelTts() {
            ttsEngine.cancelTts();
        }

        @Override
        public int getAudioRecorderCount() {
            return asrEngine.getAudioSource().getUniAudioRecorderCount();
        }

        @Override
        public void switchTts(int ttsModelId) {
            // 发音人模型文件：assets 的 tts_model_<id>.dat（2 男声，3 女声）拷到 <files>
            File model = new File(getFilesDir(), "tts_model_" + ttsModelId + ".dat");
            AssetsUtils.copyAssetsFile(SdkService.this, model.getName(), model.getPath(), false);
            // The result of the switch is only logged; the caller gets nothing back.
            SdkLogMgr.d(TAG, "switchTts:" + ttsModelId + "," + ttsEngine.switchTtsModel(model.getPath()));
        }

        @Override
        public void interruptOthers(ISdkCallBack cb, String interrupt) {
            interrupt(cb, interrupt, null);
        }

        @Override
        public void changeWakeUpStatus(boolean enable) {
            // Enabling always restarts wake-up. Disabling cancels the engine only in the WakeUp
            // state, so a running recognition or an idle engine is left alone.
            if (enable) {
                asrEngine.startWakeUp();
            } else if (engineState == EngineState.WakeUp) {
                asrEngine.cancel();
            }
        }

        @Override
        public void registerCallBack(ISdkCallBack cb) {
            callBacks.add(cb);
        }
    };

    private final IAsrResultListener asrResultListener = new IAsrResultListener() {
        @Override
        public void onResult(int type, String result) {
            SdkLogMgr.d(TAG, "asr onResult:" + type + "," + result);
            try {
                // Any JSON or callback exception thrown below is caught here, so one bad packet
                // does not stop later results.
                if (type == 3201) {
                    dealWakeUp(new JSONObject(result));
                } else if (type == 3202) {
                    dealAsrResult(result);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onEvent(int event) {
            SdkLogMgr.d(TAG, "asr onEvent:" + event);
            // A VAD end (3205 or 3210) stops recognition. Codes 3206, 3207 and 3208 become the
            // WakeUp, Asr and Idle states and are announced to every callback.
            switch (event) {
                case 3205: // 服务器端vad结束
                case 3210: // 本地vad结束
                    asrEngine.stopAsr(true);
                    break;
                case 3211: // 本地vad前端超时：没人说话，回到唤醒
                    asrEngine.startWakeUp();
                    break;
                case 3206:
                    engineStateChange(EngineState.WakeUp);
                    break;
                case 3207:
                    engineStateChange(EngineState.Asr);
                    break;
                case 3208:
                    engineStateChange(EngineState.Idle);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onError(int error) {
            SdkLogMgr.e(TAG, "asr onError:" + error);
        }
    };

    private final ITtsEventListener ttsEventListener = new ITtsEventListener() {
        @Override
        public void onEvent(int event) {
            // A synthesis event carries no text, so the callbacks receive it with an empty result.
            dealEvent(event, "");
        }

        @Override
        public void onError(int error) {
            SdkLogMgr.e(TAG, "tts onError:" + error);
        }
    };

    private void startAsr(boolean showEmotion) {
        // The flag is stored first so that the Asr state change that follows reports it.
        this.showEmotion = showEmotion;
        asrEngine.startAsr(false);
    }

    private void engineStateChange(EngineState state) {
        // The state is stored before the callbacks are told, so a callback that calls
        // changeWakeUpStatus already sees the new value. Each callback's exception is caught
        // separately, so the others are still told.
        engineState = state;
        for (ISdkCallBack cb : callBacks) {
            try {
                cb.engineStateChange(state.ordinal(), String.valueOf(showEmotion));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Main word: every callback is interrupted with the speaker's direction, then recognition
     * starts. Command word: the first callback that claims it gets it, after interrupting the
     * others if it asks to.
     */
    private void dealWakeUp(JSONObject wakeUp) throws Exception {
        // A missing key throws JSONException, which onResult catches, so the wake-up is dropped.
        String word = wakeUp.getString("wakeUpResult");
        float score = (float) wakeUp.getDouble("score");
        if (MAIN_WAKE_UP_WORD.equals(word)) {
            // 声源方向 0..360；没有方向（null 或 -1）时为 0，即不转
            Object doa = asrEngine.getOption(AsrOption.ASR_OPTION_DOA_RESULT);
            // A DOA of 90 gives angle 90 and sends "90". A DOA of -1, null or a non-Integer value
            // gives 0.
            int angle = doa instanceof Integer && (Integer) doa >= 0 ? (Integer) doa : 0;
            // A null except means every callback is interrupted, including the one that later
            // takes the dialogue.
            interrupt(null, "INTERRUPT_WAKE_UP", String.valueOf(angle));
            startAsr(true);
            return;
        }
        // If no callback claims the command word, nothing happens and the engine stays as it is.
        for (ISdkCallBack cb : callBacks) {
            if (cb.preDealCmdWakeUpResult(word, score)) {
                if (cb.needInterruptWithCmdWakeUp()) {
                    interrupt(cb, "INTERRUPT_WAKE_CMD", word);
                }
                cb.dealCmdWakeUpResult(word, score);
                return;
            }
        }
    }

    /**
     * A packet with understanding ("service" = namespace, "code" = domain) goes to the first
     * callback that accepts it; the recognised text then goes out as event 3202, which the app's
     * listeners take as the result (a partial packet is none). The closing packet of a session
     * that carries only an error is no result.
     */
    private void dealAsrResult(String result) throws Exception {
        JSONObject json = new JSONObject(result);
        // Returning here skips both the understanding dispatch and event 3202.
        if (json.has("error")) {
            return;
        }
        if (json.has("service")) {
            String engine = json.getString("service");
            // A packet without "code" passes "" as the domain.
            String domain = json.optString("code");
            for (ISdkCallBack cb : callBacks) {
                // Only a return of exactly 0 takes the packet. Whether or not any callback takes
                // it, the step below still runs.
                if (cb.acceptNlu(engine, domain, result) == 0) {
                    cb.dealNlu(engine, domain, result);
                    break;
                }
            }
        }
        // Both a non-partial packet and one with no "type" send their text; a missing text key
        // gives "".
        if (!"partial".equals(json.optString("type"))) {
            dealEvent(3202, json.optString("asr_recongize"));
        }
    }

    private void dealEvent(int event, String result) {
        try {
            for (ISdkCallBack cb : callBacks) {
                // Example: callbacks returning -1, then 8, then 5 stop at the second, so the third
                // is never asked and the engine keeps its state. If every callback returns -1,
                // nothing changes.
                int code = cb.dealEvent(event, result);
                if (code == -1) {
                    continue;
                }
                SdkLogMgr.d(TAG, "dealEvent:" + event + " -> " + code);
                if (code == 5) {
                    startAsr(true);
                } else if (code == 0 || code == 1) {
                    asrEngine.startWakeUp();
                }
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void interrupt(ISdkCallBack except, String interruptType, String extraData) {
        for (ISdkCallBack cb : callBacks) {
            // Callbacks are compared by binder identity, so the excluded one is recognised even
            // when it comes in through a different wrapper object.
            if (except == null || cb.asBinder() != except.asBinder()) {
                try {
                    cb.dealInterrupt(null, interruptType, extraData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
