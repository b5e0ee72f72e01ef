/*
 * Holds one native online client handle and runs each recognition session on a new OnlineAsrThread
 * bound to that handle. init must succeed before startAsr can start a session. cancelAsr and
 * stopAsr both end the current session and clear it so another can start, and release ends any
 * session before destroying the handle.
 */
package com.altemex.sdk.asr.online;

import cn.gardario.asr.JniUscClient;

import com.altemex.device.DeviceHttpUtils;
import com.altemex.sdk.asr.audiosource.IAudioSource;
import com.altemex.sdk.asr.audiosource.JniAudioSource;
import com.altemex.sdk.asr.param.AsrOnlineParams;
import com.altemex.sdk.asr.record.AltemexRecordThread;
import com.altemex.sdk.utils.SdkLogMgr;

public class AltemexOnlineEngine {

    private OnlineAsrThread onlineAsrThread;
    private JniUscClient juc = new JniUscClient();
    private long onlineHandle = 0;

    /**
     * Returns whether the native client was created. On success it records the audio source
     * feeding it: "ssp:" plus the board version for a JniAudioSource, the simple class name for
     * any other source, or "androidRecord" when audioSource is null. It then requests the device
     * token.
     */
    public boolean init(IAudioSource audioSource) {
        onlineHandle = juc.createNative(AsrOnlineParams.getTrAddress(),
                AsrOnlineParams.getTrPort());
        if (onlineHandle != 0) {
            String memo = "androidRecord";
            if (audioSource != null && audioSource instanceof JniAudioSource) {
                memo = "ssp:" + audioSource.get4MicBoardVersion();
                SdkLogMgr.d("ssp memo:" + memo);
            } else if (audioSource != null) {
                memo = audioSource.getClass().getSimpleName();
            }
            DeviceHttpUtils.setMemo(memo);
            DeviceHttpUtils.getDeviceToken();
        }
        return onlineHandle != 0;
    }

    /**
     * A new thread is built per session because a Thread can be started only once. Returns false
     * when a session is still held or init produced no handle.
     */
    public boolean startAsr(AltemexRecordThread altemexRecordThread, boolean isOnlineOneshot) {
        SdkLogMgr.d("startAsr");
        if (onlineAsrThread != null) {
            SdkLogMgr.d("double startAsr");
            return false;
        }
        if (onlineHandle != 0) {
            onlineAsrThread = new OnlineAsrThread(juc, onlineHandle, isOnlineOneshot);
            return onlineAsrThread.startAsr(altemexRecordThread);
        } else {
            return false;
        }
    }

    public void cancelAsr() {
        SdkLogMgr.d("cancelAsr");
        if (onlineAsrThread != null) {
            try {
                onlineAsrThread.cancelAsr();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                onlineAsrThread = null;
            }
        }
    }

    /**
     * Unlike cancelAsr, this lets the thread send its buffered audio and final results before it
     * ends, and the call blocks until then.
     */
    public void stopAsr() {
        SdkLogMgr.d("stopAsr");
        if (onlineAsrThread != null) {
            try {
                onlineAsrThread.stopAsr();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                onlineAsrThread = null;
            }
        }
    }

    /**
     * The session is cancelled first because its thread uses onlineHandle. The handle is zeroed
     * even if destroy throws, so startAsr fails until init runs again.
     */
    public void release() {
        cancelAsr();
        try {
            if (onlineHandle != 0) {
                juc.destroyNative(onlineHandle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            onlineHandle = 0;
        }
    }

}
