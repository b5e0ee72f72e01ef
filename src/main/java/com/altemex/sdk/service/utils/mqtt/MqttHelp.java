package com.altemex.sdk.service.utils.mqtt;

import com.altemex.sdk.service.utils.LogMgr;

/**
 * MQTT link of the device. No code in this program names a broker or connects, so on shutdown
 * there is no connection to close and disconnect only records the call.
 */
public class MqttHelp {

    private static final String TAG = "MqttHelp";
    private static MqttHelp instance = new MqttHelp();

    private MqttHelp() {
    }

    public static MqttHelp getInstance() {
        return instance;
    }

    public void disconnect() {
        LogMgr.d(TAG, "disconnect: no connection open");
    }
}
