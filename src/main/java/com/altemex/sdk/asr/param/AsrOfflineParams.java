/*
 * Holds process-wide settings for offline and hybrid recognition in static fields, read and
 * written through paired static accessors on a class that cannot be instantiated. Every value is
 * shared by all callers, so a setter changes what any later getter returns anywhere in the
 * process, and nothing here resets a value except calling its setter again. Apart from plain
 * assignment, setEngineVersion ignores empty input, setMainWakeUpWords copies into one list object
 * that keeps its identity, and the four wake-up buffer accessors also call SdkLogMgr.d. No setter
 * checks ranges or checks one threshold against another.
 */
package com.altemex.sdk.asr.param;

import android.text.TextUtils;

import cn.altemex.vpr.AltemexVprEngine;

import com.altemex.sdk.utils.SdkLogMgr;

import java.util.ArrayList;
import java.util.List;

/**
 * 离线、混合识别参数设置
 * 
 */
public final class AsrOfflineParams {
	/**
	 * 混合识别是否关闭前后端点
	 */
	private static boolean offlineFrontAndBackVoice = false;
	/**
	 * 混合识别时在线唤醒词分数
	 */
	private static float wakeUpScoreOnline = 80.0f;
	private static boolean onlineCheckWakeUpWord = false;
	private static float cmdWakeUpScore = 80.0f;
	private static String engineVersion = "";
	/**
	 * Null until setEngineVersion's neighbour setAltemexVprEngine is called; the class only stores
	 * the shared reference and never creates or releases the engine.
	 */
	private static AltemexVprEngine altemexVprEngine;

	/**
	 * Both buffers hold whatever array the caller hands over, and the getters return that same
	 * array, so a change to its contents is seen by every holder.
	 */
	private static byte[] wakeUpBuffer;
	private static byte[] wakeUpBufferLong;
	private static List<String> mainWakeUpWords = new ArrayList<String>();

	private static boolean useOfflineCompile = true; // 是否使用离线引擎
	private static float wakeUpScoreLow = 60.0f; // 本地唤醒低阈值
	private static float wakeUpScore = 80.0f; // 本地唤醒阈值
	private static float wakeUpScoreHigh = 80.0f; // 本地连续唤醒状态阈值
	private static int wakeUpInterval = 8; // 连续唤醒间隔
	private static int wakeUpSleepTime = 1800 * 1;// 进入唤醒休眠的等待时长
	private static int wakeUpModel = 54;
	private static int asrModel = 54;
	private static int asrBunchFrame = 12;// 12帧组包
	private static int asrOfflineLanguage = 801;// 中文命令词

	/**
	 * The private constructor leaves the class as a holder of static state only.
	 */
	private AsrOfflineParams() {
	}

	public static boolean isOfflineFrontAndBackVoice() {
		return offlineFrontAndBackVoice;
	}

	public static void setOfflineFrontAndBackVoice(
			boolean offlineFrontAndBackVoice) {
		AsrOfflineParams.offlineFrontAndBackVoice = offlineFrontAndBackVoice;
	}

	public static float getWakeUpScoreOnline() {
		return wakeUpScoreOnline;
	}

	public static void setWakeUpScoreOnline(float wakeUpScoreOnline) {
		AsrOfflineParams.wakeUpScoreOnline = wakeUpScoreOnline;
	}

	public static boolean isOnlineCheckWakeUpWord() {
		return onlineCheckWakeUpWord;
	}

	public static void setOnlineCheckWakeUpWord(boolean onlineCheckWakeUpWord) {
		AsrOfflineParams.onlineCheckWakeUpWord = onlineCheckWakeUpWord;
	}

	public static float getCmdWakeUpScore() {
		return cmdWakeUpScore;
	}

	public static void setCmdWakeUpScore(float cmdWakeUpScore) {
		AsrOfflineParams.cmdWakeUpScore = cmdWakeUpScore;
	}

	public static String getEngineVersion() {
		return engineVersion;
	}

	/**
	 * TextUtils.isEmpty is true for both null and "", so either leaves the previous version in
	 * place; the value therefore only moves from the initial "" to a non-empty string.
	 */
	public static void setEngineVersion(String engineVersion) {
		if (!TextUtils.isEmpty(engineVersion)) {
			AsrOfflineParams.engineVersion = engineVersion;
		}
	}

	public static AltemexVprEngine getAltemexVprEngine() {
		return altemexVprEngine;
	}

	public static void setAltemexVprEngine(AltemexVprEngine altemexVprEngine) {
		AsrOfflineParams.altemexVprEngine = altemexVprEngine;
	}

	public static byte[] getWakeUpBuffer() {
		// Concatenating a byte array gives its type and identity hash, not its bytes, so the
		// string passed here tells instances apart but shows no audio content.
		SdkLogMgr.d("getWakeUpBuffer:" + wakeUpBuffer);
		return wakeUpBuffer;
	}

	public static void setWakeUpBuffer(byte[] wakeUpBuffer) {
		SdkLogMgr.d("setWakeUpBuffer:" + wakeUpBuffer);
		AsrOfflineParams.wakeUpBuffer = wakeUpBuffer;
	}

	public static byte[] getWakeUpBufferLong() {
		SdkLogMgr.d("getWakeUpBufferLong:" + wakeUpBufferLong);
		return wakeUpBufferLong;
	}

	public static void setWakeUpBufferLong(byte[] wakeUpBufferLong) {
		SdkLogMgr.d("setWakeUpBufferLong:" + wakeUpBufferLong);
		AsrOfflineParams.wakeUpBufferLong = wakeUpBufferLong;
	}

	public static boolean isUseOfflineCompile() {
		return useOfflineCompile;
	}

	public static void setUseOfflineCompile(boolean useOfflineCompile) {
		AsrOfflineParams.useOfflineCompile = useOfflineCompile;
	}

	/**
	 * Returns the live shared list, not a copy, so a caller that adds or removes items changes the
	 * wake-up words for everyone.
	 */
	public static List<String> getMainWakeUpWords() {
		return mainWakeUpWords;
	}

	/**
	 * Clears and refills the same list instead of replacing it, so references obtained earlier
	 * from getMainWakeUpWords see the new words. If the argument is that same list, it is emptied
	 * before addAll runs and ends up empty; a null argument clears the list and then throws
	 * NullPointerException from addAll.
	 */
	public static void setMainWakeUpWords(List<String> mainWakeUpWords) {
		AsrOfflineParams.mainWakeUpWords.clear();
		AsrOfflineParams.mainWakeUpWords.addAll(mainWakeUpWords);
	}

	/**
	 * 本地唤醒低阈值，有效范围是0-100.
	 */
	public static float getWakeUpScoreLow() {
		return wakeUpScoreLow;
	}

	/**
	 * Stored as given, so callers must keep the value within the 0-100 range named above; the same
	 * holds for setWakeUpScore.
	 */
	public static void setWakeUpScoreLow(float wakeUpScoreLow) {
		AsrOfflineParams.wakeUpScoreLow = wakeUpScoreLow;
	}

	/**
	 * 本地唤醒阈值，有效范围是0-100.
	 */
	public static float getWakeUpScore() {
		return wakeUpScore;
	}

	public static void setWakeUpScore(float wakeUpScore) {
		AsrOfflineParams.wakeUpScore = wakeUpScore;
	}

	/**
	 * 连续唤醒状态间隔，有效范围是0-9.
	 */
	public static int getWakeUpInterval() {
		return wakeUpInterval;
	}

	/**
	 * Stored as given, so callers must keep the value within the 0-9 range named above.
	 */
	public static void setWakeUpInterval(int wakeUpInterval) {
		AsrOfflineParams.wakeUpInterval = wakeUpInterval;
	}

	public static int getWakeUpModel() {
		return wakeUpModel;
	}

	public static void setWakeUpModel(int wakeUpModel) {
		AsrOfflineParams.wakeUpModel = wakeUpModel;
	}

	public static int getAsrModel() {
		return asrModel;
	}

	/**
	 * ASR model
	 * 
	 * @param asrModel
	 *            54表示ASR过程中唤醒和命令识别同时进行 55表示ASR时只识别唤醒字，
	 *            56表示ASR时只识别预定义的命令词
	 */
	public static void setAsrModel(int asrModel) {
		AsrOfflineParams.asrModel = asrModel;
	}

	public static float getWakeUpScoreHigh() {
		return wakeUpScoreHigh;
	}

	public static void setWakeUpScoreHigh(float wakeUpScoreHigh) {
		AsrOfflineParams.wakeUpScoreHigh = wakeUpScoreHigh;
	}

	public static int getWakeUpSleepTime() {
		return wakeUpSleepTime;
	}

	public static void setWakeUpSleepTime(int wakeUpSleepTime) {
		AsrOfflineParams.wakeUpSleepTime = wakeUpSleepTime;
	}

	public static int getAsrBunchFrame() {
		return asrBunchFrame;
	}

	public static void setAsrBunchFrame(int asrBunchFrame) {
		AsrOfflineParams.asrBunchFrame = asrBunchFrame;
	}

	public static int getAsrOfflineLanguage() {
		return asrOfflineLanguage;
	}

	public static void setAsrOfflineLanguage(int asrOfflineLanguage) {
		AsrOfflineParams.asrOfflineLanguage = asrOfflineLanguage;
	}
}
