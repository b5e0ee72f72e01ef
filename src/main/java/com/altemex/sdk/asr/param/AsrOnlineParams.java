/*
 * Holds online recognition server settings in static fields behind plain accessors. trAddress and
 * trPort are each read once, when the class loads, from the system property altemex.tr.address or
 * a built-in host:port default, split on ':'. A value such as "host:8080" gives "host" and 8080; a
 * value without ':' or with a non-numeric port makes class loading throw.
 */
package com.altemex.sdk.asr.param;

/**
 * 在线识别参数设置
 * 
 */
public final class AsrOnlineParams {
	/**
	 * tr 识别服务地址(可不设置)
	 */
	private static String trAddress = System.getProperty("altemex.tr.address", "tr.speech-service.example:80").split(":")[0];
	/** tr 识别服务地址端口号(可不设置) */
	private static int trPort = Integer.parseInt(System.getProperty("altemex.tr.address", "tr.speech-service.example:80").split(":")[1]);
	/**
	 * tr 识别服务器设备码(可不设置)
	 */
	private static String deviceToken = "";

    /**
     * 识别场景（1：输入法，2：对话）
     */
    private static int recognizeScene = 1;

    private AsrOnlineParams(){
    }

    public static int getRecognizeScene() {
        return recognizeScene;
    }

    /**
     * Stored without checking against the two scene values listed in the field comment.
     */
    public static void setRecognizeScene(int recognizeScene) {
        AsrOnlineParams.recognizeScene = recognizeScene;
    }

    public static String getTrAddress() {
		return trAddress;
	}

	public static void setTrAddress(String trAddress) {
		AsrOnlineParams.trAddress = trAddress;
	}

	public static int getTrPort() {
		return trPort;
	}

	/**
	 * Replaces only the port read at class load; the address set there stays until setTrAddress
	 * changes it.
	 */
	public static void setTrPort(int trPort) {
		AsrOnlineParams.trPort = trPort;
	}

	public static String getDeviceToken() {
		return deviceToken;
	}

	public static void setDeviceToken(String deviceToken) {
		AsrOnlineParams.deviceToken = deviceToken;
	}
}
