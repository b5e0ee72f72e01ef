/*
 * Voice-SDK callback that answers chat results. dealNlu speaks the reply text or plays its audio
 * URL, resolving translation links through FanyiUtils first, and can open BaiKeActivity for
 * encyclopedia-style replies. Each played reply gets a fresh UUID playTag, and onPlayerState
 * reacts only to that tag, reopening speech recognition when playback completes. The shared
 * isAlive flag marks a reply in progress. engineStateChange and wake-up interrupts drive the
 * on-screen expression and, when settings allow, turn the device toward the speaker's angle.
 */
package com.galveno.huazai.handler;

import android.content.Intent;
import android.media.AudioManager;
import android.text.TextUtils;

import com.galveno.huazai.R;
import com.galveno.huazai.ui.BaiKeActivity;
import com.galveno.huazai.utils.BluetoothModeUtils;
import com.galveno.huazai.utils.HallUtils;
import com.galveno.huazai.utils.HardWareUtils;
import com.galveno.huazai.utils.WindowAnimationUtils;
import com.galveno.huazai.voice.SdkServiceUtils;
import com.altemex.http.ResponseCallBack;
import com.altemex.sdk.asr.AsrOption;
import com.altemex.sdk.asr.EngineState;
import com.altemex.sdk.service.ISdkCallBack;
import com.altemex.sdk.service.utils.AudioUtils;
import com.altemex.sdk.service.utils.ContextUtils;
import com.altemex.sdk.service.utils.HandlerUtils;
import com.altemex.sdk.service.utils.LogMgr;
import com.altemex.sdk.service.utils.NetUtils;
import com.altemex.sdk.service.utils.SharedPreferencesHelper;
import com.altemex.sdk.service.utils.TTSUtils;
import com.altemex.sdk.service.utils.convert.MixtureTypeMapper;
import com.altemex.sdk.service.utils.media.IUniMediaPlayerStateListener;
import com.altemex.sdk.service.utils.media.UniMediaPlayer;
import com.altemex.sdk.service.utils.media.UniMediaPlayerState;
import com.altemex.sdk.service.utils.nlu.Mixture;

import java.util.Arrays;
import java.util.UUID;

public class ChatHandler implements IUniMediaPlayerStateListener, ResponseCallBack<FanyiBean> {

    private static final String TAG = "ChatHandler";
    /**
     * Reply audio whose URL contains this host goes to FanyiUtils.getFanyiUrl first, and the
     * answer arrives in onResponse.
     */
    private static final String FAN_YI_BAIDU = "fanyi.baidu.com";
    /**
     * The command wake-up phrase that dealInterrupt answers like a voice wake-up.
     */
    public static final String WAKE_UP_WORD = "你好华仔";

    private static ChatHandler chatHandler = new ChatHandler();
    /*
        百科常识的关键词
    */
    public static final String BAIKE_TYPE = "BAIKE_TYPE";
    /**
     * Extra keys for BaiKeActivity. The type is 1 when the reply has audio and 0 when it is text
     * only; the question is the recognised speech and the result is the reply's General part.
     */
    public static final String BAIKE_QUESTION = "BAIKE_QUESTION";
    public static final String BAIKE_RESULT = "BAIKE_RESULT";

    /**
     * Tag of the reply currently playing. It is a new UUID for each audio reply and becomes null
     * once that reply completes or fails, so player events carrying any other tag are ignored.
     */
    private String playTag = "";
    /**
     * Set when a reply starts speaking or playing. Cleared by playback completion, event 2201, an
     * interrupt or a dealNlu exception. The SDK reads it through isAlive().
     */
    private boolean isAlive = false;
    private boolean isShowExpression;//唤醒时表情是否正在显示

    private ChatHandler() {
    }

    public boolean isShowExpression() {

        return isShowExpression;

    }

    public static ChatHandler getInstance() {
        return chatHandler;
    }

    /*
        聊天引擎播放结束的状态监听回调
     */
    @Override
    public void onPlayerState(UniMediaPlayerState playerState, String tag) {
        LogMgr.d(TAG, "onPlayerState:" + playerState + ",tag:" + tag + ",isAlive:" + isAlive + ",playTag:" + playTag);
        // Only the current reply's events count. Resetting playTag to null on complete or error
        // turns later events with the same tag into no-ops.
        if (playTag != null && playTag.equals(tag)) {
            if (playerState == UniMediaPlayerState.MPS_COMPLETE || playerState == UniMediaPlayerState.MPS_ERROR) {
                playTag = null;
                if (isAlive) {
                    // Completion ends the turn and reopens recognition with enterAsr(true). An
                    // error instead keeps isAlive true and speaks the error prompt.
                    if (playerState == UniMediaPlayerState.MPS_COMPLETE) {
                        isAlive = false;
                        try {
                            // 播放结束进入声控引擎
                            LogMgr.d(TAG, "onPlayerState:enterAsr");
                            SdkServiceUtils.enterAsr(true);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            SdkServiceUtils.playTts(TTSUtils.getTts(R.string.tts_chat_error));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onResponse(FanyiBean entity) {

        // An error code of zero means getResult holds a playable URL. It is played under the
        // current playTag field, which a newer dealNlu may already have replaced.
        if (entity != null && entity.getErrorCode() == 0) {
            //翻译返回的地址
            UniMediaPlayer.getInstance().play(entity.getResult(), playTag,
                    AudioManager.STREAM_MUSIC, true, this);
        } else {
            try {
                SdkServiceUtils.playTts(TTSUtils.getTts(R.string.tts_chat_error));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(String error) {
        // A failed translation lookup speaks the generic chat error prompt and leaves isAlive as
        // it was.
        try {
            SdkServiceUtils.playTts(TTSUtils.getTts(R.string.tts_chat_error));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ISdkCallBack.Stub iSdkCallBack = new ISdkCallBack.Stub() {
        /*
         * Service调用dealNlu前会通过此方法来判断是否有能力处理此消息
         * 输入nlu和domain,判断是否可以接收给定的nlu/domain，接收返回0，否则返回1(消息丢到下一个处理)
         */
        @Override
        public int acceptNlu(String namespace, String domain, String nlu) {

            LogMgr.d(TAG, "acceptNlu:" + namespace);
            // Only the cn.gardario.chat namespace is taken; every other result is passed on with
            // 1.
            if ("cn.gardario.chat".equals(namespace)) {

                return 0;
            }

            return 1;

        }

        @Override
        public void doResume() {
            LogMgr.d(TAG, "doResume");
        }

        /*
         *
         * 是否结束退出
         *
         */
        @Override
        public boolean isAlive() {

            return isAlive;
        }

        /**
         * 具体的Nlu处理
         */
        @Override
        public void dealNlu(String namespace, String domain, String nlu) {

            LogMgr.d(TAG, "dealNlu:" + namespace + ",result:" + nlu);
            try {
                // A null mixture, or one with neither audio nor text, does nothing and leaves
                // isAlive unchanged.
                Mixture mixture = MixtureTypeMapper.getMixture(namespace, nlu);
                LogMgr.d(TAG, "dealNlu:gson end");
                if (mixture != null) {
                    String mood = mixture.getGeneral().getMood();
                    final String text = mixture.getGeneral().getText();
                    // Final, so the posted Runnable plays this reply's audio even if a newer
                    // dealNlu arrives before it runs.
                    final String audio = mixture.getGeneral().getAudio();
                    final String style = mixture.getGeneral().getStyle();
                    final String asr_recongize = mixture.getAsr_recongize();

                    // The mood is shown on the main thread whether or not audio or text follows.
                    if (!TextUtils.isEmpty(mood)) {
                        HandlerUtils.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                WindowAnimationUtils.showMood(mood);
                            }
                        });
                    }

                    // Audio comes first: when a reply has both audio and text, only the audio is
                    // used and the text is not spoken.
                    if (!TextUtils.isEmpty(audio)) {

                        LogMgr.d(TAG, "audio:" + audio);
                        // A reply whose style is listed in R.array.BaiKeArrays also opens
                        // BaiKeActivity in a new task before playback is queued.
                        if (Arrays.asList(ContextUtils.getContext().getResources().getStringArray(R.array.BaiKeArrays)).contains(style)) {
                            Intent intent = new Intent(ContextUtils.getContext(), BaiKeActivity.class);
                            intent.putExtra(BAIKE_TYPE, 1);// 网络
                            intent.putExtra(BAIKE_QUESTION, asr_recongize);
                            intent.putExtra(BAIKE_RESULT, mixture.getGeneral());
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            ContextUtils.getContext().startActivity(intent);
                        }

                        isAlive = true;
                        // A fresh tag for each reply makes onPlayerState ignore events from any
                        // earlier player. Unlike the final audio, the Runnable below reads this
                        // field when it runs, not now.
                        playTag = UUID.randomUUID().toString();

                        HandlerUtils.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // Translation links are resolved asynchronously and played from
                                // onResponse; other URLs play directly, with this handler as the
                                // state listener.
                                if (audio.contains(FAN_YI_BAIDU)) {
                                    FanyiUtils.getFanyiUrl(audio, ChatHandler.this);
                                } else {
                                    UniMediaPlayer.getInstance().play(audio, playTag,
                                            AudioManager.STREAM_MUSIC, true, ChatHandler.this);
                                }
                            }
                        });
                    } else if (!TextUtils.isEmpty(text)) {

                        isAlive = true;
                        if (Arrays.asList(ContextUtils.getContext().getResources().getStringArray(R.array.BaiKeArrays)).contains(style)) {
                            Intent intent = new Intent(ContextUtils.getContext(), BaiKeActivity.class);
                            intent.putExtra(BAIKE_TYPE, 0);// 本地数据库
                            intent.putExtra(BAIKE_QUESTION, asr_recongize);
                            intent.putExtra(BAIKE_RESULT, mixture.getGeneral());
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            ContextUtils.getContext().startActivity(intent);
                        }
                        // Text replies go straight to TTS after one robot name in the text is
                        // replaced with another; no new playTag is made for them.
                        SdkServiceUtils.playTts(text.replace("聪聪机器人", "华仔机器人"));
                    }
                }
            } catch (Exception e) {
                // Any exception while parsing or dispatching clears isAlive, which ends the turn.
                e.printStackTrace();
                isAlive = false;
            }
        }

        /*
         * Engine发生变化
         */
        @Override
        public void engineStateChange(int code, String status) {

            LogMgr.d(TAG, "engineStateChange:" + code);
            // The idle animation runs only in the WakeUp state; every other engine state turns it
            // off.
            if (code == EngineState.WakeUp.ordinal()) {
                WindowAnimationUtils.setIsAnimationIdle(true);
            } else {
                WindowAnimationUtils.setIsAnimationIdle(false);
            }

            /*
              进入识别时显示聆听表情
             */
             if (code == EngineState.Asr.ordinal()) {
                 WindowAnimationUtils.delayScreenOff();
                 AudioUtils.requestAudioFocus();
                 // Boolean.parseBoolean returns true only for the text "true" in any letter case;
                 // null or any other status hides the emotion.
                 final boolean showEmotion = Boolean.parseBoolean(status);
                 // Each time recognition starts, Bluetooth is disconnected on the main thread
                 // after the listen popup is shown.
                 HandlerUtils.getMainHandler().post(new Runnable() {
                     @Override
                     public void run() {
                         WindowAnimationUtils.showPopupWindow("listen/listen_blink_%d.png", showEmotion, false,true);
                         BluetoothModeUtils.getInstance().disconnectBluetooth();
                     }
                 });
             }

            /*
             待命时候的表情
              */
             if (code == EngineState.WakeUp.ordinal()) {
                 HandlerUtils.getMainHandler().post(new Runnable() {
                     @Override
                     public void run() {
                         WindowAnimationUtils.showPopupWindow(null, false, true, true);
                     }
                 });
             }
        }

        /*
         * 分发消息
         */
        @Override
        public int dealEvent(int what, final String extraData) {
            LogMgr.d(TAG, "dealEvent:" + what + ",result:" + extraData);
            /*
             * 聊天过程中用户说话，打断播放
             */
            if (isAlive && what == 2201) {
                isAlive = false;
                // 百科相关的功能打断之后延时两秒钟，再说话
                if (BaiKeActivity.isResume()) {
                    try {
                        Thread.sleep(2000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return 5;
            }

            /*
               语音识别的中间结果返回
             */
            if (what == 3202) {
                // Partial results are forwarded on the main thread whatever isAlive is, and the
                // event returns 8; unhandled events return -1.
                HandlerUtils.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        WindowAnimationUtils.updateAsrResult(extraData);
                    }
                });

                return 8;
            }
            return -1;
        }

        @Override
        public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat,
                               double aDouble, String aString) {
        }

        @Override
        public void broadState(int state) {
        }

        @Override
        public boolean needInterruptWithCmdWakeUp() {
            return false;
        }

        @Override
        public boolean preDealCmdWakeUpResult(String words, float confidence) {
            return false;
        }

        @Override
        public void dealCmdWakeUpResult(String words, float confidence) {

        }

        /*
         * 处理打断，唤醒时显示表情并按需转向
         */
        @Override
        public void dealInterrupt(String interruptTTS, final String interruptType, final String extraData) {
            LogMgr.d(TAG, "dealInterrupt:" + interruptType);
            if (isAlive) {
                try {
                    FanyiUtils.cancelAll();
                    // Clearing every pending message on the main handler drops queued play and
                    // mood Runnables from dealNlu, along with anything else pending on it. The
                    // stop is posted afterwards so it is not cleared with them.
                    HandlerUtils.getMainHandler().removeCallbacksAndMessages(null);
                    SdkServiceUtils.cancelTts();
                    HandlerUtils.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            UniMediaPlayer.getInstance().stop();
                        }
                    });
                    // The flag is cleared last, so if an earlier step throws, isAlive stays true.
                    isAlive = false;

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // 唤醒打断：显示表情
            if ("INTERRUPT_WAKE_UP".equals(interruptType) || (
                    "INTERRUPT_WAKE_CMD".equals(interruptType) && WAKE_UP_WORD.equals(extraData))) {

                // This block runs even when no reply is active. A plain wake-up carries the sound
                // angle in extraData, which must be an integer string because parseInt throws
                // otherwise. The command wake word uses angle 0.
                final int angle;
                // Records whether an expression was already showing before the wake-up popup below
                // replaces it; isShowExpression() returns this snapshot.
                isShowExpression = WindowAnimationUtils.isShow();

                if ("INTERRUPT_WAKE_UP".equals(interruptType)) {
                    angle = Integer.parseInt(extraData);
                    LogMgr.d(TAG, "INTERRUPT_WAKE_UP:angle:" + angle);
                } else {
                    angle = 0;
                }

                // 声源定位是否打开
                boolean doa = SharedPreferencesHelper.getInstance().getBooleanValue("doa_on", true);
                // 是否展示普通的表情
                boolean isNormal = SharedPreferencesHelper.getInstance().getBooleanValue("normal_gesture", false);
                // 是否关上小机，通过霍尔判断
                boolean isHall = HallUtils.getInstance().isInHall();
                // Turning needs all four conditions: doa_on (default true), normal_gesture
                // (default false), isInHall false and a plain wake-up. With default settings
                // normal_gesture is false, so turn stays false until that setting is enabled. A
                // command wake-up never turns.
                final boolean turn = doa && isNormal && !isHall && "INTERRUPT_WAKE_UP".equals(interruptType);
                LogMgr.d(TAG, "turn to angle:" + angle + ",doa:" + doa + ",isNormal:" + isNormal + ",isHall:" + isHall);
                try {
                    // 是否可以转身，依赖于声源定位开关、唤醒方式、正常表情模式以及霍尔状态
                    SdkServiceUtils.setAsrOption2(AsrOption.ASR_OPTION_DEVICE_CAN_ROTATE.ordinal(), turn);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //声源定位出来方向后，去转动底座与麦克风对齐。
                HandlerUtils.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // The base turns toward the detected angle before the popup is shown. With
                        // no network the sad image is used and noNetwork is passed as true.
                        if (turn) {
                            HardWareUtils.turnToMicAngle(angle, 100);
                        }
                        String imageFormat;
                        boolean noNetwork;
                        if (!NetUtils.isNetworkAvailable()) {
                            imageFormat = "sad/sad_%d.png";
                            noNetwork = true;
                        } else {
                            imageFormat = "listen/listen_blink_%d.png";
                            noNetwork = false;
                        }
                        WindowAnimationUtils.showPopupWindow(imageFormat, true, noNetwork,true);
                    }
                });
            }

        }
    };

    /**
     * Returns the single stub, so every registration shares this handler's isAlive and playTag
     * state.
     */
    public ISdkCallBack.Stub getSdkCallBack() {
        return iSdkCallBack;
    }
}
