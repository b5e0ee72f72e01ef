/*
 * Maps each TtsOption to a read or write of shared static settings, mostly TtsParams, with the
 * logging flags in SdkLogMgr and the device id in SdkConfig. setOption casts the untyped value to
 * the type each option expects, and getOption returns the stored value boxed as Object. Together
 * the two act as one typed store behind AltemexTtsEngine's generic option methods.
 */
package com.altemex.sdk.tts;

import com.altemex.sdk.config.SdkConfig;
import com.altemex.sdk.tts.param.TtsParams;
import com.altemex.sdk.tts.param.AltemexTtsInitMode;
import com.altemex.sdk.tts.param.AltemexTtsPlayMode;
import com.altemex.sdk.utils.SdkLogMgr;

public class TtsOptionDo {
    private TtsOptionDo() {
    }

    public static void setOption(TtsOption ttsOption, Object value) {
        // Any exception is printed and swallowed, leaving that setting unchanged: a null option, a
        // value of the wrong type or a null value for a boolean or int option.
        try {
            switch (ttsOption) {
                case TTS_OPTION_PRINT_LOG:
                    SdkLogMgr.setDebug((boolean) value);
                    break;
                case TTS_OPTION_PRINT_DEBUG_LOG:
                    SdkLogMgr.setDebugPro((boolean) value);
                    break;
                case TTS_OPTION_FRONT_MODEL_PATH:
                    TtsParams.setTtsFrontModel((String) value);
                    break;
                case TTS_OPTION_BACK_MODEL_PATH:
                    TtsParams.setTtsBackModel((String) value);
                    break;
                case TTS_INIT_MODE:
                    TtsParams.setTtsInitMode((AltemexTtsInitMode) value);
                    break;
                case TTS_OPTION_TR_ADDRESS:
                    // The value must be host and port joined by one colon, e.g. "host:9000" sets
                    // address "host" and port 9000; any other number of parts, such as a bare host
                    // or an IPv6 address, is ignored.
                    String[] trAddress = ((String) value).split(":");
                    if (trAddress.length == 2) {
                        TtsParams.setTrAddress(trAddress[0]);
                        // The address is stored before the port is parsed, so "host:abc" sets the
                        // address, then the NumberFormatException is caught and the old port
                        // stays.
                        TtsParams.setTrPort(Integer.parseInt(trAddress[1]));
                    }
                    break;
                case TTS_PLAY_MODE:
                    TtsParams.setTtsPlayMode((AltemexTtsPlayMode) value);
                    break;
                case TTS_OPTION_SPEED:
                    // Numeric options need an Integer; a Long or a float such as 1.5f fails the
                    // cast.
                    TtsParams.setTtsSpeed((int) value);
                    break;
                case TTS_OPTION_VOLUME:
                    TtsParams.setTtsVolume((int) value);
                    break;
                case TTS_OPTION_BRIGHT:
                    TtsParams.setTtsBright((int) value);
                    break;
                case TTS_OPTION_BUFFER_SIZE:
                    TtsParams.setTtsBufferSize((int) value);
                    break;
                case TTS_OPTION_FRONT_SIL:
                    TtsParams.setTtsFrontSil((int) value);
                    break;
                case TTS_OPTION_BACK_SIL:
                    TtsParams.setTtsBackSil((int) value);
                    break;
                case TTS_SAMPLE_RATE:
                    TtsParams.setTtsSampleRate((int) value);
                    break;
                case TTS_OPTION_END_DELAY:
                    TtsParams.setTtsDelay((int) value);
                    break;
                case TTS_OPTION_VOICE_NAME:
                    TtsParams.setTtsVoiceName((String) value);
                    break;
                case TTS_OPTION_DEVICE_UDID:
                    SdkConfig.setDeviceUdid((String) value);
                    break;
                case TTS_OPTION_SAVE_TTS:
                    TtsParams.setSaveTts((boolean) value);
                    break;
                // Options not listed here are ignored without any message.
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Object getOption(TtsOption ttsOption) {
        // Stays null for unlisted options, a null option or a failed read, so callers get null
        // rather than an exception.
        Object value = null;
        try {
            switch (ttsOption) {
                case TTS_OPTION_PRINT_LOG:
                    value = SdkLogMgr.isDebug();
                    break;
                case TTS_OPTION_PRINT_DEBUG_LOG:
                    value = SdkLogMgr.isDebugPro();
                    break;
                case TTS_OPTION_FRONT_MODEL_PATH:
                    value = TtsParams.getTtsFrontModel();
                    break;
                case TTS_OPTION_BACK_MODEL_PATH:
                    value = TtsParams.getTtsBackModel();
                    break;
                case TTS_INIT_MODE:
                    value = TtsParams.getTtsInitMode();
                    break;
                case TTS_PLAY_MODE:
                    value = TtsParams.getTtsPlayMode();
                    break;
                case TTS_OPTION_TR_ADDRESS:
                    // Rebuilt in the same host:port form that setOption accepts, e.g. "host:9000".
                    value = TtsParams.getTrAddress() + ":" + TtsParams.getTrPort();
                    break;
                case TTS_OPTION_SPEED:
                    value = TtsParams.getTtsSpeed();
                    break;
                case TTS_OPTION_VOLUME:
                    value = TtsParams.getTtsVolume();
                    break;
                case TTS_OPTION_BRIGHT:
                    value = TtsParams.getTtsBright();
                    break;
                case TTS_OPTION_BUFFER_SIZE:
                    value = TtsParams.getTtsBufferSize();
                    break;
                case TTS_OPTION_FRONT_SIL:
                    value = TtsParams.getTtsFrontSil();
                    break;
                case TTS_OPTION_BACK_SIL:
                    value = TtsParams.getTtsBackSil();
                    break;
                case TTS_SAMPLE_RATE:
                    value = TtsParams.getTtsSampleRate();
                    break;
                case TTS_OPTION_END_DELAY:
                    value = TtsParams.getTtsDelay();
                    break;
                case TTS_OPTION_VOICE_NAME:
                    value = TtsParams.getTtsVoiceName();
                    break;
                case TTS_OPTION_DEVICE_UDID:
                    value = SdkConfig.getDeviceUdid();
                    break;
                case TTS_OPTION_SAVE_TTS:
                    value = TtsParams.isSaveTts();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

}
