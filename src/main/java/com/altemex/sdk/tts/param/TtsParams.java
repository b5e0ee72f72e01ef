/*
 * Holds process-wide TTS settings as static fields with plain getters and setters that check no
 * ranges. toOnlineEngineParam joins speed, volume, voice, front and back silence and sample rate
 * into a semicolon-terminated key=value string. OnlineTtsThread sends that string as a native
 * option each time a synthesis starts. The server host and port come from the system property
 * altemex.tr.address, split at ':'.
 */
package com.altemex.sdk.tts.param;

import com.altemex.sdk.utils.SdkLogMgr;

public class TtsParams {

    /**
     * Read only by AltemexOnlineTts.init when the handle is created. A change takes effect on the
     * next init.
     */
    private static String trAddress = System.getProperty("altemex.tr.address", "tr.speech-service.example:80").split(":")[0];
    /**
     * Takes the second ':'-separated part of the same property. The property must have the form
     * host:port with a numeric port, or class initialization throws. The default gives host
     * tr.speech-service.example and port 80.
     */
    private static int trPort = Integer.parseInt(System.getProperty("altemex.tr.address", "tr.speech-service.example:80").split(":")[1]);

    private static int ttsVolume = 50;
    private static int ttsSpeed = 65;
    private static int ttsDelay = 300;
    private static String ttsVoiceName = "xiaoli";
    /**
     * Used both in the engine parameter string and in the saved file name, and both are read when
     * a synthesis thread is built or run. A change therefore applies from the next playTts on.
     */
    private static int ttsSampleRate = 22050;
    private static String ttsFrontModel;
    private static String ttsBackModel;
    private static int ttsBufferSize = 12 * 1000;
    private static int ttsFrontSil = 50;
    private static int ttsBackSil = 50;
    private static int ttsBright = 70;
    /**
     * Read by OnlineTtsThread on every chunk write and again when the file is closed, so a change
     * during a synthesis affects the chunks that follow.
     */
    private static boolean saveTts = false;

    private static AltemexTtsInitMode ttsInitMode = AltemexTtsInitMode.MIX;
    private static AltemexTtsPlayMode ttsPlayMode = AltemexTtsPlayMode.OFFLINE;

    /**
     * Private, so the class serves only through its static members.
     */
    private TtsParams() {

    }

    public static boolean isSaveTts() {
        return saveTts;
    }

    public static void setSaveTts(boolean saveTts) {
        TtsParams.saveTts = saveTts;
    }

    public static int getTtsVolume() {
        return ttsVolume;
    }

    public static void setTtsVolume(int ttsVolume) {
        TtsParams.ttsVolume = ttsVolume;
    }

    public static String getTrAddress() {
        return trAddress;
    }

    public static void setTrAddress(String trAddress) {
        TtsParams.trAddress = trAddress;
    }

    public static int getTrPort() {
        return trPort;
    }

    public static void setTrPort(int trPort) {
        TtsParams.trPort = trPort;
    }

    public static AltemexTtsPlayMode getTtsPlayMode() {
        return ttsPlayMode;
    }

    public static void setTtsPlayMode(AltemexTtsPlayMode ttsPlayMode) {
        TtsParams.ttsPlayMode = ttsPlayMode;
    }

    public static AltemexTtsInitMode getTtsInitMode() {
        return ttsInitMode;
    }

    public static void setTtsInitMode(AltemexTtsInitMode ttsInitMode) {
        TtsParams.ttsInitMode = ttsInitMode;
    }

    public static int getTtsDelay() {
        return ttsDelay;
    }

    public static void setTtsDelay(int ttsDelay) {
        TtsParams.ttsDelay = ttsDelay;
    }

    public static int getTtsBright() {
        return ttsBright;
    }

    public static void setTtsBright(int ttsBright) {
        TtsParams.ttsBright = ttsBright;
    }

    public static String getTtsFrontModel() {
        return ttsFrontModel;
    }

    public static void setTtsFrontModel(String ttsFrontModel) {
        TtsParams.ttsFrontModel = ttsFrontModel;
    }

    public static String getTtsBackModel() {
        return ttsBackModel;
    }

    public static void setTtsBackModel(String ttsBackModel) {
        TtsParams.ttsBackModel = ttsBackModel;
    }

    public static int getTtsBufferSize() {
        return ttsBufferSize;
    }

    public static void setTtsBufferSize(int ttsBufferSize) {
        TtsParams.ttsBufferSize = ttsBufferSize;
    }

    public static int getTtsSpeed() {
        return ttsSpeed;
    }

    public static void setTtsSpeed(int ttsSpeed) {
        TtsParams.ttsSpeed = ttsSpeed;
    }

    public static int getTtsFrontSil() {
        return ttsFrontSil;
    }

    public static void setTtsFrontSil(int ttsFrontSil) {
        TtsParams.ttsFrontSil = ttsFrontSil;
    }

    public static int getTtsBackSil() {
        return ttsBackSil;
    }

    public static void setTtsBackSil(int ttsBackSil) {
        TtsParams.ttsBackSil = ttsBackSil;
    }

    public static String getTtsVoiceName() {
        return ttsVoiceName;
    }

    public static void setTtsVoiceName(String ttsVoiceName) {
        TtsParams.ttsVoiceName = ttsVoiceName;
    }

    public static int getTtsSampleRate() {
        return ttsSampleRate;
    }

    public static void setTtsSampleRate(int ttsSampleRate) {
        TtsParams.ttsSampleRate = ttsSampleRate;
    }

    /**
     * Values go in unchecked and unescaped, so a voice name containing ';' or '=' changes the
     * string's structure. With the defaults the result is
     * "spd=65;vol=50;vcn=xiaoli;smt=50;emt=50;sampleRate=22050;", with a trailing ';' after the
     * last pair.
     */
    public static String toOnlineEngineParam() {

        StringBuilder sb = new StringBuilder();

        sb.append("spd=").append(getTtsSpeed()).append(";");

        sb.append("vol=").append(getTtsVolume()).append(";");

        sb.append("vcn=").append(getTtsVoiceName()).append(";");

        sb.append("smt=").append(getTtsFrontSil()).append(";");

        sb.append("emt=").append(getTtsBackSil()).append(";");

        sb.append("sampleRate=").append(getTtsSampleRate()).append(";");

        String ret = sb.toString();
        SdkLogMgr.d("toOnlineEngineParam:" + ret);
        return ret;
    }

}
