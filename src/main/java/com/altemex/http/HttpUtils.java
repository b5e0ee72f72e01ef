/*
 * get and post build a Request whose URL comes from buildUrl and which carries the caller's tag,
 * then pass it to execute. execute enqueues the request on the shared CLIENT. The OkHttp callback
 * reads the body and treats a non-2xx status as an error. It picks the decode type through
 * responseType and sends each result or error through deliver. deliver either posts to the lazily
 * created mainHandler or runs inline on the worker thread.
 */
package com.altemex.http;

import android.os.Handler;
import android.os.Looper;

import com.altemex.sdk.service.utils.JsonTool;
import com.altemex.sdk.utils.SdkLogMgr;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Asynchronous HTTP calls over one OkHttpClient. params go into the URL query; the JSON answer is
 * decoded into the callback's type argument. With callBackInMainThread the callback runs on the
 * main looper, otherwise on OkHttp's worker thread. Requests carry tag, so cancel(tag) drops them.
 */
public class HttpUtils {
    private static final String TAG = "HttpUtils";
    public static final MediaType MEDIA_TYPE_WWW = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
    public static final MediaType MEDIA_TYPE_STREAM = MediaType.parse("application/octet-stream");
    public static final MediaType MEDIA_TYPE_TEXT = MediaType.parse("text/plain; charset=utf-8");
    /**
     * Each phase times out after 10 seconds, and a timeout reaches the caller as onError through
     * onFailure.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS).build();
    /**
     * Created only on the first main-thread delivery, under getMainHandler's lock.
     */
    private static Handler mainHandler;

    private HttpUtils() {
    }

    public static <T> void get(String tag, String url, Map<String, String> params, boolean callBackInMainThread,
                               ResponseCallBack<T> callBack) {
        execute(new Request.Builder().url(buildUrl(url, params)).tag(tag).get().build(), callBackInMainThread, callBack);
    }

    public static <T> void post(String tag, String url, Map<String, String> params, MediaType mediaType, String body,
                                boolean callBackInMainThread, ResponseCallBack<T> callBack) {
        // OkHttp encodes the string in the media type's charset, or UTF-8 when the media type
        // names none.
        post(tag, url, params, RequestBody.create(mediaType, body), callBackInMainThread, callBack);
    }

    public static <T> void post(String tag, String url, Map<String, String> params, MediaType mediaType, byte[] body,
                                boolean callBackInMainThread, ResponseCallBack<T> callBack) {
        post(tag, url, params, RequestBody.create(mediaType, body), callBackInMainThread, callBack);
    }

    private static <T> void post(String tag, String url, Map<String, String> params, RequestBody body,
                                 boolean callBackInMainThread, ResponseCallBack<T> callBack) {
        // params still go into the URL query for POST; only the body is separate.
        execute(new Request.Builder().url(buildUrl(url, params)).tag(tag).post(body).build(), callBackInMainThread, callBack);
    }

    /**
     * Cancels every queued or running request made with this tag; their callbacks are not called.
     */
    public static void cancel(String tag) {
        // tag must not be null, since equals is called on it; requests made with a null tag are
        // never matched.
        for (Call call : CLIENT.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : CLIENT.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    private static HttpUrl buildUrl(String url, Map<String, String> params) {
        // HttpUrl.get throws IllegalArgumentException for a malformed URL, on the caller's thread,
        // before anything is enqueued.
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Keys and values are percent-encoded, and the map's iteration order sets the
                // parameter order.
                builder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        return builder.build();
    }

    @SuppressWarnings("unchecked")
    private static <T> void execute(Request request, final boolean callBackInMainThread, final ResponseCallBack<T> callBack) {
        SdkLogMgr.d(TAG, request.method() + " " + request.url());
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Cancelled calls stay silent, which is how cancel(tag) suppresses callbacks.
                if (!call.isCanceled()) {
                    deliverError(e.toString());
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The body is read before the status check so that an error message includes
                    // what the server sent.
                    String body = response.body().string();
                    if (!response.isSuccessful()) {
                        deliverError("http " + response.code() + ":" + body);
                        return;
                    }
                    Type type = responseType(callBack);
                    // Takes the raw body for String and decodes JSON otherwise. For example, a
                    // callback implementing
                    // ResponseCallBack<DeviceBaseResponse<DeviceActiveResponse>> gets that full
                    // parameterized type.
                    final T result = type == String.class ? (T) body : JsonTool.<T>fromJson(body, type);
                    deliver(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onResponse(result);
                        }
                    });
                } catch (Exception e) {
                    // Catches read and decode failures. When delivery runs inline, an exception
                    // thrown by callBack.onResponse also lands here and becomes an onError.
                    deliverError(e.toString());
                } finally {
                    // Closing releases the connection even on error paths.
                    response.close();
                }
            }

            private void deliverError(final String message) {
                SdkLogMgr.e(TAG, "onError:" + message);
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onError(message);
                    }
                });
            }

            private void deliver(Runnable runnable) {
                if (callBackInMainThread) {
                    getMainHandler().post(runnable);
                } else {
                    // Inline delivery runs on OkHttp's worker thread, so the callback must not
                    // touch the UI.
                    runnable.run();
                }
            }
        });
    }

    /**
     * synchronized so that concurrent worker threads create only one Handler.
     */
    private static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /**
     * The T of ResponseCallBack&lt;T&gt; as the callback's class (or a superclass) declares it,
     * e.g. DeviceBaseResponse&lt;DeviceActiveResponse&gt;; String when none is given.
     */
    private static Type responseType(ResponseCallBack<?> callBack) {
        // Walks the class and its superclasses but only their directly declared interfaces. A
        // lambda, a raw implementation or an inherited subinterface therefore yields no match.
        for (Class<?> c = callBack.getClass(); c != null; c = c.getSuperclass()) {
            for (Type type : c.getGenericInterfaces()) {
                if (type instanceof ParameterizedType
                        && ((ParameterizedType) type).getRawType() == ResponseCallBack.class) {
                    // A callback declared as new ResponseCallBack<OnlineCheckResult>() {} returns
                    // OnlineCheckResult here.
                    return ((ParameterizedType) type).getActualTypeArguments()[0];
                }
            }
        }
        // With no parameterized ResponseCallBack found, the body is handed over as a plain String.
        return String.class;
    }
}
