/*
 * Keeps the online NLU request settings in static fields and joins them in toParamString into one
 * semicolon-separated key=value string, alongside the device UDID read from SdkConfig each time
 * the string is built. Setters only assign, with no checks, so the string reflects whatever values
 * are set when it is built. city, gps, screen, dpi, additionalService and filterUrl start as null
 * and fullDuplex as false; each pair goes through StringUtils.append.
 */
package com.altemex.sdk.asr.param;

import android.text.TextUtils;

import com.altemex.sdk.config.SdkConfig;
import com.altemex.sdk.utils.StringUtils;

/**
 * 在线的NLU参数设置
 * 
 */
public class AsrOnlineNluParams {
	private static String ver = "3.0";
	private static boolean audioUrl = false;
	private static String scenario = "child";
	private static String city;
	private static String gps;
	private static String screen;
	private static String dpi;
	/**
	 * 是否开启全双工 返回格式参数
	 */
	private static boolean fullDuplex;
	/**
	 * 不对数据做处理，直接透传给业务层的
	 */
	private static String additionalService;
	/**
	 * 筛选url
	 */
	private static String filterUrl;
	/**
	 * nlu筛选类型
	 */
	private static String filterName = "search";
	/**
	 * Only decides whether filterName is written; false drops that pair and leaves all others in
	 * place.
	 */
	private static boolean nluEnable = true;
	/**
	 * Appended raw after a ";" at the end of toParamString when not empty, so it should hold
	 * key=value pairs joined by ";".
	 */
	private static String nluSelfParams = "";
	/**
	 * 唤醒词
	 */
	private static String wakeUpWord = "";
	/**
	 * 返回数据格式
	 */
	private static String returnType = "json";


	/**
	 * The private constructor leaves the class as a holder of static state only.
	 */
	private AsrOnlineNluParams() {
	}

	public static String getReturnType() {
		return returnType;
	}

	public static void setReturnType(String returnType) {
		AsrOnlineNluParams.returnType = returnType;
	}

	public static String getCity() {
		return city;
	}

	public static void setCity(String city) {
		AsrOnlineNluParams.city = city;
	}

	public static String getGps() {
		return gps;
	}

	public static void setGps(String gps) {
		AsrOnlineNluParams.gps = gps;
	}

	public static String getScenario() {
		return scenario;
	}

	public static void setScenario(String scenario) {
		AsrOnlineNluParams.scenario = scenario;
	}

	public static String getScreen() {
		return screen;
	}

	public static void setScreen(String screen) {
		AsrOnlineNluParams.screen = screen;
	}

	public static String getDpi() {
		return dpi;
	}

	public static void setDpi(String dpi) {
		AsrOnlineNluParams.dpi = dpi;
	}

	public static String getVer() {
		return ver;
	}

	public static void setVer(String ver) {
		AsrOnlineNluParams.ver = ver;
	}

	public static String getFilterName() {
		return filterName;
	}

	public static void setFilterName(String filterName) {
		AsrOnlineNluParams.filterName = filterName;
	}

	public static boolean isFullDuplex() {
		return fullDuplex;
	}

	public static void setFullDuplex(boolean fullDuplex) {
		AsrOnlineNluParams.fullDuplex = fullDuplex;
	}

	public static String getNluSelfParams() {
		return nluSelfParams;
	}

	public static void setNluSelfParams(String nluSelfParams) {
		AsrOnlineNluParams.nluSelfParams = nluSelfParams;
	}

	public static boolean isAudioUrl() {
		return audioUrl;
	}

	public static void setAudioUrl(boolean audioUrl) {
		AsrOnlineNluParams.audioUrl = audioUrl;
	}

	public static String getFilterUrl() {
		return filterUrl;
	}

	public static void setFilterUrl(String filterUrl) {
		AsrOnlineNluParams.filterUrl = filterUrl;
	}

	public static String getAdditionalService() {
		return additionalService;
	}

	public static void setAdditionalService(String additionalService) {
		AsrOnlineNluParams.additionalService = additionalService;
	}

	public static boolean isNluEnable() {
		return nluEnable;
	}

	public static void setNluEnable(boolean nluEnable) {
		AsrOnlineNluParams.nluEnable = nluEnable;
	}

	public static String getWakeUpWord() {
		return wakeUpWord;
	}

	public static void setWakeUpWord(String wakeUpWord) {
		AsrOnlineNluParams.wakeUpWord = wakeUpWord;
	}

	/**
	 * Pairs are written in this fixed order and only the first has no leading ";". With default
	 * values the string starts "returnType=json" and ends ";scenario=child;filterName=search",
	 * since wakeupword is skipped while empty and filterName is kept while nluEnable is true.
	 */
	public static String toParamString() {
		StringBuilder nluParams = new StringBuilder();
		StringUtils.append(nluParams, "returnType=", returnType);
		StringUtils.append(nluParams, ";additionalService=", additionalService);
		StringUtils.append(nluParams, ";filterUrl=", filterUrl);
		// Read from SdkConfig on each call, not cached here, so a later change to the UDID shows
		// up in the next string.
		StringUtils.append(nluParams, ";udid=",
				SdkConfig.getDeviceUdid());
		StringUtils.append(nluParams, ";screen=", screen);
		StringUtils.append(nluParams, ";dpi=", dpi);
		StringUtils.append(nluParams, ";ver=", ver);
		StringUtils.append(nluParams, ";fullDuplex=", Boolean.valueOf(fullDuplex));
		StringUtils.append(nluParams, ";audioUrl=", Boolean.valueOf(audioUrl));
		StringUtils.append(nluParams, ";city=", city);
		StringUtils.append(nluParams, ";gps=", gps);
		StringUtils.append(nluParams, ";scenario=", scenario);
		// A null or empty wake-up word leaves out the whole wakeupword key, not just its value.
		if (!TextUtils.isEmpty(wakeUpWord)) {
			StringUtils.append(nluParams, ";wakeupword=", wakeUpWord);
		}
		if (nluEnable) {
			StringUtils.append(nluParams, ";filterName=", filterName);
		}
		// Raw text with no key of its own, placed after every other pair; nothing checks it
		// against keys written above.
		if (!TextUtils.isEmpty(nluSelfParams)) {
			nluParams.append(";" + nluSelfParams);
		}
		return nluParams.toString();
	}
}
