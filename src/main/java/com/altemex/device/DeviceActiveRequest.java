/*
 * Builds an activation request by reading the app key and device UDID from SdkConfig at
 * construction. Later changes to SdkConfig do not alter an existing request, and unset values stay
 * empty strings.
 */
package com.altemex.device;

import com.altemex.sdk.config.SdkConfig;

/**
 * 设备激活请求，appKey、udid 取自 SdkConfig，时间戳（毫秒）为创建时间
 */
public class DeviceActiveRequest {
    private String appKey;
    private String udid;
    private long timestamp;
    private String memo;

    public DeviceActiveRequest(String memo) {
        this.appKey = SdkConfig.getAppKey();
        this.udid = SdkConfig.getDeviceUdid();
        // Wall-clock milliseconds at creation, not when the request is sent.
        this.timestamp = System.currentTimeMillis();
        this.memo = memo;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getUdid() {
        return udid;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getMemo() {
        return memo;
    }
}
