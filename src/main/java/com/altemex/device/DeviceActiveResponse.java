/*
 * Has only getters and no constructor taking values, so fields are filled by decoding that writes
 * them directly.
 */
package com.altemex.device;

/**
 * 设备激活结果：token 和有效时间（秒）
 */
public class DeviceActiveResponse {
    private String token;
    private long validTime;

    public String getToken() {
        return token;
    }

    public long getValidTime() {
        return validTime;
    }
}
