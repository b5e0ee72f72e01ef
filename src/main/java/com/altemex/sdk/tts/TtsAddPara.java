/*
 * Pushes the current TtsParams voice settings into an offline synthesis handle as numbered key and
 * string value options. addTtsPara must run first: it stores the YzsTts object and handle in
 * static fields, then applies log level, silences, brightness, speed and volume in turn. The
 * public setVoiceVolume later reuses those stored fields to change volume alone.
 */
package com.altemex.sdk.tts;

import cn.gardario.tts.offline.lib.YzsTts;

import com.altemex.sdk.tts.param.TtsParams;
import com.altemex.sdk.utils.SdkLogMgr;

import java.util.Locale;

public class TtsAddPara {
    private static final String TAG = "TtsAddPara";

    private static YzsTts yzsTts;
    private static long ttsHandle;

    private TtsAddPara() {
    }

    public static void addTtsPara(YzsTts yzsTts, long ttsHandle) {
        TtsAddPara.ttsHandle = ttsHandle;
        TtsAddPara.yzsTts = yzsTts;
        setLogLevel(1);
        setFrontSilence(TtsParams.getTtsFrontSil());
        setBackSilence(TtsParams.getTtsBackSil());
        setVoiceBright(TtsParams.getTtsBright());
        setVoiceSpeed(TtsParams.getTtsSpeed());
        setVoiceVolume(TtsParams.getTtsVolume());
    }

    private static void setFrontSilence(int frontSil) {
        setOption(6, String.valueOf(frontSil));
    }

    private static void setBackSilence(int backSil) {
        setOption(7, String.valueOf(backSil));
    }

    private static void setVoiceBright(int bright) {
        setOption(11, String.valueOf(bright));
    }

    private static void setVoiceSpeed(float speed) {
        // Speed and volume are sent as text with one decimal and a point, e.g. 50f becomes "50.0".
        setOption(1, String.format(Locale.US, "%1$.1f", speed));
    }

    public static void setVoiceVolume(float volume) {
        setOption(3, String.format(Locale.US, "%1$.1f", volume));
    }

    private static void setLogLevel(int level) {
        setOption(0, String.valueOf(level));
    }

    private static void setOption(int key, String value) {
        // With no engine stored or a zero handle the option is skipped silently; the native result
        // code is only logged, so one failure does not stop the options after it.
        if (yzsTts != null && ttsHandle != 0) {
            int result = yzsTts.setOption(ttsHandle, key, value);
            SdkLogMgr.d(TAG, "key:" + key + ",value:" + value + ",result:" + result);
        }
    }

}
