/*
 * Sends captured wake-word audio to a remote verification service and parses the JSON reply into
 * an OnlineCheckResult. Identity fields, the word and the local score go in headers, together with
 * a SHA-1 signature over those same values sorted and concatenated. The raw PCM goes in the body.
 * One static OkHttp client is shared, and any failure returns null.
 */
package com.altemex.sdk.asr.offline;

import com.altemex.http.HttpUtils;
import com.altemex.sdk.service.utils.JsonTool;
import com.altemex.sdk.config.SdkConfig;
import com.altemex.sdk.utils.SdkLogMgr;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class OnlineWakeUpCheck {

	private final static String TAG = "OnlineWakeUpCheck";
	/**
	 * The endpoint can be overridden with a system property.
	 */
	private final static String URL = System.getProperty("altemex.wakeup.check.url", "http://203.0.113.10:9999/wakeup/m/v1/wakeup");
	/**
	 * The call runs synchronously on the caller's thread, so these 1 s connect and 2 s read and
	 * write limits bound how long recognition stalls.
	 */
	private static OkHttpClient okHttpClient = new OkHttpClient.Builder()
			.retryOnConnectionFailure(true)
			.connectTimeout(1000, TimeUnit.MILLISECONDS)
			.readTimeout(2000, TimeUnit.MILLISECONDS)
			.writeTimeout(2000, TimeUnit.MILLISECONDS).build();

	private OnlineWakeUpCheck() {

	}

	public static OnlineCheckResult onlineCheckWakeUp(
			final byte[] wakeUpCache, String wakeUpWord, double score) {
		try {
			SdkLogMgr.d(TAG, "onlineCheckWakeUp start");
			String appKey = SdkConfig.getAppKey();
			String udid = SdkConfig.getDeviceUdid();
			String audioCodec = "pcm";
			String userId = "testUser";
			String timestamp = String.valueOf(System.currentTimeMillis());
			// Encoded before signing so the header value and the signed value match and the header
			// stays ASCII.
			wakeUpWord = URLEncoder.encode(wakeUpWord, "utf-8");
			List<String> paramList = new ArrayList<String>();
			paramList.add(appKey);
			paramList.add(udid);
			paramList.add(userId);
			paramList.add(audioCodec);
			paramList.add(wakeUpWord);
			paramList.add(timestamp);
			paramList.add(String.valueOf(score));
			// Signs exactly the values sent as headers, so the server can recompute the signature.
			String sign = buildSignature(paramList);

			Request.Builder builder = new Request.Builder().url(URL).tag(TAG);
			builder.addHeader("appkey", appKey);
			builder.addHeader("udid", udid);
			builder.addHeader("userid", userId);
			builder.addHeader("audiocodec", audioCodec);
			builder.addHeader("wakeupword", wakeUpWord);
			builder.addHeader("timestamp", timestamp);
			builder.addHeader("score", String.valueOf(score));
			builder.addHeader("signature", sign);
			builder.post(new RequestBody() {
				@Override
				public MediaType contentType() {
					return HttpUtils.MEDIA_TYPE_TEXT;
				}

				@Override
				public long contentLength() {
					return wakeUpCache.length;
				}

				@Override
				public void writeTo(BufferedSink sink) throws IOException {
					if (wakeUpCache != null) {
						Source source = Okio.source(new ByteArrayInputStream(wakeUpCache));
						Buffer buf = new Buffer();
						// Copies the audio into the sink in 2048-byte reads until the source is
						// exhausted.
						for (long readCount; (readCount = source.read(buf, 2048)) != -1;) {
							sink.write(buf, readCount);
						}
					}
				}
			});
			Request request = builder.build();
			Response response = okHttpClient.newCall(request).execute();
			// The status code is not checked; whatever body returns is parsed.
			String result = new String(response.body().bytes());
			SdkLogMgr.d(TAG, "onlineCheckWakeUp:" + result);
			return JsonTool.fromJson(result,OnlineCheckResult.class);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	private static String buildSignature(List<String> paramList) {
		// Natural string ordering makes the signature independent of insertion order; for example
		// ["b","a"] concatenates to "ab", and a null value contributes nothing.
		Collections.sort(paramList);
		StringBuilder builder = new StringBuilder();
		for (String param : paramList) {
			builder.append(param == null ? "" : param);
		}
		return getSHA1Digest(builder.toString());

	}

	private static String getSHA1Digest(String data) {
		try {
			byte[] bytes = MessageDigest.getInstance("SHA-1").digest(
					data.getBytes("UTF-8"));
			return byte2hex(bytes);
		} catch (Exception e) {
		}
		// Null is returned if the digest or encoding fails.
		return null;
	}

	private static String byte2hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		String hex = "";
		for (int i = 0; i < b.length; i++) {
			// Masking with 0xFF removes sign extension, and single digits are zero-padded: byte -1
			// gives "FF" and 10 gives "0A".
			hex = Integer.toHexString(b[i] & 0XFF);
			if (hex.length() == 1) {
				sb.append("0");
			}
			sb.append(hex.toUpperCase());
		}
		return sb.toString();

	}

}
