package com.altemex.sdk.config;

/**
 * App key, app secret and device UDID shared by the ASR and TTS engines. They start empty, not
 * null, because they go into request headers and signatures as they are.
 */
public class SdkConfig {
    private static String appKey = "";
    private static String appSecret = "";
    private static String deviceUdid = "";

    private SdkConfig() {
    }

    public static String getAppKey() {
        return appKey;
    }

    public static void setAppKey(String appKey) {
        SdkConfig.appKey = appKey;
    }

    public static String getAppSecret() {
        return appSecret;
    }

    public static void setAppSecret(String appSecret) {
        SdkConfig.appSecret = appSecret;
    }

    public static String getDeviceUdid() {
        return deviceUdid;
    }

    public static void setDeviceUdid(String deviceUdid) {
        SdkConfig.deviceUdid = deviceUdid;
    }
}
