/*
 * Forwards ASR option reads and writes to static parameter holders: SdkLogMgr, SdkConfig,
 * AsrParams, AsrOnlineParams, AsrOnlineEngineParams, AsrOnlineNluParams and AsrOfflineParams.
 * setOption casts the untyped value to the type its option's setter expects and hands it over, and
 * getOption reads from the same holder, boxing primitives into an Object. The class keeps no state
 * of its own; every value lives in those holders, so a write is seen by every later read in the
 * process. Calls can come in any order, and each one catches its own exceptions instead of passing
 * them to the caller.
 */
package com.altemex.sdk.asr;

import android.text.TextUtils;

import com.altemex.device.DesUtils;
import com.altemex.sdk.asr.param.AsrOfflineParams;
import com.altemex.sdk.asr.param.AsrOnlineEngineParams;
import com.altemex.sdk.asr.param.AsrOnlineNluParams;
import com.altemex.sdk.asr.param.AsrOnlineParams;
import com.altemex.sdk.asr.param.AsrParams;
import com.altemex.sdk.asr.param.AltemexAsrInitMode;
import com.altemex.sdk.asr.param.AltemexAsrMode;
import com.altemex.sdk.config.SdkConfig;
import com.altemex.sdk.utils.SdkLogMgr;

import java.util.List;

/**
 * 此类为AsrOption设置的对应方法，用于处理获取和设置AsrOption的对应值
 */
public class AsrOptionDo {

    /**
     * Private so the class cannot be instantiated; every member is static and is reached as
     * AsrOptionDo.setOption or AsrOptionDo.getOption.
     */
    private AsrOptionDo() {
    }

    /**
     * Picks the setter through one switch case per option, casting value to the exact boxed type
     * that case needs. A mismatch throws ClassCastException inside the try, so the setter is never
     * called and the stored value stays as it was. A null value passes any of these casts, because
     * casting null never throws in Java.
     */
    public static void setOption(AsrOption asrOption, Object value) {
        try {
            // Switching on a null asrOption throws NullPointerException; it is caught below, so a
            // null option only prints a stack trace and changes nothing.
            switch (asrOption) {
                case ASR_OPTION_PRINT_LOG:
                    // The three logging cases each flip a separate flag in SdkLogMgr, and
                    // getOption reads each flag back through the matching case.
                    SdkLogMgr.setDebug((Boolean) value);
                    break;
                case ASR_OPTION_PRINT_DEBUG_LOG:
                    SdkLogMgr.setDebugPro((Boolean) value);
                    break;
                case ASR_OPTION_ARPT_KWS_LOG:
                    SdkLogMgr.setDebugKws((Boolean) value);
                    break;
                case ASR_OPTION_TR_ADDRESS:
                    String[] trAddress = ((String) value).split(":");
                    // Any other part count skips the update without an error. "hostonly" gives one
                    // part, "host:" also gives one because split drops trailing empty strings, and
                    // "a:b:c" gives three.
                    if (trAddress.length == 2) {
                        // The port is parsed first: one that is not a decimal int throws before
                        // anything changes, and the exception is caught below.
                        int port = Integer.parseInt(trAddress[1]);
                        // The host part is stored without further checks; for ":80" the split
                        // gives ["", "80"], so the host becomes an empty string and the port 80.
                        AsrOnlineParams.setTrAddress(trAddress[0]);
                        AsrOnlineParams.setTrPort(port);
                    }
                    break;
                case ASR_OPTION_SERVER_VAD_ENABLE:
                    // Boolean options need a Boolean; passing the string "true" throws
                    // ClassCastException here, and the flag keeps its old value.
                    AsrOnlineEngineParams.setServerVad((Boolean) value);
                    break;
                case ASR_OPTION_VAD_BACK_TIME:
                    // Float options need a boxed Float. 1.5f works, but a plain 1.5 literal
                    // autoboxes to Double and fails the cast, leaving the old value in place.
                    AsrParams.setVadBackTime((Float) value);
                    break;
                case ASR_OPTION_DEVICE_UDID:
                    // The device UDID goes to SdkConfig rather than an ASR parameter class, and
                    // getOption reads it back from the same place.
                    SdkConfig.setDeviceUdid((String) value);
                    break;
                case ASR_OPTION_VAD_FRONT_TIME:
                    AsrParams.setVadFrontTime((Float) value);
                    break;
                case ASR_OPTION_OPEN_AUDIOURL:
                    AsrOnlineNluParams.setAudioUrl((Boolean) value);
                    break;
                case ASR_OPTION_OPEN_FULL_DUPLEX:
                    AsrOnlineNluParams.setFullDuplex((Boolean) value);
                    break;
                case ASR_OPTION_NLU_SCENARIO:
                    AsrOnlineNluParams.setScenario((String) value);
                    break;
                case ASR_OPTION_ASR_DOMAIN:
                    AsrOnlineEngineParams.setModelType((String) value);
                    break;
                case ASR_OPTION_WAKE_UP_MODEL_ID:
                    // Integer options need a boxed Integer exactly; a Long such as 3L or a Short
                    // fails the cast even though the number would fit.
                    AsrOfflineParams.setWakeUpModel((Integer) value);
                    break;
                case ASR_OPTION_ASR_MODEL_ID:
                    AsrOfflineParams.setAsrModel((Integer) value);
                    break;
                case ASR_OPTION_WAKE_UP_SCORE:
                    // The low, normal and high wake-up scores are three independent setters; this
                    // method does not check how they relate, so a low score above the high one is
                    // passed on unchanged.
                    AsrOfflineParams.setWakeUpScore((Float) value);
                    break;
                case ASR_OPTION_WAKE_UP_SCORE_LOW:
                    AsrOfflineParams.setWakeUpScoreLow((Float) value);
                    break;
                case ASR_OPTION_WAKE_UP_SCORE_HIGH:
                    AsrOfflineParams.setWakeUpScoreHigh((Float) value);
                    break;
                case ASR_OPTION_WAKE_UP_INTERVAL:
                    AsrOfflineParams.setWakeUpInterval((Integer) value);
                    break;
                case ASR_OPTION_WAKE_UP_SLEEP_INTERVAL:
                    AsrOfflineParams.setWakeUpSleepTime((Integer) value);
                    break;
                case ASR_OPTION_RECORD_BUFFER_LENGTH:
                    // The record, wake-up and ASR buffer lengths are forwarded as given; zero or
                    // negative sizes are not rejected here, and only the setter can refuse them.
                    AsrParams.setRecordBufferSize((Integer) value);
                    break;
                case ASR_OPTION_WAKEUP_BUFFER_LENGTH:
                    AsrParams.setWakeUpBufferSize((Integer) value);
                    break;
                case ASR_OPTION_ASR_BUFFER_LENGTH:
                    AsrParams.setAsrBufferSize((Integer) value);
                    break;
                case ASR_OPTION_NLU_VER:
                    AsrOnlineNluParams.setVer((String) value);
                    break;
                case ASR_OPTION_TEMP_RESULT_ENABLE:
                    AsrOnlineEngineParams.setVariable((Boolean) value);
                    break;
                case ASR_OPTION_OPUS_COMPRESS_RATIO:
                    AsrOnlineEngineParams.setOpusCompressRatio((Integer) value);
                    break;
                case ASR_OPTION_FILTER_NAME:
                    AsrOnlineNluParams.setFilterName((String) value);
                    break;
                case ASR_OPTION_FILTER_URL:
                    AsrOnlineNluParams.setFilterUrl((String) value);
                    break;
                case ASR_OPTION_ADDITIONAL_SERVICE:
                    AsrOnlineNluParams.setAdditionalService((String) value);
                    break;
                case ASR_OPTION_GPS:
                    AsrOnlineNluParams.setGps((String) value);
                    break;
                case ASR_OPTION_CITY:
                    AsrOnlineNluParams.setCity((String) value);
                    break;
                case ASR_OPTION_SAVE_RECORD:
                    AsrParams.setSaveRecord((Boolean) value);
                    break;
                case ASR_OPTION_CMD_WAKE_UP_SCORE:
                    AsrOfflineParams.setCmdWakeUpScore((Float) value);
                    break;
                case ASR_OPTION_MAIN_WAKE_UP_WORDS:
                    // Because of generic erasure this cast checks only that value is a List; the
                    // element types are not checked at this point.
                    AsrOfflineParams.setMainWakeUpWords((List<String>) value);
                    break;
                case ASR_OPTION_NLU_ENABLE:
                    AsrOnlineNluParams.setNluEnable((Boolean) value);
                    break;
                case ASR_OPTION_LANGUAGE:
                    AsrOnlineEngineParams.setLang((String) value);
                    break;
                case ASR_OPTION_INIT_MODE:
                    // The two mode options take enum constants; a constant of any other enum type
                    // fails the cast and the mode stays unchanged.
                    AsrParams.setInitMode((AltemexAsrInitMode) value);
                    break;
                case ASR_OPTION_ASR_MODE:
                    AsrParams.setAsrMode((AltemexAsrMode) value);
                    break;
                case ASR_OPTION_RESULT_WITH_TYPE:
                    AsrParams.setAsrResultWithType((Boolean) value);
                    break;
                case ASR_OPTION_LOCAL_VAD_ENABLE:
                    AsrParams.setVadEnable((Boolean) value);
                    break;
                case ASR_OPTION_DEVICE_ACTIVE:
                    AsrParams.setNeedDeviceActive((Boolean) value);
                    break;
                case ASR_OPTION_DEVICE_TOKEN:
                    // The token is stored as passed in, but getOption does not return it in that
                    // form; it returns the result of DesUtils.encode for a non-empty token.
                    AsrOnlineParams.setDeviceToken((String) value);
                    break;
                case ASR_OPTION_VAD_IGNORE_TIME:
                    AsrParams.setVadIgnoreTime((Integer) value);
                    break;
                case ASR_OPTION_VAD_VOICE_RESTRAIN:
                    AsrParams.setVoiceRestrain((Integer) value);
                    break;
                case ASR_OPTION_VAD_VOICE_RESTRAIN_VALUE:
                    AsrParams.setVoiceRestrainValue((Float) value);
                    break;
                case ASR_OPTION_CALLBACK_VOLUME:
                    AsrParams.setCallBackVolume((Boolean) value);
                    break;
                case ASR_OPTION_MAX_VOLUME:
                    AsrParams.setMaxVolume((Integer) value);
                    break;
                case ASR_OPTION_AEC_MIC_CHANNEL:
                    AsrParams.setAecMicChannel((Integer) value);
                    break;
                case ASR_OPTION_USE_OFFLINE_COMPILE:
                    AsrOfflineParams.setUseOfflineCompile((Boolean) value);
                    break;
                case ASR_OPTION_USE_PUNCTUATED:
                    AsrOnlineEngineParams.setPunctuated((Boolean) value);
                    break;
                case ASR_OPTION_USE_PUNCTUATED_TYPE:
                    AsrOnlineEngineParams.setPunctuatedType((String) value);
                    break;
                case ASR_OPTION_BEST_RESULT_RETURN:
                    AsrOnlineEngineParams.setBestResultReturn((Boolean) value);
                    break;
                case ASR_OPTION_FALSE_ALARM:
                    AsrOnlineEngineParams.setFalseAlarm((Integer) value);
                    break;
                case ASR_OPTION_CONFIDENCE_MEASURE:
                    AsrOnlineEngineParams.setConfidenceMeasure((Boolean) value);
                    break;
                case ASR_OPTION_CONFIDENCE_THRESHOLD:
                    AsrOnlineEngineParams.setConfidenceThreshold((Float) value);
                    break;
                case ASR_OPTION_RETURN_ORIGIN_RESULT:
                    AsrParams.setReturnOriginResult((Boolean) value);
                    break;
                case ASR_OPTION_SELF_NLU_PARAMS:
                    // The self-supplied NLU and engine parameter strings are forwarded without any
                    // format check in this method.
                    AsrOnlineNluParams.setNluSelfParams((String) value);
                    break;
                case ASR_OPTION_SELF_ENGINE_PARAMS:
                    AsrOnlineEngineParams.setSelfEngineParams((String) value);
                    break;
                case ASR_OPTION_RET_TIME_POINT:
                    AsrOnlineEngineParams.setRetTimePoint((Boolean) value);
                    break;
                case ASR_OPTION_DEVICE_CAN_ROTATE:
                    // Like every other case, this one replaces only its own field; the other
                    // options are not touched.
                    AsrParams.setDeviceCanRotate((Boolean) value);
                    break;
                case ASR_OPTION_VOICE_FIELD:
                    AsrOnlineEngineParams.setVoiceField((String) value);
                    break;
                case ASR_OPTION_DOMAINS_PENALTY:
                    AsrOnlineEngineParams.setDomainsPenalty((Integer) value);
                    break;
                case ASR_OPTION_ONE_SHOT_VERSION:
                    AsrOnlineEngineParams.setOneShotVersion((Integer) value);
                    break;
                case ASR_OPTION_USE_VPR_IDENTIFY:
                    AsrParams.setNeedUseVprIdentify((Boolean) value);
                    break;
                case ASR_OPTION_UPLOAD_WAKE_WORD:
                    AsrParams.setUploadWakeUpWord((Boolean) value);
                    break;
                case ASR_OPTION_ONLINE_CHECK_WAKE_WORD:
                    AsrOfflineParams.setOnlineCheckWakeUpWord((Boolean) value);
                    break;
                case ASR_OPTION_ONLINE_WAKE_WORD_SCORE:
                    AsrOfflineParams.setWakeUpScoreOnline((Float) value);
                    break;
                case ASR_OPTION_BUNCH_FRAME:
                    AsrOfflineParams.setAsrBunchFrame((Integer) value);
                    break;
                case ASR_OPTION_OFFLINE_LANGUAGE:
                    AsrOfflineParams.setAsrOfflineLanguage((Integer) value);
                    break;
                case ASR_OPTION_OFFLINE_FRONT_AND_BACK_VOICE:
                    AsrOfflineParams.setOfflineFrontAndBackVoice((Boolean) value);
                    break;
                case ASR_OPTION_NLU_WAKE_UP_WORD:
                    // The last handled case. Any option appended to the enum needs its own case
                    // here and in getOption, or it falls through to default.
                    AsrOnlineNluParams.setWakeUpWord((String) value);
                    break;
                // Options without a case, including the read-only wake-up buffer options that only
                // getOption handles, end here and change nothing.
                default:
                    break;
            }
        } catch (Exception e) {
            // Catches the cast, number-format and null-switch failures above, plus anything a
            // setter throws. The trace goes to the standard error stream and the caller gets no
            // signal, so success can only be confirmed by reading the option back.
            e.printStackTrace();
        }
    }

    /**
     * Returns the current value for asrOption as an Object; the caller must cast it to the type
     * the matching setOption case takes. Boolean, Integer and Float values come back boxed, and
     * strings, lists and enums as the getters return them.
     */
    public static Object getOption(AsrOption asrOption) {
        // Stays null for options without a case, for a null asrOption and when a getter throws.
        // Since a string option can also hold null, a null result does not tell these cases apart.
        Object result = null;
        try {
            switch (asrOption) {
                case ASR_OPTION_PRINT_LOG:
                    result = SdkLogMgr.isDebug();
                    break;
                case ASR_OPTION_PRINT_DEBUG_LOG:
                    result = SdkLogMgr.isDebugPro();
                    break;
                case ASR_OPTION_ARPT_KWS_LOG:
                    result = SdkLogMgr.isDebugKws();
                    break;
                case ASR_OPTION_TR_ADDRESS:
                    result = AsrOnlineParams.getTrAddress() + ":" + AsrOnlineParams.getTrPort();
                    break;
                case ASR_OPTION_SERVER_VAD_ENABLE:
                    // Primitive results are autoboxed when assigned to result, so a boolean getter
                    // yields a Boolean object.
                    result = AsrOnlineEngineParams.getServerVad();
                    break;
                case ASR_OPTION_VAD_BACK_TIME:
                    result = AsrParams.getVadBackTime();
                    break;
                case ASR_OPTION_DEVICE_UDID:
                    result = SdkConfig.getDeviceUdid();
                    break;
                case ASR_OPTION_VAD_FRONT_TIME:
                    result = AsrParams.getVadFrontTime();
                    break;
                case ASR_OPTION_OPEN_AUDIOURL:
                    result = AsrOnlineNluParams.isAudioUrl();
                    break;
                case ASR_OPTION_OPEN_FULL_DUPLEX:
                    result = AsrOnlineNluParams.isFullDuplex();
                    break;
                case ASR_OPTION_NLU_SCENARIO:
                    result = AsrOnlineNluParams.getScenario();
                    break;
                case ASR_OPTION_ASR_DOMAIN:
                    result = AsrOnlineEngineParams.getModelType();
                    break;
                case ASR_OPTION_WAKE_UP_MODEL_ID:
                    result = AsrOfflineParams.getWakeUpModel();
                    break;
                case ASR_OPTION_ASR_MODEL_ID:
                    result = AsrOfflineParams.getAsrModel();
                    break;
                case ASR_OPTION_WAKE_UP_SCORE:
                    result = AsrOfflineParams.getWakeUpScore();
                    break;
                case ASR_OPTION_WAKE_UP_SCORE_LOW:
                    result = AsrOfflineParams.getWakeUpScoreLow();
                    break;
                case ASR_OPTION_WAKE_UP_SCORE_HIGH:
                    result = AsrOfflineParams.getWakeUpScoreHigh();
                    break;
                case ASR_OPTION_WAKE_UP_INTERVAL:
                    result = AsrOfflineParams.getWakeUpInterval();
                    break;
                case ASR_OPTION_WAKE_UP_SLEEP_INTERVAL:
                    result = AsrOfflineParams.getWakeUpSleepTime();
                    break;
                case ASR_OPTION_RECORD_BUFFER_LENGTH:
                    result = AsrParams.getRecordBufferSize();
                    break;
                case ASR_OPTION_WAKEUP_BUFFER_LENGTH:
                    result = AsrParams.getWakeUpBufferSize();
                    break;
                case ASR_OPTION_ASR_BUFFER_LENGTH:
                    result = AsrParams.getAsrBufferSize();
                    break;
                case ASR_OPTION_NLU_VER:
                    result = AsrOnlineNluParams.getVer();
                    break;
                case ASR_OPTION_TEMP_RESULT_ENABLE:
                    result = AsrOnlineEngineParams.isVariable();
                    break;
                case ASR_OPTION_OPUS_COMPRESS_RATIO:
                    result = AsrOnlineEngineParams.getOpusCompressRatio();
                    break;
                case ASR_OPTION_FILTER_NAME:
                    result = AsrOnlineNluParams.getFilterName();
                    break;
                case ASR_OPTION_FILTER_URL:
                    result = AsrOnlineNluParams.getFilterUrl();
                    break;
                case ASR_OPTION_ADDITIONAL_SERVICE:
                    result = AsrOnlineNluParams.getAdditionalService();
                    break;
                case ASR_OPTION_GPS:
                    result = AsrOnlineNluParams.getGps();
                    break;
                case ASR_OPTION_CITY:
                    result = AsrOnlineNluParams.getCity();
                    break;
                case ASR_OPTION_SAVE_RECORD:
                    result = AsrParams.isSaveRecord();
                    break;
                case ASR_OPTION_CMD_WAKE_UP_SCORE:
                    result = AsrOfflineParams.getCmdWakeUpScore();
                    break;
                case ASR_OPTION_MAIN_WAKE_UP_WORDS:
                    // Returns whatever the getter returns; no copy is made in this method.
                    result = AsrOfflineParams.getMainWakeUpWords();
                    break;
                case ASR_OPTION_NLU_ENABLE:
                    result = AsrOnlineNluParams.isNluEnable();
                    break;
                case ASR_OPTION_LANGUAGE:
                    result = AsrOnlineEngineParams.getLang();
                    break;
                case ASR_OPTION_INIT_MODE:
                    result = AsrParams.getInitMode();
                    break;
                case ASR_OPTION_ASR_MODE:
                    result = AsrParams.getAsrMode();
                    break;
                case ASR_OPTION_RESULT_WITH_TYPE:
                    result = AsrParams.isAsrResultWithType();
                    break;
                case ASR_OPTION_LOCAL_VAD_ENABLE:
                    result = AsrParams.isVadEnable();
                    break;
                case ASR_OPTION_DEVICE_ACTIVE:
                    result = AsrParams.isNeedDeviceActive();
                    break;
                case ASR_OPTION_DEVICE_TOKEN:
                    // The token is read into a local first so the empty check and the encode use
                    // the same value.
                    String deviceToken = AsrOnlineParams.getDeviceToken();
                    // TextUtils.isEmpty is true for both null and a zero-length string, so only a
                    // token with at least one character goes through DesUtils.encode.
                    if (!TextUtils.isEmpty(deviceToken)) {
                        result = DesUtils.encode(deviceToken);
                    } else {
                        // A null or empty token is returned unchanged, so callers can tell "no
                        // token set" from an encoded one.
                        result = deviceToken;
                    }
                    break;
                case ASR_OPTION_VAD_IGNORE_TIME:
                    result = AsrParams.getVadIgnoreTime();
                    break;
                case ASR_OPTION_VAD_VOICE_RESTRAIN:
                    result = AsrParams.getVoiceRestrain();
                    break;
                case ASR_OPTION_VAD_VOICE_RESTRAIN_VALUE:
                    result = AsrParams.getVoiceRestrainValue();
                    break;
                case ASR_OPTION_CALLBACK_VOLUME:
                    result = AsrParams.isCallBackVolume();
                    break;
                case ASR_OPTION_MAX_VOLUME:
                    result = AsrParams.getMaxVolume();
                    break;
                case ASR_OPTION_AEC_MIC_CHANNEL:
                    result = AsrParams.getAecMicChannel();
                    break;
                case ASR_OPTION_USE_OFFLINE_COMPILE:
                    result = AsrOfflineParams.isUseOfflineCompile();
                    break;
                case ASR_OPTION_USE_PUNCTUATED:
                    result = AsrOnlineEngineParams.isPunctuated();
                    break;
                case ASR_OPTION_USE_PUNCTUATED_TYPE:
                    result = AsrOnlineEngineParams.getPunctuatedType();
                    break;
                case ASR_OPTION_BEST_RESULT_RETURN:
                    result = AsrOnlineEngineParams.isBestResultReturn();
                    break;
                case ASR_OPTION_FALSE_ALARM:
                    result = AsrOnlineEngineParams.getFalseAlarm();
                    break;
                case ASR_OPTION_CONFIDENCE_MEASURE:
                    result = AsrOnlineEngineParams.isConfidenceMeasure();
                    break;
                case ASR_OPTION_CONFIDENCE_THRESHOLD:
                    result = AsrOnlineEngineParams.getConfidenceThreshold();
                    break;
                case ASR_OPTION_RETURN_ORIGIN_RESULT:
                    result = AsrParams.isReturnOriginResult();
                    break;
                case ASR_OPTION_SELF_NLU_PARAMS:
                    result = AsrOnlineNluParams.getNluSelfParams();
                    break;
                case ASR_OPTION_SELF_ENGINE_PARAMS:
                    result = AsrOnlineEngineParams.getSelfEngineParams();
                    break;
                case ASR_OPTION_RET_TIME_POINT:
                    result = AsrOnlineEngineParams.isRetTimePoint();
                    break;
                case ASR_OPTION_DEVICE_CAN_ROTATE:
                    result = AsrParams.isDeviceCanRotate();
                    break;
                case ASR_OPTION_VOICE_FIELD:
                    result = AsrOnlineEngineParams.getVoiceField();
                    break;
                case ASR_OPTION_DOMAINS_PENALTY:
                    result = AsrOnlineEngineParams.getDomainsPenalty();
                    break;
                case ASR_OPTION_ONE_SHOT_VERSION:
                    result = AsrOnlineEngineParams.getOneShotVersion();
                    break;
                case ASR_OPTION_USE_VPR_IDENTIFY:
                    result = AsrParams.isNeedUseVprIdentify();
                    break;
                case ASR_OPTION_WAKE_UP_BUFFER:
                    // The two wake-up buffer options have read cases only; setOption has no case
                    // for them and falls through to its default.
                    result = AsrOfflineParams.getWakeUpBuffer();
                    break;
                case ASR_OPTION_WAKE_UP_BUFFER_LONG:
                    result = AsrOfflineParams.getWakeUpBufferLong();
                    break;
                case ASR_OPTION_UPLOAD_WAKE_WORD:
                    result = AsrParams.isUploadWakeUpWord();
                    break;
                case ASR_OPTION_ONLINE_CHECK_WAKE_WORD:
                    result = AsrOfflineParams.isOnlineCheckWakeUpWord();
                    break;
                case ASR_OPTION_ONLINE_WAKE_WORD_SCORE:
                    result = AsrOfflineParams.getWakeUpScoreOnline();
                    break;
                case ASR_OPTION_BUNCH_FRAME:
                    result = AsrOfflineParams.getAsrBunchFrame();
                    break;
                case ASR_OPTION_OFFLINE_LANGUAGE:
                    result = AsrOfflineParams.getAsrOfflineLanguage();
                    break;
                case ASR_OPTION_OFFLINE_FRONT_AND_BACK_VOICE:
                    result = AsrOfflineParams.isOfflineFrontAndBackVoice();
                    break;
                case ASR_OPTION_NLU_WAKE_UP_WORD:
                    result = AsrOnlineNluParams.getWakeUpWord();
                    break;
                // Options that getOption does not handle return null.
                default:
                    break;
            }
        } catch (Exception e) {
            // A getter failure is printed and swallowed; result keeps null unless an earlier
            // assignment in the same case finished before the throw.
            e.printStackTrace();
        }
        // The only return point, so every path, including caught failures, ends here with either
        // the read value or null.
        return result;
    }
}
