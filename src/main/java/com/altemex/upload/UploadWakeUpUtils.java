/*
 * Uploads a captured wake-up audio buffer, with its word, score and engine version, to an HTTP
 * endpoint. uploadWakeUpWordCache copies the data, fills form parameters from SDK config, signs
 * them with an uppercase hex SHA-1 over app key, device id, raw word, "pcm", app secret and score,
 * then hands everything to HttpUtils.post with a callback that only logs errors. Null data is
 * skipped, and exceptions are printed rather than thrown.
 */
package com.altemex.upload;

import com.altemex.http.HttpUtils;
import com.altemex.http.ResponseCallBack;
import com.altemex.sdk.asr.param.AsrOfflineParams;
import com.altemex.sdk.config.SdkConfig;
import com.altemex.sdk.utils.SdkLogMgr;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;

public class UploadWakeUpUtils {
    private static final String TAG = "UploadWakeUpUtils";
    private static final String URL="http://speech-upload.example:8080/uc/m/v2/upload";

    private UploadWakeUpUtils() {
    }

    public static void uploadWakeUpWordCache(byte[] data, String wakeUpWord, double score, String engineVersion) {
        if (data == null) {
            return;
        }
        SdkLogMgr.d(TAG, "uploadWakeUpWordCache:" + data.length + ",engineVersion:" + engineVersion);
        // The upload works from its own copy, not the caller's array.
        final byte[] cacheData = new byte[data.length];
        System.arraycopy(data, 0, cacheData, 0, data.length);

        try {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("K", SdkConfig.getAppKey());
            params.put("UI", SdkConfig.getDeviceUdid());
            // Sent URL-encoded, but the signature below hashes the raw word.
            params.put("WakeupWord", URLEncoder.encode(wakeUpWord, "utf-8"));
            params.put("AC", "pcm");
            params.put("Score", String.valueOf(score));
            params.put("EngineVersion", engineVersion);
            params.put("Modelid", String.valueOf(AsrOfflineParams.getWakeUpModel()));

            // Concatenation order defines the signature; score becomes a string the same way
            // String.valueOf does above, so both sides match.
            String signTemp = SdkConfig.getAppKey() + SdkConfig.getDeviceUdid() + wakeUpWord + "pcm" + SdkConfig
                    .getAppSecret() +
                    score;

            String sign = getSHA1Digest(signTemp);
            SdkLogMgr.d(TAG, "sign after:"+sign);


            SdkLogMgr.d(TAG, "EngineVersion:"+engineVersion);
            params.put("Signature", sign);


            ResponseCallBack targetCallback = new ResponseCallBack<UploadWakeUpWordResponse>() {

                @Override
                public void onError(String message) {

                    SdkLogMgr.d(TAG, "onError:" + message);
                }

                @Override
                public void onResponse(UploadWakeUpWordResponse response) {

                }
            };

            // The system property altemex.upload.url, when set, overrides the default URL.
            HttpUtils.post(TAG, System.getProperty("altemex.upload.url", URL), params, HttpUtils.MEDIA_TYPE_STREAM, cacheData, false, targetCallback);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null if hashing fails, and that null is then stored as the Signature parameter.
     */
    private static String getSHA1Digest(String data) {
        String ret = null;
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-1");
            byte[] bytes = data.getBytes("UTF-8");
            byte[] digestBytes = sha.digest(bytes);
            ret = byte2hex(digestBytes);
        } catch (Exception e) {
        }
        return ret;

    }

    private static String byte2hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        String hex = "";
        for (int i = 0; i < b.length; i++) {

            // Masking stops sign extension; one-digit values are zero-padded, so 0x0A becomes "0A"
            // and a 20-byte digest yields 40 characters.
            hex = Integer.toHexString(b[i] & 0xff);
            if (hex.length() == 1) {
                sb.append("0");
            }

            sb.append(hex.toUpperCase());
        }
        return sb.toString();
    }

}
