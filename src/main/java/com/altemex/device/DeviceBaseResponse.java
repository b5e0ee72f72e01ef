/*
 * T is filled by the decoder from the type argument, for example DeviceActiveResponse in an
 * activation call.
 */
package com.altemex.device;

/**
 * 设备接口的返回：returnCode（dc_0000 成功）和结果
 */
public class DeviceBaseResponse<T> {
    private String returnCode;
    private T result;

    public String getReturnCode() {
        return returnCode;
    }

    public T getResult() {
        return result;
    }
}
