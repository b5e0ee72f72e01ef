/*
 * Keeps the online recognition engine's request settings in static fields and flattens them in
 * toParamString into one semicolon-separated key=value string. Setters only assign, with no
 * checks. toParamString reads the fields when it is called, together with the front and back VAD
 * times from AsrParams, so a value set after a string was built only shows up in a later call.
 * Oneshot keys are written only for version 2, and the free-form selfEngineParams text is appended
 * last without parsing.
 */
package com.altemex.sdk.asr.param;

import android.text.TextUtils;

/**
 * 在线引擎参数设置
 * 
 */
public final class AsrOnlineEngineParams {
	private static String audioCodec = "opus";
	// 录音数据格式 "audio/x-wav", "audio/l16;rate=8000/16000"
	private static String audioFormat = "audio/x-wav";
	// 识别引擎模型
	private static String modelType = "general";
	// 是否启用One-Shot
	private static boolean oneshot = false;
	/**
	 * Only the value 2 makes toParamString write the oneshot keys; with the default 1,
	 * ";oneshot=false" is sent even when oneshot is true.
	 */
	private static int oneShotVersion = 1;
	// One-Shot 开启key
	private static String oneshotKey = "";
	// asr 引擎类型
	private static String productLine = "normal";

	// the sample rate of recording
	private static String sampleRate = "16k";
	// 是否返回时间点(默认false)
	private static boolean retTimePoint = false;
	private static boolean serverVad = true;
	// json:TR输出数据格式类型将返回识别结果反馈 json格式( 不设置该参数时，默认为json格式)
	private static String textFormat = "json";
	// 是否输出event返回数据
	private static boolean variable = true;
	// 拾音距离场：static near far
	private static String voiceField = "near";
	// 压缩格式.opus压缩包（20ms/帧）每帧最大长度和压缩比可调
	private static int opusCompressRatio = 8;
	// 语言:cn中文,可选参数
	private static String lang = "cn";
	private static boolean punctuated = false;
	private static String punctuatedType = "default";
	private static boolean bestResultReturn = false;
	/**
	 * Together with the next three fields, written to the string as false_alarm,
	 * confidence_measure, threshold and domains_penalty; the float threshold default of 0 is
	 * written as "0.0".
	 */
	private static int falseAlarm = 0;
	private static boolean confidenceMeasure = false;
	private static float confidenceThreshold = 0;
	private static int domainsPenalty = 0;

    /**
     * The private constructor leaves the class as a holder of static state only.
     */
    private AsrOnlineEngineParams(){}
    
	public static int getOneShotVersion() {
		return oneShotVersion;
	}

	public static void setOneShotVersion(int oneShotVersion) {
		AsrOnlineEngineParams.oneShotVersion = oneShotVersion;
	}

	public static int getDomainsPenalty() {
		return domainsPenalty;
	}

	public static void setDomainsPenalty(int domainsPenalty) {
		AsrOnlineEngineParams.domainsPenalty = domainsPenalty;
	}

	/**
	 * Free-form extra text appended as-is after a ";" at the end of toParamString; it should
	 * itself be key=value pairs joined by ";". Nothing checks it against keys already written, so
	 * a key in it can appear twice in the result.
	 */
	private static String selfEngineParams = "";

	public static String getAudioCodec() {
		return audioCodec;
	}

	public static void setAudioCodec(String audioCodec) {
		AsrOnlineEngineParams.audioCodec = audioCodec;
	}

	public static String getAudioFormat() {
		return audioFormat;
	}

	public static void setAudioFormat(String audioFormat) {
		AsrOnlineEngineParams.audioFormat = audioFormat;
	}

	public static String getModelType() {
		return modelType;
	}

	public static void setModelType(String modelType) {
		AsrOnlineEngineParams.modelType = modelType;
	}

	public static boolean isOneshot() {
		return oneshot;
	}

	public static void setOneshot(boolean oneshot) {
		AsrOnlineEngineParams.oneshot = oneshot;
	}

	public static String getOneshotKey() {
		return oneshotKey;
	}

	public static void setOneshotKey(String oneshotKey) {
		AsrOnlineEngineParams.oneshotKey = oneshotKey;
	}

	public static String getProductLine() {
		return productLine;
	}

	public static void setProductLine(String productLine) {
		AsrOnlineEngineParams.productLine = productLine;
	}

	public static String getSampleRate() {
		return sampleRate;
	}

	public static void setSampleRate(String sampleRate) {
		AsrOnlineEngineParams.sampleRate = sampleRate;
	}

	public static boolean isRetTimePoint() {
		return retTimePoint;
	}

	public static void setRetTimePoint(boolean retTimePoint) {
		AsrOnlineEngineParams.retTimePoint = retTimePoint;
	}

	/**
	 * Returns the same field as isServerVad, so either name gives the same result.
	 */
	public static boolean getServerVad() {
		return serverVad;
	}

	public static void setServerVad(boolean serverVad) {
		AsrOnlineEngineParams.serverVad = serverVad;
	}

	public static String getTextFormat() {
		return textFormat;
	}

	public static void setTextFormat(String textFormat) {
		AsrOnlineEngineParams.textFormat = textFormat;
	}

	public static boolean isVariable() {
		return variable;
	}

	public static void setVariable(boolean variable) {
		AsrOnlineEngineParams.variable = variable;
	}

	public static String getVoiceField() {
		return voiceField;
	}

	public static void setVoiceField(String voiceField) {
		AsrOnlineEngineParams.voiceField = voiceField;
	}

	public static int getOpusCompressRatio() {
		return opusCompressRatio;
	}

	public static void setOpusCompressRatio(int opusCompressRatio) {
		AsrOnlineEngineParams.opusCompressRatio = opusCompressRatio;
	}

	public static String getLang() {
		return lang;
	}

	public static void setLang(String lang) {
		AsrOnlineEngineParams.lang = lang;
	}

	public static boolean isPunctuated() {
		return punctuated;
	}

	public static void setPunctuated(boolean punctuated) {
		AsrOnlineEngineParams.punctuated = punctuated;
	}

	public static String getPunctuatedType() {
		return punctuatedType;
	}

	public static void setPunctuatedType(String punctuatedType) {
		AsrOnlineEngineParams.punctuatedType = punctuatedType;
	}

	public static boolean isServerVad() {
		return serverVad;
	}

	public static int getFalseAlarm() {
		return falseAlarm;
	}

	public static void setFalseAlarm(int falseAlarm) {
		AsrOnlineEngineParams.falseAlarm = falseAlarm;
	}

	public static boolean isConfidenceMeasure() {
		return confidenceMeasure;
	}

	public static void setConfidenceMeasure(boolean confidenceMeasure) {
		AsrOnlineEngineParams.confidenceMeasure = confidenceMeasure;
	}

	public static float getConfidenceThreshold() {
		return confidenceThreshold;
	}

	public static void setConfidenceThreshold(float confidenceThreshold) {
		AsrOnlineEngineParams.confidenceThreshold = confidenceThreshold;
	}

	public static boolean isBestResultReturn() {
		return bestResultReturn;
	}

	public static void setBestResultReturn(boolean bestResultReturn) {
		AsrOnlineEngineParams.bestResultReturn = bestResultReturn;
	}

	public static String getSelfEngineParams() {
		return selfEngineParams;
	}

	public static void setSelfEngineParams(String selfEngineParams) {
		AsrOnlineEngineParams.selfEngineParams = selfEngineParams;
	}

	/**
	 * With all defaults the result starts
	 * "audioCodec=opus;audioFormat=audio/x-wav;modelType=general;oneshot=false;productLine=normal;sampleRate=16k;serverVad=true;start_sil="
	 * followed by the front VAD time, and ends ";ret_time_point=false;domains_penalty=0". Only the
	 * pairs listed here are written, in this fixed order, and the first pair has no leading ";".
	 */
	public static String toParamString() {
		StringBuilder sb = new StringBuilder();
		sb.append("audioCodec=" + audioCodec);
		sb.append(";audioFormat=" + audioFormat);
		sb.append(";modelType=" + modelType);
		// Both conditions must hold: oneshot=true with version 1 takes the else branch, while
		// version 2 with oneshot=false also writes only ";oneshot=false".
		if (oneshot && oneShotVersion == 2) {
			sb.append(";oneshot=" + oneshot);
			sb.append(";oneshot_version=2.0");
			sb.append(";oneshot_key=" + oneshotKey);
			// The same front VAD time is written again below as start_sil, so in oneshot mode both
			// keys carry one value read from AsrParams.
			sb.append(";oneshot_vad_time=" + AsrParams.getVadFrontTime());
		} else {
			sb.append(";oneshot=false");
		}
		sb.append(";productLine=" + productLine);
		sb.append(";sampleRate=" + sampleRate);
		sb.append(";serverVad=" + serverVad);
		sb.append(";start_sil=" + AsrParams.getVadFrontTime());
		// The back VAD time also comes from AsrParams at call time, so changes there show up in
		// the next string without touching this class.
		sb.append(";vad_time=" + AsrParams.getVadBackTime());
		sb.append(";textFormat=" + textFormat);
		sb.append(";variable=" + variable);
		sb.append(";voiceField=" + voiceField);
		sb.append(";lang=" + lang);
		sb.append(";punctuated=" + punctuated);
		sb.append(";punctuated_type=" + punctuatedType);
		sb.append(";best_result_return=" + bestResultReturn);
		sb.append(";false_alarm=" + falseAlarm);
		sb.append(";confidence_measure=" + confidenceMeasure);
		sb.append(";threshold=" + confidenceThreshold);
		sb.append(";ret_time_point=" + retTimePoint);
		sb.append(";domains_penalty=" + domainsPenalty);
		// TextUtils.isEmpty covers null and "", so an unset extra string adds no trailing ";".
		if (!TextUtils.isEmpty(selfEngineParams)) {
			sb.append(";" + selfEngineParams);
		}
		return sb.toString();
	}
}
