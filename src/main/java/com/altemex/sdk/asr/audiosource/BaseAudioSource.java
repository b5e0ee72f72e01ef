package com.altemex.sdk.asr.audiosource;

/**
 * Base of the single-microphone sources: they open, read and close; the 4-mic board calls do
 * nothing here (0 for success, no board version, no DOA angle).
 */
public abstract class BaseAudioSource implements IAudioSource {

    @Override
    public int set4MicSSLON(int nMode) {
        return 0;
    }

    @Override
    public int set4MicDelayTime(int nDelayTime) {
        return 0;
    }

    @Override
    public int set4MicUtteranceTimeLen(int setsize) {
        return 0;
    }

    @Override
    public void set4MicWakeUpStatus(boolean isWakeup) {
    }

    @Override
    public int set4MicDebugMode(int nMode) {
        return 0;
    }

    @Override
    public String get4MicBoardVersion() {
        return "";
    }

    @Override
    public int close4MicAlgorithm(int nMode) {
        return 0;
    }

    /**
     * -1: no angle (a valid one is 0..360).
     */
    @Override
    public int get4MicDoaResult() {
        return -1;
    }

    @Override
    public int getUniAudioRecorderCount() {
        return 0;
    }

    @Override
    public boolean isNeedDoa() {
        return false;
    }

    @Override
    public void calc4MicDoaResult() {
    }
}
