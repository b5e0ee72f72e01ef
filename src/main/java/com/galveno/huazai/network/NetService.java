package com.galveno.huazai.network;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galveno.huazai.BuildConfig;
import com.galveno.huazai.bean.AppUpdateInfo;
import com.galveno.huazai.bean.ClockInRequestBody;
import com.galveno.huazai.bean.ClockInResult;
import com.galveno.huazai.bean.MessageIsReadRequestBody;
import com.galveno.huazai.bean.MessageListRequestBody;
import com.galveno.huazai.bean.MessageListResult;
import com.galveno.huazai.bean.RecordInfoRequestBody;
import com.galveno.huazai.bean.RewardRecordResult;
import com.galveno.huazai.bean.UserInfoRequestBody;
import com.galveno.huazai.bean.UserInfoResult;
import com.galveno.huazai.bean.UserLoginRequestBody;
import com.galveno.huazai.bean.UserLoginResult;
import com.galveno.huazai.network.callback.AppUpdateCallback;
import com.galveno.huazai.network.callback.ClockCallback;
import com.galveno.huazai.network.callback.MessageListCallback;
import com.galveno.huazai.network.callback.RecordCallback;
import com.galveno.huazai.network.callback.UserCallback;
import com.galveno.huazai.utils.UserUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The back-end calls of ApiService. Every call is asynchronous and its callback runs on the main
 * thread. Callers that check for null get null when the back-end cannot be reached or reports an
 * error; the others get a result they can read (RecordCallback: ErrCode -1) or no call at all.
 */
public class NetService {
    private static final String TAG = NetService.class.getSimpleName();

    /**
     * Sent as Type with userLogin: the kind of client logging in.
     */
    private static final String LOGIN_TYPE = "robot";

    private static final Gson GSON = new Gson();

    private static String sBaseUrl;
    private static ApiService sApi;

    /**
     * One Retrofit for every NetService, built again only when the setting huazai.api.url changes.
     */
    private static synchronized ApiService api() {
        String baseUrl = System.getProperty("huazai.api.url", "http://api.huazai.example/");
        if (sApi == null || !baseUrl.equals(sBaseUrl)) {
            // One call at a time, in the order issued: callers fetch the profile right after
            // userLogin, which has no callback to wait for.
            Dispatcher dispatcher = new Dispatcher();
            dispatcher.setMaxRequests(1);
            OkHttpClient client = new OkHttpClient.Builder()
                    .dispatcher(dispatcher)
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .build();
            sApi = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create(GSON))
                    .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                    .build()
                    .create(ApiService.class);
            sBaseUrl = baseUrl;
        }
        return sApi;
    }

    public void userLogin(String nickName) {
        enqueue("userLogin", api().register(new UserLoginRequestBody(LOGIN_TYPE, UserUtils.getOpenId(), nickName)),
                UserLoginResult.class, result -> Log.d(TAG, "userLogin: "
                        + (result == null ? "failed" : result.getErrCode() + " " + result.getErrMsg())));
    }

    public void getUserinfo(UserCallback callback) {
        enqueue("getUserInfo", api().getUserInfoCall(new UserInfoRequestBody()), UserInfoResult.class,
                result -> callback.onUserInfoGet(result != null && result.getErrCode() == 0 ? result : null));
    }

    /**
     * SQLhelper reads getData().getMonthData() of any non-null result, so a result without them
     * is handed on as null.
     */
    public void getClockinfo(ClockCallback callback) {
        enqueue("getClockIn", api().getClockIn(new ClockInRequestBody()), ClockInResult.class,
                result -> callback.onClockInfoGet(result != null && result.getErrCode() == 0
                        && result.getData() != null && result.getData().getMonthData() != null ? result : null));
    }

    public void saveRecordInfo(RecordCallback callback, int value, String appFrom, String action) {
        enqueue("saveRecordInfo", api().saveRecordInfoCall(new RecordInfoRequestBody(value, appFrom, action)),
                RewardRecordResult.class, result -> {
                    if (result == null) {
                        result = new RewardRecordResult();
                        result.setErrCode(-1);
                        result.setErrMsg("no reply from the back-end");
                    }
                    callback.onRecordCallback(result);
                });
    }

    /**
     * Only a list the back-end answered with code 0 is handed on, always as an ArrayList.
     */
    public void getMessageList(MessageListCallback callback) {
        enqueue("getMessageList", api().getMessageList(new MessageListRequestBody(UserUtils.getOpenId())),
                MessageListResult.class, result -> {
                    if (result != null && result.getCode() == 0) {
                        callback.onMessageListCallback(result.getData() == null
                                ? new ArrayList<>() : new ArrayList<>(result.getData()));
                    }
                });
    }

    public void setMessageRead(String workId, boolean isRead) {
        // The reply carries code and msg like the list, so it is read with the same bean.
        enqueue("isRead", api().setMessageRead(new MessageIsReadRequestBody(UserUtils.getOpenId(), workId, isRead)),
                MessageListResult.class, result -> Log.d(TAG, "isRead " + workId + ": "
                        + (result == null ? "failed" : result.getCode() + " " + result.getMsg())));
    }

    /**
     * Asks with this app's version; only an answer that names a version is handed on.
     */
    public void getUpdateIn(AppUpdateCallback callback) {
        enqueue("getApkVersion", api().getApkVersion(BuildConfig.VERSION_NAME), AppUpdateInfo.class, result -> {
            if (result != null && result.getResponse() != null && result.getResponse().getVersions() != null) {
                callback.onAppUpdateGet(result);
            }
        });
    }

    private interface Done<T> {
        void on(T result);
    }

    /**
     * Hands done the reply parsed as type, or null when the back-end cannot be reached, answers
     * with an HTTP error or with something that is not such JSON. Retrofit has already read the
     * whole body when the callback runs, so parsing it on the main thread does no network I/O.
     */
    private static <T> void enqueue(String name, Call<ResponseBody> call, Class<T> type, Done<T> done) {
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                T result = null;
                try (ResponseBody body = response.body()) {
                    if (body != null) {
                        result = GSON.fromJson(body.string(), type);
                    }
                } catch (Exception e) {
                    Log.d(TAG, name + ": " + e);
                }
                Log.d(TAG, name + ": HTTP " + response.code());
                done.on(result);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d(TAG, name + ": " + t);
                done.on(null);
            }
        });
    }
}
