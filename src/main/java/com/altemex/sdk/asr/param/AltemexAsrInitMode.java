package com.altemex.sdk.asr.param;

/**
 * Engines that AltemexAsrEngine.init() builds: both, only the offline one, only the online one.
 */
public enum AltemexAsrInitMode {
    MIX, OFFLINE, ONLINE
}
