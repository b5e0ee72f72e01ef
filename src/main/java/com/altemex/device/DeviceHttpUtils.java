/*
 * Obtains and keeps a device token for online speech recognition by posting a signed, form-encoded
 * activation request and caching the result in shared preferences. getDeviceToken is the single
 * entry point: it reuses a stored token while enough lifetime remains, and otherwise posts a
 * request. The request's callback stores the token and schedules the next call through a
 * main-looper handler. Failures re-enter getDeviceToken after a pause, while a rejecting device
 * code clears needRetry so later calls stop posting. The body and its SHA-1 signature are built
 * from the same request fields, and the signature also includes the app secret.
 */
package com.altemex.device;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.altemex.http.HttpUtils;
import com.altemex.http.ResponseCallBack;
import com.altemex.sdk.asr.param.AsrOnlineParams;
import com.altemex.sdk.asr.param.AsrParams;
import com.altemex.sdk.config.SdkConfig;
import com.altemex.sdk.service.utils.SharedPreferencesHelper;
import com.altemex.sdk.utils.SdkLogMgr;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DeviceHttpUtils {
    private static final String TAG = "DeviceHttpUtils";
    public static final String CODE_DEVICE_SUCCESS = "dc_0000";
    public static final String CODE_DEVICE_ERROR_TIME = "dc_0002";
    public static final String CODE_DEVICE_ERROR_RESPONSE_PRE = "dc_";
    /**
     * Ten minutes in milliseconds; a stored token counts as valid only while more than this
     * remains before it expires.
     */
    private static final int ACCESS_DELTA = 10 * 60 * 1000;


    private DeviceHttpUtils() {
    }

    private static final String DEVICE_TOKEN = "DEVICE_TOKEN";
    private static final String DEVICE_VALID_TIME = "DEVICE_VALID_TIME";
    private static final String DEVICE_REFRESH_TIME = "DEVICE_REFRESH_TIME";

    /**
     * Sent as the memo field of every activation request built after it is set, and folded into
     * the signature.
     */
    private static String memo = "";

    public static void setMemo(String memo) {
        DeviceHttpUtils.memo = memo;
    }

    /**
     * Runs on the main thread; any delivered message simply re-enters getDeviceToken, so a
     * scheduled message acts as a token refresh.
     */
    private static Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            getDeviceToken();
        }
    };

    private static void getTokenDelayed(long delay) {
        SdkLogMgr.d(TAG, "getTokenDelayed:" + delay);
        // Drops any pending refresh first, so at most one scheduled message is outstanding at a
        // time.
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessageDelayed(0, delay);
    }


    /**
     * Process-wide; once a device-specific error code clears it, this class posts no further
     * activation request, though a still-valid stored token is still loaded.
     */
    private static boolean needRetry = true;

    public static void getDeviceToken() {
        if (!AsrParams.isNeedDeviceActive()) {
            return;
        }
        // Checked before needRetry, so a cached token is restored and its refresh rescheduled even
        // after activation was refused.
        if (hasValidDeviceToken()) {
            return;
        }
        if (!needRetry) return;
        final DeviceActiveRequest request = new DeviceActiveRequest(memo);
        String url = AsrParams.getDeviceUrl();
        String formatParam = formatParam(request);
        HttpUtils.post(TAG, url, null, HttpUtils.MEDIA_TYPE_WWW, formatParam, false, new ResponseCallBack<DeviceBaseResponse<DeviceActiveResponse>>() {
            @Override
            public void onError(String message) {
                retry();
            }

            @Override
            public void onResponse(DeviceBaseResponse<DeviceActiveResponse> response) {
                // A response counts as success only with the success code and a non-null result;
                // validTime is in seconds.
                if (response != null && CODE_DEVICE_SUCCESS.equals(response.getReturnCode()) && response.getResult() != null) {
                    AsrOnlineParams.setDeviceToken(response.getResult().getToken());
                    SharedPreferencesHelper.getInstance().saveLongValue(DEVICE_VALID_TIME, response.getResult().getValidTime());
                    SharedPreferencesHelper.getInstance().saveStringValue(DEVICE_TOKEN, response.getResult().getToken());
                    // The refresh time saved here is the base that hasValidDeviceToken adds the
                    // lifetime to; for validTime 3600 the next call is scheduled after 3,600,000 −
                    // 300,000 = 3,300,000 ms.
                    SharedPreferencesHelper.getInstance().saveLongValue(DEVICE_REFRESH_TIME, System.currentTimeMillis());
                    // Refresh the token five minutes before it expires
                    getTokenDelayed(response.getResult().getValidTime() * 1000L - (5 * 60 * 1000L));
                } else if (response != null && CODE_DEVICE_ERROR_TIME.equals(response.getReturnCode())) {
                    // The time-error code is tested before the generic prefix check because it
                    // also starts with that prefix, so it leads to a retry instead of disabling
                    // retries.
                    SdkLogMgr.d(TAG, request.getUdid() + "：time not right");
                    retry();
                } else if (response != null && response.getReturnCode() != null && response.getReturnCode().startsWith(CODE_DEVICE_ERROR_RESPONSE_PRE)) {
                    // Any other code starting with "dc_" stops retries, including the success code
                    // when its result is null.
                    needRetry = false;
                    SdkLogMgr.d(TAG, request.getUdid() + ":has no active:" + response.getReturnCode());
                } else {
                    // A null response, a null code, or a code without the prefix all lead to
                    // another attempt.
                    retry();
                }
            }
        });
    }


    private static boolean hasValidDeviceToken() {
        long validTime = SharedPreferencesHelper.getInstance().getLongValue(DEVICE_VALID_TIME);
        long lastTime = SharedPreferencesHelper.getInstance().getLongValue(DEVICE_REFRESH_TIME);

        // validTime is in seconds and lastTime in milliseconds, so the sum is the expiry instant
        // in milliseconds.
        long endTime = 1000 * validTime + lastTime;

        boolean valid = false;
        // Example: validTime 7200 saved at T; at T + 6,000,000 ms, 1,200,000 ms remain, more than
        // ACCESS_DELTA, so the token is reused.
        if ((endTime - DeviceHttpUtils.ACCESS_DELTA) > System.currentTimeMillis()) {
            valid = true;
        }

        if (valid) {
            AsrOnlineParams.setDeviceToken(SharedPreferencesHelper.getInstance().getStringValue(DEVICE_TOKEN, ""));
            // Continuing that example, the refresh fires 1,200,000 − 300,000 = 900,000 ms later;
            // because more than ten minutes remain whenever this runs, the delay is always over
            // five minutes.
            getTokenDelayed(endTime - (5 * 60 * 1000) - System.currentTimeMillis());
        }

        return valid;
    }

    public static void retry() {
        try {
            // Blocks the calling thread for three seconds before trying again; the retry re-runs
            // every check in getDeviceToken, so a token stored meanwhile or a cleared needRetry
            // ends the loop.
            Thread.sleep(3000);
            getDeviceToken();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public static String formatParam(DeviceActiveRequest request) {
        StringBuilder content = new StringBuilder();
        try {
            // appKey is appended as is, while the other values are URL-encoded as UTF-8.
            content.append("appKey=").append(request.getAppKey()).append("&");
            content.append("udid=").append(URLEncoder.encode(request.getUdid(), "UTF-8")).append("&");
            content.append("timestamp=").append(URLEncoder.encode(String.valueOf(request.getTimestamp()), "UTF-8")).append("&");
            content.append("memo=").append(URLEncoder.encode(String.valueOf(request.getMemo()), "UTF-8")).append("&");
            content.append("signature=").append(URLEncoder.encode(buildActivateSignature(request), "UTF-8"));
        } catch (Exception e) {
            // On failure the partly built body is still returned after logging.
            SdkLogMgr.e(TAG, e.toString());
        }
        return content.toString();
    }

    private static String buildActivateSignature(DeviceActiveRequest request) {
        List<String> stringList = new ArrayList<>();
        stringList.add(request.getAppKey());
        stringList.add(request.getUdid());
        stringList.add(String.valueOf(request.getTimestamp()));
        stringList.add(request.getMemo());
        // The app secret enters the signature but is never sent in the body.
        stringList.add(SdkConfig.getAppSecret());
        String signature = buildSignature(stringList);
        SdkLogMgr.d(TAG, signature);
        return signature;
    }

    public static String buildSignature(List<String> params) {
        if (params == null || params.isEmpty()) {
            return "";
        }
        // Sorts the caller's list in place by natural String order, so the signature does not
        // depend on the order the values were added.
        Collections.sort(params);
        StringBuilder content = new StringBuilder();
        for (String param : params) {
            param = param == null ? "" : param;
            // Values are joined with no separator, e.g. ["b", "a", "c"] hashes "abc".
            content.append(param);
        }
        return getSHA1Digest(content.toString());
    }

    public static String getSHA1Digest(String content) {
        byte[] btOutput;
        String digest = "";
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            byte[] bs = content.getBytes("UTF-8");
            btOutput = md.digest(bs);
            digest = byte2hex(btOutput);
            return digest;
        } catch (Exception e) {
        }
        // Any exception leaves the result as the empty string.
        return digest;

    }

    private static String byte2hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        String hex;
        for (int n = 0; n < b.length; n++) {
            // Masking turns a negative byte into 0..255, e.g. -1 becomes ff; single digits get a
            // leading zero, so a 20-byte SHA-1 result becomes 40 uppercase hex characters.
            hex = Integer.toHexString(b[n] & 0xFF);
            if (hex.length() == 1)
                sb.append("0");
            sb.append(hex.toUpperCase());
        }
        return sb.toString();
    }
}
