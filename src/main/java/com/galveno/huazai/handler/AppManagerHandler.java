/*
 * Voice-SDK callback that launches apps on a spoken request. The service asks acceptNlu whether
 * this handler takes a result, then passes it to dealNlu. dealNlu parses the app name on the main
 * thread, tries OpenApp.onSwitch and speaks success or failure. The isAlive flag and the parsed
 * intent are shared with dealInterrupt and dealEvent, which cancel speech or pause music only
 * while a launch request is in progress.
 */
package com.galveno.huazai.handler;


import com.google.gson.reflect.TypeToken;
import com.galveno.huazai.R;
import com.galveno.huazai.bean.ExtAPPIntent;
import com.galveno.huazai.utils.WindowAnimationUtils;
import com.galveno.huazai.voice.OpenApp;
import com.galveno.huazai.voice.SdkServiceUtils;
import com.altemex.sdk.service.ISdkCallBack;
import com.altemex.sdk.service.utils.ContextUtils;
import com.altemex.sdk.service.utils.HandlerUtils;
import com.altemex.sdk.service.utils.JsonTool;
import com.altemex.sdk.service.utils.LogMgr;
import com.altemex.sdk.service.utils.TTSUtils;
import com.altemex.sdk.service.utils.music.MusicExoPlayer;
import com.altemex.sdk.service.utils.nlu.Mixture;
import com.altemex.sdk.service.utils.nlu.Result;

import java.lang.reflect.Type;

public class AppManagerHandler {

    private static final String TAG = "AppManagerHandler";
    private static AppManagerHandler appManagerHandler = new AppManagerHandler();
    /**
     * Set when dealNlu takes a cn.gardario.appmgr request; cleared by an interrupt, by event 2201
     * or by an exception. isAlive() reports it to the service.
     */
    private boolean isAlive = false;
    /**
     * Intent from the latest APP_LAUNCH result. It is reset to null at the start of each appmgr
     * request and filled in later by the posted Runnable.
     */
    private ExtAPPIntent intent;

    private AppManagerHandler() {
    }

    public static AppManagerHandler getInstance() {
        return appManagerHandler;
    }

    private ISdkCallBack.Stub iSdkCallBack = new ISdkCallBack.Stub() {

        /*
         * Service调用dealNlu前会通过此方法来判断是否有能力处理此消息
         * 输入nlu和domain,判断是否可以接收给定的nlu/domain，接收返回0，否则返回1(消息丢到下一个处理)
         */
        @Override
        public int acceptNlu(String namespace, String domain, String nlu) {

            // Two routes are accepted: the app-manager namespace, and any other result whose raw
            // text contains 菲律宾华语, which dealNlu then opens by that fixed name.
            if ("cn.gardario.appmgr".equals(namespace)) {
                return 0;

            } else if (nlu.contains("菲律宾华语")) {
                return 0;
            }

            return 1;
        }

        @Override
        public void doResume() {
            LogMgr.d(TAG, "doResume");
        }

        /**
         * 打断当前处理，参数可区分打断的类型
         */
        @Override
        public void dealInterrupt(String tts, String interruptType, String extraData) {

            LogMgr.d(TAG, "dealInterrupt:" + interruptType);

            if (isAlive) {
                try {
                    // The flag is cleared before cancelTts, so it is false even if cancelling
                    // throws.
                    isAlive = false;
                    // 打断已在播放的TTS
                    SdkServiceUtils.cancelTts();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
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

        /*
         * 具体的Nlu处理
         */
        @Override
        public void dealNlu(String namespace, String domain, final String nlu) {
            if ("cn.gardario.appmgr".equals(namespace)) {
                LogMgr.d(TAG, nlu);
                try {
                    isAlive = true;
                    // Reset before the asynchronous parse, so a 2201 event that arrives before the
                    // Runnable runs sees null, and dealEvent returns 0 without pausing music.
                    intent = null;
                    if ("APP_LAUNCH".equals(domain)) {

                        // Parsing and launching run later on the main thread, so exceptions there
                        // are not caught by this try block and do not reset isAlive.
                        HandlerUtils.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // The failure prompt is the default. It becomes the success prompt
                                // only when onSwitch returns true, and it stays the failure prompt
                                // when no intent is parsed.
                                String ttsPlay = TTSUtils.getTts(R.string.tts_no_app);

                                // The TypeToken keeps the generic Mixture<ExtAPPIntent,
                                // Result.NullResult> type so JsonTool can fill the nested intent.
                                Type type = new TypeToken<Mixture<ExtAPPIntent, Result.NullResult>>() {
                                }.getType();
                                Mixture<ExtAPPIntent, Result.NullResult> mixture =
                                        (Mixture<ExtAPPIntent, Result.NullResult>) JsonTool.fromJson(nlu, type);

                                intent = mixture.getSemantic().getIntent();
                                if (intent != null) {
                                    String appName = intent.getName();
                                    LogMgr.d(TAG, "appName = " + appName);
                                    if (OpenApp.onSwitch(appName, ContextUtils.getContext())) {
                                        ttsPlay = TTSUtils.getTts(R.string.tts_ok);
                                    }
                                }
                                SdkServiceUtils.playTts(ttsPlay);
                                WindowAnimationUtils.cancelPopupWindow();
                            }
                        });
                    } else {
                        // Other appmgr domains only get the unsupported prompt, and isAlive stays
                        // true until an interrupt or an event clears it.
                        SdkServiceUtils.playTts(TTSUtils.getTts(R.string.tts_music_unsupport));
                    }
                } catch (Exception e) {
                    isAlive = false;
                    e.printStackTrace();
                }
            } else if (nlu.contains("菲律宾华语")) {

                // This route never sets isAlive, so dealInterrupt and dealEvent leave its prompt
                // alone.
                HandlerUtils.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        String ttsPlay = TTSUtils.getTts(R.string.tts_no_app);
                        if (OpenApp.onSwitch("菲律宾华语", ContextUtils.getContext())) {
                            ttsPlay = TTSUtils.getTts(R.string.tts_ok);
                        }
                        SdkServiceUtils.playTts(ttsPlay);
                        WindowAnimationUtils.cancelPopupWindow();
                    }
                });
            }
        }

        /*
         * 分发消息
         */
        @Override
        public int dealEvent(int what, String extraData) {
            // Event 2201 is handled once per request: the flag is cleared first, so a second 2201
            // falls through to -1.
            if (isAlive && what == 2201) {

                isAlive = false;
                // Music is paused only when an APP_LAUNCH intent was parsed, and that case returns
                // 1; a request without an intent returns 0.
                if (intent != null) {
                    LogMgr.d(TAG, "setMusicPause true");
                    MusicExoPlayer.getInstance().setMusicPause(true);
                    return 1;
                }
                return 0;
            }
            return -1;
        }

        @Override
        public void dealCmdWakeUpResult(String words, float confidence) {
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
        public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat,
                               double aDouble, String aString) {

        }

        @Override
        public void engineStateChange(int state, String status) {
        }

        @Override
        public void broadState(int state) {

        }
    };

    /**
     * Returns the single stub, so every registration shares this handler's isAlive and intent
     * state.
     */
    public ISdkCallBack.Stub getSdkCallBack() {
        return iSdkCallBack;
    }
}
