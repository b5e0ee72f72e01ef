package com.altemex.sdk.tts.impl;

/**
 * TTS回调接口：2202 开始播放，2201 播放结束；-30000 打开音频输出失败，-30001 合成或播放失败
 */
public interface ITtsEventListener {
    void onEvent(int event);

    void onError(int error);
}
