/*
 * Enum of three init choices; MIX covers both engines named by the others.
 */
package com.altemex.sdk.tts.param;

/**
 * TTS初始化模式：离线和在线都初始化、只离线、只在线
 */
public enum AltemexTtsInitMode {
    MIX, OFFLINE, ONLINE
}
