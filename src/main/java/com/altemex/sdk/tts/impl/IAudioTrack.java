package com.altemex.sdk.tts.impl;

/**
 * 播放音频接口：16 bit 单声道 PCM，采样率为 TtsParams.getTtsSampleRate()
 */
public interface IAudioTrack {
    /**
     * 打开音频输出
     *
     * @return 0 成功，其他失败
     */
    int openAudioOut();

    /**
     * 写入要播放的PCM数据
     *
     * @return 写入的字节数，小于0为失败
     */
    int writeData(byte[] data, int size);

    /**
     * 关闭音频输出
     */
    void closeAudioOut();
}
