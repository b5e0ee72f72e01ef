/*
 * Runs one online recognition session on its own thread. Audio chunks come from a buffer
 * registered with the record thread, or first from the offline wake-up cache in one-shot mode;
 * each chunk is fed to the native client, and the pending results are then read through option
 * queries and passed to AsrHandler. Callers write the volatile isRun and isStop flags, and the
 * loop reads them. startAsr must be called once to register the buffer and start the thread, and
 * cancelAsr or stopAsr block until it ends. On every exit the native session is cancelled, the
 * buffer is unregistered and the saved PCM is closed.
 */
package com.altemex.sdk.asr.online;

import android.text.TextUtils;

import cn.gardario.asr.JniUscClient;

import com.altemex.sdk.asr.audiosource.DynamicByteBuffer;
import com.altemex.sdk.asr.handler.AsrHandler;
import com.altemex.sdk.asr.offline.OfflineAsrThread;
import com.altemex.sdk.asr.param.AsrOnlineEngineParams;
import com.altemex.sdk.asr.param.AsrOnlineNluParams;
import com.altemex.sdk.asr.param.AsrOnlineParams;
import com.altemex.sdk.asr.param.AsrParams;
import com.altemex.sdk.asr.record.AltemexRecordThread;
import com.altemex.sdk.config.SdkConfig;
import com.altemex.sdk.utils.PcmUtils;
import com.altemex.sdk.utils.SdkLogMgr;
import com.altemex.sdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OnlineAsrThread extends Thread {
    private volatile boolean isRun = false;
    private volatile boolean isStop = false;
    private AltemexRecordThread altemexRecordThread;
    private JniUscClient juc;
    private DynamicByteBuffer dynamicByteBuffer;
    private long handle;

    private String onlineAsrName;

    /**
     * Per-iteration state: whether a chunk was read, and how many bytes of audioBuffer are valid.
     */
    private boolean getData = false;
    private byte[] audioBuffer;
    private int size;

    /**
     * officialText accumulates every formal result of the session, while tempText holds only the
     * latest partial one, so the reported text is their concatenation.
     */
    private String officialText;
    private String tempText;

    /**
     * Results collected during one handleResult call when typed results are requested; they are
     * sent after the status loop finishes.
     */
    private List<OnlineAsrResult> onlineAsrResultList = new ArrayList<OnlineAsrResult>();

    private boolean isOnlineOneshot;

    public OnlineAsrThread(JniUscClient juc, long onlineHandle, boolean isOnlineOneshot) {
        this.juc = juc;
        // Capacity is 10 * 32000 = 320000 bytes. Live audio reaches this thread only through this
        // buffer, once startAsr registers it.
        dynamicByteBuffer = new DynamicByteBuffer(10 * 32000, false);
        size = 0;
        handle = onlineHandle;
        this.isOnlineOneshot = isOnlineOneshot;

        setPriority(Thread.MAX_PRIORITY);
        // Each read from the live buffer takes exactly one chunk of this size.
        audioBuffer = new byte[AsrParams.getAsrBufferSize()];
    }

    @Override
    public void run() {
        super.run();
        try {
            SdkLogMgr.d("tr address:" + AsrOnlineParams.getTrAddress() + ":" + AsrOnlineParams.getTrPort());
            SdkLogMgr.d("createNative:" + handle);
            if (handle != 0) {
                // Options must be set before juc.start, which opens the session that the later
                // recognize calls feed.
                setParams(isOnlineOneshot);
                officialText = "";
                tempText = "";
                int startRet = juc.start(handle);
                String sessionId = getOptionValue(21);
                SdkLogMgr.d("sessionId:" + sessionId + ",startRet:" + startRet);
                // The session id from the client names the file that savePcm writes when recording
                // is enabled.
                onlineAsrName = StringUtils.getDateStr() + "-" + sessionId + ".pcm";
                while (isRun) {
                    getData = false;
                    // Cached wake-up audio is drained first. Once the cache returns 0 bytes,
                    // one-shot mode is switched off, so the cache is not read again in this
                    // session.
                    if (isOnlineOneshot) {
                        SdkLogMgr.d("wakeUpCache:" + OfflineAsrThread.getDynamicByteStack().getSize());
                        size = OfflineAsrThread.getDynamicByteStack().getBuffer(audioBuffer, audioBuffer.length);
                        if (size > 0) {
                            getData = true;
                        } else {
                            isOnlineOneshot = false;
                        }
                    }

                    if (!getData) {
                        // The live buffer reports either a whole chunk or nothing, so a successful
                        // read counts as the full audioBuffer length.
                        getData = dynamicByteBuffer.getBuffer(audioBuffer, audioBuffer.length);
                        if (getData) {
                            size = audioBuffer.length;
                        }
                    }

                    if (getData) {
                        int recognizeCode = juc.recognize(handle, audioBuffer, size);
                        PcmUtils.savePcm(onlineAsrName, audioBuffer, size, AsrParams.isSaveRecord());
                        SdkLogMgr.pro("recognizeCode:" + recognizeCode);
                        // A positive code means the chunk was accepted, and code 5 also raises
                        // event 3205 before the results are read. Zero or a negative code is
                        // reported as an error and ends the loop without final results.
                        if (recognizeCode > 0) {
                            if (recognizeCode == 5) { // 服务器端vad,自动结束识别
                                SdkLogMgr.d("send server vad stop");
                                AsrHandler.callBackEvent(3205);
                            }
                            handleResult(false);
                        } else {
                            SdkLogMgr.e("recognizeCode:" + recognizeCode);
                            AsrHandler.callBackError(recognizeCode);
                            break;
                        }
                    } else {
                        // A stop request is honored only when no audio is waiting, so buffered
                        // audio is sent before juc.stop and the final handleResult(true).
                        if (isStop) {
                            SdkLogMgr.e("isStop true");
                            juc.stop(handle);
                            handleResult(true);
                            break;
                        } else {
                            try {
                                // Polls every 10 ms while the buffer is empty.
                                sleep(10);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every exit path, including cancel, error and exception. The native session
            // is cancelled, isRun is cleared so the callers' checks see the end, and the buffer is
            // detached from the record thread.
            try {
                if (handle != 0) {
                    juc.cancel(handle);
                }
                isRun = false;
                altemexRecordThread.removeRecordBuffer(dynamicByteBuffer);
                PcmUtils.closePcm(onlineAsrName, AsrParams.isSaveRecord());
                SdkLogMgr.d("online asr cancel");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clearing isRun ends both the main loop and any running handleResult loop at their next
     * check, and no final results are sent. If the thread has already ended on its own, isRun is
     * false and no 3204 event is raised.
     */
    public void cancelAsr() {
        if (isRun) {
            isRun = false;
            SdkLogMgr.d("online cancelAsr");
            try {
                // Waits for the thread to end, so no later session meets it on the shared handle.
                join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            SdkLogMgr.d("online cancelAsr join end");
            AsrHandler.callBackEvent(3204);
        }
    }

    /**
     * Blocks until buffered audio has been sent and the last results delivered, then raises 3204.
     */
    public void stopAsr() {
        if (isRun) {
            isStop = true;
            SdkLogMgr.d("online stopAsr");
            try {
                join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            SdkLogMgr.d("online stopAsr join end");
            AsrHandler.callBackEvent(3204);
        }
    }

    /**
     * The buffer is cleared and registered before the thread starts, so it holds only audio
     * recorded from now on. isRun is set before start() so the loop does not exit at once.
     */
    public boolean startAsr(AltemexRecordThread altemexRecordThread) {
        SdkLogMgr.d("online startAsr");
        this.altemexRecordThread = altemexRecordThread;
        dynamicByteBuffer.clear();
        altemexRecordThread.addRecordBuffer(dynamicByteBuffer);
        isRun = true;
        isStop = false;
        start();
        AsrHandler.callBackEvent(3203);
        return true;
    }

    /**
     * Each setter is skipped when the handle is 0. The string option 22 is set only when the
     * device UDID is non-empty, while option 14 receives it either way.
     */
    private void setParams(boolean isOnlineOneshot) {
        AsrOnlineEngineParams.setOneshot(isOnlineOneshot);

        setOptionInt(1015, AsrOnlineParams.getRecognizeScene());

        setOptionString(9, SdkConfig.getAppKey());

        setOptionString(14, SdkConfig.getDeviceUdid());

        String engineParamJson = AsrOnlineEngineParams.toParamString();
        SdkLogMgr.d("engineParam:" + engineParamJson);
        setOptionString(34, engineParamJson);

        String nluParamJson = AsrOnlineNluParams.toParamString();
        SdkLogMgr.d("nluParam:" + nluParamJson);
        setOptionString(201, nluParamJson);

        setOptionInt(1028, AsrOnlineEngineParams.getOpusCompressRatio());

        if (!TextUtils.isEmpty(SdkConfig.getDeviceUdid())) {
            setOptionString(22, SdkConfig.getDeviceUdid());
        }

    }

    /**
     * Builds a JSON object holding the token and a fixed activateVersion, and returns "" if
     * building it fails.
     */
    private static String createTokenJson(String deviceToken) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("deviceToken", deviceToken);
            jsonObject.put("activateVersion", "v3.1");
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private void setOptionInt(int keyCode, int value) {
        if (juc != null && handle != 0) {
            juc.setOptionInt(handle, keyCode, value);
        }

    }

    private void setOptionString(int keyCode, String value) {
        if (juc != null && handle != 0) {
            juc.setOptionString(handle, keyCode, value);
        }
    }

    /**
     * Returns "" without calling native code when there is no client or no handle.
     */
    private String getOptionValue(int keyCode) {
        if (juc != null && handle != 0) {
            return juc.getOptionValue(handle, keyCode);
        } else {
            return "";
        }
    }

    /**
     * Reads results until the status option reports "no" or isRun is cleared. Unless origin
     * results are requested, formal text is appended and partial text replaces the previous
     * partial: formal "hello " then partial "wor" reports "hello wor", and a following formal
     * "world" reports "hello world". A packet whose JSON fails to parse or lacks a key is skipped,
     * and the loop queries again.
     */
    private void handleResult(boolean isLast) {
        SdkLogMgr.pro("handleResult:" + isLast);
        onlineAsrResultList.clear();
        while (isRun) {// 解析本次是否最后一包结果
            String feedBufferStatus = juc.getOptionValue(handle, 60);
            if (isLast) {
                SdkLogMgr.d("last feedBufferStatus:" + feedBufferStatus);
            }
            if ("no".equals(feedBufferStatus)) {
                break;
            } else {
                try {
                    String asrResult = getOptionValue(61);
                    SdkLogMgr.d("feedBufferStatus:" + feedBufferStatus + ",asrResult:" + asrResult);
                    if (!AsrParams.isReturnOriginResult()) {
                        JSONObject asrJson = new JSONObject(asrResult);
                        if (!asrResult.contains("nlu")) {
                            if ("formal".equals(feedBufferStatus)) {
                                officialText += asrJson.getString("asr_recongize");
                                tempText = "";
                            } else {
                                tempText = asrJson.getString("asr_recongize");
                                if (tempText == null) {
                                    tempText = "";
                                }
                            }
                            asrJson.put("asr_recongize", officialText + tempText);
                        } else {
                            // Packets containing "nlu" report their text field as the recognized
                            // text and leave the accumulated text unchanged.
                            asrJson.put("asr_recongize", asrJson.getString("text"));
                        }
                        if (!AsrParams.isAsrResultWithType()) {
                            AsrHandler.callBackResult(3202, asrJson.toString());
                        } else {
                            onlineAsrResultList.add(new OnlineAsrResult(feedBufferStatus, asrJson));
                        }
                    } else {
                        AsrHandler.callBackResult(3202, asrResult);
                    }
                } catch (Exception e) {
                    continue;
                }
            }
        }
        // Collected packets are sent with their type. last is true only for the final packet of
        // the final call, and only if that packet is formal. When nothing was collected on the
        // final call, the fixed payload below is sent as the last result; in untyped mode the list
        // stays empty, so this happens on every final call.
        if (!AsrParams.isReturnOriginResult()) {
            if (onlineAsrResultList.size() > 0) {
                for (int i = 0; i < onlineAsrResultList.size(); i++) {
                    OnlineAsrResult onlineAsrResult = onlineAsrResultList.get(i);
                    try {
                        JSONObject jsonObject = onlineAsrResult.getResult();
                        jsonObject.put("type", onlineAsrResult.getType());
                        jsonObject.put("last", isLast && i == onlineAsrResultList.size() - 1 && "formal".equals(onlineAsrResult.getType()));
                        AsrHandler.callBackResult(3202, jsonObject.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } else if (isLast) {
                AsrHandler.callBackResult(3202,
                        "{\n" + "    \"asr_recongize\":\" \",\n" + "    \"rc\":2,\n" + "    \"last\":true,\n" + "    \"returnCode\":0,\n"
                                + "    \"code\":\"ANSWER\",\n" + "    \"retTag\":\"nlu\",\n"
                                + "    \"service\":\"cn.gardario.error\",\n" + "    \"nluProcessTime\":\"0\",\n" + "    \"text\":\"\",\n"
                                + "    \"history\":\"cn.gardario.error\",\n" + "    \"error\":{\n" + "        \"code\":\"2040\",\n"
                                + "        \"message\":\"text参数缺失或无效gmf\"\n" + "    }\n" + "}");

            }
        }

    }

}
