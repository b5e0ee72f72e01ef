/*
 * Handles setting requests from the voice SDK by mapping each parsed intent to a SettingStatus and
 * a spoken prompt. dealNlu takes the first operation of the parsed intent and checks it against
 * exit, go-home and device-close patterns. Any other operation goes to dealSettingIntent, which
 * calls a static DealSettingMessage method named after the intent's operands and speaks the String
 * it returns. Spoken volume phrases enter through preDealCmdWakeUpResult and dealCmdWakeUpResult
 * as synthetic ATTR_VOLUME intents. The isAlive flag and settingStatus are shared across these
 * calls. dealEvent reads both when event 2201 arrives, clears isAlive and returns a code chosen by
 * the stored status.
 */
package com.galveno.huazai.handler;

import android.os.RemoteException;
import android.text.TextUtils;

import com.galveno.huazai.R;
import com.galveno.huazai.receiver.ScreenReceiver;
import com.galveno.huazai.setting.DealSettingMessage;
import com.galveno.huazai.voice.SdkServiceUtils;
import com.altemex.sdk.service.ISdkCallBack;
import com.altemex.sdk.service.utils.AudioUtils;
import com.altemex.sdk.service.utils.ContextUtils;
import com.altemex.sdk.service.utils.LogMgr;
import com.altemex.sdk.service.utils.TTSUtils;
import com.altemex.sdk.service.utils.convert.MixtureTypeMapper;
import com.altemex.sdk.service.utils.music.MusicExoPlayer;
import com.altemex.sdk.service.utils.nlu.Mixture;
import com.altemex.sdk.service.utils.nlu.SettingExtIntent;
import com.altemex.sdk.service.utils.nlu.SettingIntent;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * 设置类
 *
 */
public class SettingHandler {

    private static final String TAG = "SettingHandler";
    private static SettingHandler settingHandler = new SettingHandler();
    /**
     * Set by every entry point that starts a prompt; cleared by dealEvent on 2201, by
     * dealInterrupt, or when the UnSupport prompt itself fails.
     */
    private boolean isAlive = false;
    /**
     * Last status recorded by setSettingStatus; dealEvent reads it to choose its return code and
     * side effects.
     */
    private SettingStatus settingStatus = SettingStatus.None;
    /**
     * Reflection target for dealSettingIntent; its static methods must be named exactly like the
     * operands strings.
     */
    private Class dealSettingClass = DealSettingMessage.class;
    /**
     * Exact-match phrase table; preDealCmdWakeUpResult claims only these strings, and
     * dealCmdWakeUpResult looks up the direction here.
     */
    private static HashMap<String, VolumeAction> volumeActionMap = new HashMap<String, VolumeAction>();


    static {
        volumeActionMap.put("声音大一点", VolumeAction.VolumeUp);
        volumeActionMap.put("声音调大一点", VolumeAction.VolumeUp);
        volumeActionMap.put("音量大一点", VolumeAction.VolumeUp);
        volumeActionMap.put("音量调大一点", VolumeAction.VolumeUp);

        volumeActionMap.put("声音小一点", VolumeAction.VolumeDown);
        volumeActionMap.put("声音轻一点", VolumeAction.VolumeDown);
        volumeActionMap.put("声音调低一点", VolumeAction.VolumeDown);
        volumeActionMap.put("音量调低一点", VolumeAction.VolumeDown);
    }

    public static SettingHandler getInstance() {
        return settingHandler;
    }

    private SettingHandler() {
    }

    /**
     * 播放打断语音
     */
    public void playInterruptTts(String tts) {
        try {
            // Other handlers are interrupted before this handler marks itself alive and speaks;
            // any exception is printed and the status may stay unchanged.
            SdkServiceUtils.interruptOthers(null, "");
            isAlive = true;
            setSettingStatus(SettingStatus.PlayInterruptTts, tts);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ISdkCallBack.Stub iSdkCallBack = new ISdkCallBack.Stub() {
        @Override
        public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString)
                throws RemoteException {

        }

        @Override
        public void broadState(int state) throws RemoteException {

        }

        @Override
        public void engineStateChange(int engineType, String result) throws RemoteException {

        }

        // True for a close-dialog operation or a CANCEL confirm; a null intent is never treated as
        // an exit.
        private boolean isExitCommand(SettingIntent settingIntent) {
            if (settingIntent == null) {
                return false;
            }
            if ("ACT_CLOSE".equals(settingIntent.getOperator())
                    && "OBJ_DIALOG".equals(settingIntent.getOperands())) {
                return true;
            } else if ("CANCEL".equals(settingIntent.getConfirm())) {
                return true;
            }
            return false;
        }

        @Override
        public int acceptNlu(String engine, String service, String semantic) throws RemoteException {
            // Returns 0 only for the two setting engine ids and 1 for everything else.
            if ("cn.gardario.setting".equals(engine) || "cn.gardario.setting.common".equals(engine)) {
                return 0;
            }
            return 1;
        }

        @Override
        public void dealNlu(String engine, String service, String semantic) throws RemoteException {

            isAlive = true;

            try {
                // Any failure in this chain (null mixture, wrong intent type, empty operation
                // list, missing reflection method) falls to the catch below and speaks the
                // not-supported prompt.
                Mixture mixture = MixtureTypeMapper.getMixture(engine, semantic);
                SettingExtIntent settingExtintent = (SettingExtIntent) mixture.getSemantic().getIntent();
                SettingIntent settingIntent = (SettingIntent) settingExtintent.getOperations().get(0);
                if (isExitCommand(settingIntent)) {
                    setSettingStatus(SettingStatus.Exit, null);
                } else if ("ACT_OPEN".equals(settingIntent.getOperator())
                        && "OBJ_HOME".equals(settingIntent.getOperands())) {
                    setSettingStatus(SettingStatus.GoToHome, null);
                } else if ("ACT_CLOSE".equals(settingIntent.getOperator())
                        && "OBJ_DEVICE".equals(settingIntent.getDeviceType())) {
                    setSettingStatus(SettingStatus.SLEEP, null);
                } else {
                    dealSettingIntent(settingIntent);
                }
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    // If even the not-supported prompt throws, isAlive is cleared so dealEvent and
                    // dealInterrupt ignore this request.
                    setSettingStatus(SettingStatus.UnSupport, null);
                } catch (Exception e1) {
                    isAlive = false;
                    e.printStackTrace();
                }

            }
        }

        @Override
        public void dealCmdWakeUpResult(String result, float score) throws RemoteException {

            try {
                VolumeAction volumeAction = volumeActionMap.get(result);
                isAlive = true;

                SettingIntent settingIntent = new SettingIntent();
                settingIntent.setOperands("ATTR_VOLUME");
                // Anything other than VolumeUp becomes ACT_DECREASE; for example, "声音小一点" maps to
                // VolumeDown and so decreases.
                if (volumeAction == VolumeAction.VolumeUp) {
                    settingIntent.setOperator("ACT_INCREASE");
                } else {
                    settingIntent.setOperator("ACT_DECREASE");
                }
                // Calls DealSettingMessage.ATTR_VOLUME with the synthetic intent; exceptions here
                // are swallowed, so no prompt plays on failure.
                dealSettingIntent(settingIntent);
            } catch (Exception e) {

            }
        }

        @Override
        public boolean preDealCmdWakeUpResult(String result, float score) throws RemoteException {
            if (volumeActionMap.containsKey(result)) {
                return true;
            }
            return false;
        }

        @Override
        public boolean needInterruptWithCmdWakeUp() throws RemoteException {
            // Always true, so a matched volume phrase interrupts whatever else is running.
            return true;
        }

        /**
         * 按 operands 名反射调用 DealSettingMessage 中的同名静态方法
         */
        private void dealSettingIntent(SettingIntent settingIntent) throws Exception {
            LogMgr.d(TAG, "dealSettingIntent:" + settingIntent.getOperands());
            // An empty or null operands value cannot name a method, so it is reported as
            // unsupported without using reflection.
            if (TextUtils.isEmpty(settingIntent.getOperands())) {
                setSettingStatus(SettingStatus.UnSupport, null);
                return;
            }
            Class[] parameterTypes = new Class[1];
            parameterTypes[0] = SettingIntent.class;
            // Looks up a public method taking one SettingIntent; an unknown name throws
            // NoSuchMethodException to the caller.
            Method action = dealSettingClass.getMethod(settingIntent.getOperands(), parameterTypes);
            // The null receiver means the target method must be static.
            Object result = action.invoke(null, settingIntent);
            if (result == null) {
                setSettingStatus(SettingStatus.UnSupport, null);
                return;
            }
            if (result instanceof String) {
                String pay = (String) result;
                // A returned text equal to the not-supported prompt is recorded as UnSupport
                // rather than PlayTts, so dealEvent returns 5 for it.
                if (TTSUtils.getTts(R.string.tts_not_support).equals(pay)) {
                    setSettingStatus(SettingStatus.UnSupport, null);
                } else {
                    setSettingStatus(SettingStatus.PlayTts, pay);
                }
            } else {
                setSettingStatus(SettingStatus.UnSupport, null);
            }
        }

        @Override
        public int dealEvent(int event, String result) throws RemoteException {
            // Only event 2201 while a request is active is acted on; isAlive is cleared first, so
            // a second 2201 returns -1.
            if (isAlive && event == 2201) {
                isAlive = false;
                // For SLEEP, music is paused only if it is playing, and the screen is then powered
                // off; errors are printed and 0 is still returned.
                if (settingStatus == SettingStatus.SLEEP) {
                    // 暂停音乐并关闭屏幕
                    try {
                        if (MusicExoPlayer.getInstance().isPlaying()) {
                            MusicExoPlayer.getInstance().handPause();
                        }
                        ScreenReceiver.powerOffScreen();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    return 0;
                } else if (settingStatus == SettingStatus.Exit) {
                    return 0;
                } else if (settingStatus == SettingStatus.UnSupport) {
                    return 5;
                } else if (settingStatus == SettingStatus.GoToHome) {
                    ContextUtils.sendDismissEmotion();
                    return 1;
                } else if (settingStatus == SettingStatus.PlayTts) {
                    ContextUtils.sendDismissEmotion();
                    AudioUtils.abandonAudioFocus();
                    return 0;
                } else if (settingStatus == SettingStatus.PlayInterruptTts) {
                    return 0;
                }

            }
            return -1;
        }

        @Override
        public boolean isAlive() throws RemoteException {
            return isAlive;
        }

        @Override
        public void doResume() throws RemoteException {
            LogMgr.d(TAG, "doResume");
        }

        @Override
        public void dealInterrupt(String engine, String service, String semantic) throws RemoteException {
            LogMgr.d(TAG, "dealInterrupt:" + service);
            // Cancels speech and resets the status to None without playing anything; the finally
            // block clears isAlive even if cancelling throws.
            if (isAlive) {
                try {
                    SdkServiceUtils.cancelTts();
                    setSettingStatus(SettingStatus.None, null);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    isAlive = false;
                }
            }
        }
    };

    public ISdkCallBack.Stub getSdkCallBack() {
        return iSdkCallBack;
    }


    /**
     * The status is stored before any prompt plays. None plays nothing. PlayTts and
     * PlayInterruptTts need a String payload. TTS exceptions reach the caller.
     */
    public void setSettingStatus(SettingStatus settingStatus, Object payload) throws Exception {
        this.settingStatus = settingStatus;
        // Exactly one branch can match because the status holds a single value; SLEEP and GoToHome
        // share the same ok prompt, and None plays nothing.
        if (settingStatus == SettingStatus.UnSupport) {
            SdkServiceUtils.playTts(TTSUtils.getTts(R.string.tts_not_support));
        }
        if (settingStatus == SettingStatus.Exit) {
            SdkServiceUtils.playTts(TTSUtils.getTts(R.string.tts_exit));
        }
        if (settingStatus == SettingStatus.PlayTts) {
            SdkServiceUtils.playTts((String) payload);
        }
        if (settingStatus == SettingStatus.PlayInterruptTts) {
            SdkServiceUtils.playTts((String) payload);
        }
        if (settingStatus == SettingStatus.SLEEP || settingStatus == SettingStatus.GoToHome) {
            SdkServiceUtils.playTts(TTSUtils.getTts(R.string.tts_ok));
        }
    }

}
