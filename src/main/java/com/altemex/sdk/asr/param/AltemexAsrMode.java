package com.altemex.sdk.asr.param;

/**
 * Engines a recognition session (startAsr) runs on: both, only the online one, only the offline
 * one.
 */
public enum AltemexAsrMode {
    MIX, ONLINE, OFFLINE
}
