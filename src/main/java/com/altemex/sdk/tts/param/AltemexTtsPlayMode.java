/*
 * Two-value enum; unlike the init mode it has no mixed choice.
 */
package com.altemex.sdk.tts.param;

/**
 * TTS播放模式：在线合成或离线合成
 */
public enum AltemexTtsPlayMode {
    ONLINE, OFFLINE
}
