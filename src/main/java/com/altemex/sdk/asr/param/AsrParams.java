/*
 * Holds the SDK's ASR settings as static fields with static getters and setters, shared by every
 * caller in the process, and the private constructor keeps the class from being instantiated. The
 * device URL comes from the system property altemex.device.url when the class loads, or from the
 * built-in default if that property is unset. No setter checks ranges or synchronizes, so values
 * are stored exactly as given. AltemexRecordThread reads the VAD, ignore-time, volume, buffer-size
 * and rotation settings here on each use, so a change shows up on its next read or mode switch.
 */
package com.altemex.sdk.asr.param;

/**
 * 设置ASR参数
 */
public class AsrParams {
	/**
	 * 设备激活地址
	 */
	private static String deviceUrl = System.getProperty("altemex.device.url", "http://dc.asr.example/rest/v2/device/activate");
	/**
	 * Asr初始化方式，有在线、离线和混合识别
	 */
	private static AltemexAsrInitMode initMode = AltemexAsrInitMode.MIX;
	/**
	 * Asr识别方式，包括本地和在线识别
	 */
	private static AltemexAsrMode asrMode = AltemexAsrMode.ONLINE;
	/**
	 * 开启Vad检测
	 */
	private static boolean vadEnable = false;
	/**
	 * 回调音量
	 */
	private static boolean callBackVolume = false;
	/**
	 * 最大音量
	 */
	private static int maxVolume = 100;
	/**
	 * vad设备忽略时间
	 */
	private static int vadIgnoreTime = 1000;
	/**
	 * 噪音抑制
	 */
	private static int voiceRestrain = 500;
	/**
	 * 本地识别返回带置信度的结果
	 */
	private static boolean asrResultWithType = true;
	/**
	 * 是否保存录音
	 */
	private static boolean saveRecord = false;
	/**
	 * 是否上传唤醒词结果
	 */
	private static boolean uploadWakeUpWord = true;
	/**
	 * 设置vadFrontTime
	 */
	private static float vadFrontTime = 5.0f;
	/**
	 * 设置vadBackTime
	 */
	private static float vadBackTime = 0.4f;
	/**
	 * 设备可转动
	 */
	private static boolean deviceCanRotate = false;
	/**
	 * 本地结果直接上抛不供单实例判断
	 */
	private static boolean returnOriginResult = false;
	/**
	 * 本地结果是否需要设备激活后才返回
	 */
	private static boolean needDeviceActive = false;
	/**
	 * 声音强度
	 */
	private static float voiceRestrainValue = 0.2f;
	/**
	 * 录音线程buffer大小
	 */
	private static int recordBufferSize = 1600;
	/**
	 * asr buffer大小
	 */
	private static int asrBufferSize = 1600;
	/**
	 * 唤醒buffer大小
	 */
	private static int wakeUpBufferSize = 1600;
	/**
	 * Defaults to false; being private, it is reached only through isNeedUseVprIdentify and
	 * setNeedUseVprIdentify.
	 */
	private static boolean needUseVprIdentify = false;

	/**
	 * AuidoRecord为1，AADDiagRteRouting为0
	 */
	private static int aecMicChannel = 0;

	/**
	 * Empty private constructor, so all state lives in the static fields above.
	 */
	private AsrParams() {

	}

	public static boolean isUploadWakeUpWord() {
		return uploadWakeUpWord;
	}

	public static void setUploadWakeUpWord(boolean uploadWakeUpWord) {
		AsrParams.uploadWakeUpWord = uploadWakeUpWord;
	}

	public static boolean isNeedUseVprIdentify() {
		return needUseVprIdentify;
	}

	public static void setNeedUseVprIdentify(boolean needUseVprIdentify) {
		AsrParams.needUseVprIdentify = needUseVprIdentify;
	}

	public static boolean isSaveRecord() {
		return saveRecord;
	}

	public static void setSaveRecord(boolean saveRecord) {
		AsrParams.saveRecord = saveRecord;
	}

	public static boolean isReturnOriginResult() {
		return returnOriginResult;
	}

	/**
	 * 本地结果是否直接上抛，默认false 不上抛
	 *
	 * @param returnOriginResult
	 */
	public static void setReturnOriginResult(boolean returnOriginResult) {
		AsrParams.returnOriginResult = returnOriginResult;
	}

	public static int getAsrBufferSize() {
		return asrBufferSize;
	}

	public static void setAsrBufferSize(int asrBufferSize) {
		// Stored as given with no check for zero or negative sizes.
		AsrParams.asrBufferSize = asrBufferSize;
	}

	public static int getAecMicChannel() {
		return aecMicChannel;
	}

	public static void setAecMicChannel(int aecMicChannel) {
		AsrParams.aecMicChannel = aecMicChannel;
	}

	public static boolean isCallBackVolume() {
		return callBackVolume;
	}

	public static void setCallBackVolume(boolean callBackVolume) {
		AsrParams.callBackVolume = callBackVolume;
	}

	/**
	 * AltemexRecordThread passes this value with a rate of 16000 to PcmUtils.pcmTimeToLen to get
	 * the number of bytes it skips before VAD runs.
	 */
	public static int getVadIgnoreTime() {
		return vadIgnoreTime;
	}

	/**
	 * vad设备忽略时间，vad打开或录音时此设备录音内容不会参与录音
	 *
	 * @param vadIgnoreTime
	 */
	public static void setVadIgnoreTime(int vadIgnoreTime) {
		AsrParams.vadIgnoreTime = vadIgnoreTime;
	}

	public static boolean isAsrResultWithType() {
		return asrResultWithType;
	}

	/**
	 * 本地识别时，结果带有置信度
	 *
	 * @param asrResultWithType false表示只有结果文本，不带置信度，true表示有置信度，格式如：result#score
	 */
	public static void setAsrResultWithType(boolean asrResultWithType) {
		AsrParams.asrResultWithType = asrResultWithType;
	}

	public static AltemexAsrInitMode getInitMode() {
		return initMode;
	}

	public static void setInitMode(AltemexAsrInitMode initMode) {
		AsrParams.initMode = initMode;
	}

	public static boolean isVadEnable() {
		return vadEnable;
	}

	/**
	 * 启用vad检测
	 *
	 * @param vadEnable
	 */
	public static void setVadEnable(boolean vadEnable) {
		// AltemexRecordThread checks this on every read and on every switch out of wake-up mode,
		// so turning it off stops VAD from the next read.
		AsrParams.vadEnable = vadEnable;
	}

	public static int getVoiceRestrain() {
		return voiceRestrain;
	}

	public static void setVoiceRestrain(int voiceRestrain) {
		// Forwarded as VAD option 4 each time AltemexRecordThread leaves wake-up mode.
		AsrParams.voiceRestrain = voiceRestrain;
	}

	public static float getVoiceRestrainValue() {
		return voiceRestrainValue;
	}

	public static void setVoiceRestrainValue(float voiceRestrainValue) {
		// Forwarded as VAD option 5 each time AltemexRecordThread leaves wake-up mode.
		AsrParams.voiceRestrainValue = voiceRestrainValue;
	}

	public static String getDeviceUrl() {
		return deviceUrl;
	}

	/**
	 * 在线识别时设备激活地址
	 *
	 * @param deviceUrl
	 */
	public static void setDeviceUrl(String deviceUrl) {
		// Replaces whatever value the system property or the default supplied when the class
		// loaded.
		AsrParams.deviceUrl = deviceUrl;
	}

	public static boolean isNeedDeviceActive() {
		return needDeviceActive;
	}

	/**
	 * 需要激活设备才回调结果
	 *
	 * @param needDeviceActive
	 */
	public static void setNeedDeviceActive(boolean needDeviceActive) {
		AsrParams.needDeviceActive = needDeviceActive;
	}

	public static int getMaxVolume() {
		return maxVolume;
	}

	/**
	 * 声音强度范围为0-100
	 *
	 * @param maxVolume
	 */
	public static void setMaxVolume(int maxVolume) {
		// The stated 0-100 range is not enforced here.
		AsrParams.maxVolume = maxVolume;
	}

	public static int getRecordBufferSize() {
		return recordBufferSize;
	}

	/**
	 * AltemexRecordThread looks up ByteArrayPool by this size both when it takes each read buffer
	 * and when it returns it, and the read length equals the buffer length.
	 */
	public static void setRecordBufferSize(int recordBufferSize) {
		AsrParams.recordBufferSize = recordBufferSize;
	}

	public static int getWakeUpBufferSize() {
		return wakeUpBufferSize;
	}

	public static void setWakeUpBufferSize(int wakeUpBufferSize) {
		AsrParams.wakeUpBufferSize = wakeUpBufferSize;
	}

	public static AltemexAsrMode getAsrMode() {
		return asrMode;
	}

	public static void setAsrMode(AltemexAsrMode asrMode) {
		AsrParams.asrMode = asrMode;
	}

	public static float getVadFrontTime() {
		return vadFrontTime;
	}

	/**
	 * 设置Vad前端静默时长
	 *
	 * @param vadFrontTime
	 */
	public static void setVadFrontTime(float vadFrontTime) {
		// Given in seconds; the record thread multiplies by 1000 and truncates to int, so the
		// default 5.0f becomes 5000.
		AsrParams.vadFrontTime = vadFrontTime;
	}

	public static float getVadBackTime() {
		return vadBackTime;
	}

	/**
	 * 设置vad结束的静默时长
	 *
	 * @param vadBackTime
	 */
	public static void setVadBackTime(float vadBackTime) {
		// Also seconds, so the default 0.4f becomes 400 when passed to VAD option 0.
		AsrParams.vadBackTime = vadBackTime;
	}

	public static boolean isDeviceCanRotate() {
		return deviceCanRotate;
	}

	public static void setDeviceCanRotate(boolean deviceCanRotate) {
		// AltemexRecordThread maps true to set4MicSSLON(0) and false to set4MicSSLON(1) when it
		// leaves wake-up mode.
		AsrParams.deviceCanRotate = deviceCanRotate;
	}
}
