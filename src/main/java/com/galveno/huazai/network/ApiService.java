/*
 * Declares the Retrofit endpoints the app calls. Each method returns a Call<ResponseBody> that has
 * not run yet, so the caller chooses whether to execute or enqueue it and parses the raw body
 * itself. Six methods POST a request-body bean, with its JSON conversion left to the Retrofit
 * converter. getApkVersion is a GET whose version argument fills a path segment. Every method sets
 * its own Content-Type header through @Headers.
 */
package com.galveno.huazai.network;

import com.galveno.huazai.bean.ClockInRequestBody;
import com.galveno.huazai.bean.MessageIsReadRequestBody;
import com.galveno.huazai.bean.MessageListRequestBody;
import com.galveno.huazai.bean.RecordInfoRequestBody;
import com.galveno.huazai.bean.UserInfoRequestBody;
import com.galveno.huazai.bean.UserLoginRequestBody;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface ApiService {
    @Headers("Content-Type:application/json")
    @POST("admin/work/message/getList")
    Call<ResponseBody> getMessageList(@Body MessageListRequestBody messageListRequestBody);
    @Headers("Content-Type:application/json")
    @POST("api/huazai/getUserInfo")
    Call<ResponseBody> getUserInfoCall(@Body UserInfoRequestBody userInfoRequestBody);

    /**
     * Despite its name, this method posts a UserLoginRequestBody to the userLogin path.
     */
    @Headers("Content-Type:application/json")
    @POST("api/huazai/userLogin")
    Call<ResponseBody> register(@Body UserLoginRequestBody userLoginRequestBody);

    @Headers("Content-Type:application/json")
    @POST("api/huazai/getClockIn")
    Call<ResponseBody> getClockIn(@Body ClockInRequestBody clockInRequestBody);

    @Headers("Content-Type:application/json")
    @POST("api/huazai/saveRecordInfo")
    Call<ResponseBody> saveRecordInfoCall(@Body RecordInfoRequestBody recordInfoRequestBody);

    @Headers("Content-Type:application/json")
    @POST("admin/work/message/isRead")
    Call<ResponseBody> setMessageRead(@Body MessageIsReadRequestBody messageIsReadRequestBody);

    /**
     * Retrofit substitutes the version argument into the {version} segment, URL-encoding it by
     * default.
     */
    @Headers("Content-Type:application/json")
    @GET("config/qidong/{version}")
    Call<ResponseBody> getApkVersion(@Path("version")String version);
}
