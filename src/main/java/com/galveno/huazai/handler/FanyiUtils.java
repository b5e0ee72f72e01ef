/*
 * Sends the given text as the requestText parameter in a GET to a fixed endpoint, with the device
 * id appended to the query. The reply goes to the caller's callback. Requests are tagged with TAG,
 * so cancelAll drops every pending one at once.
 */
package com.galveno.huazai.handler;

import com.altemex.http.HttpUtils;
import com.altemex.http.ResponseCallBack;
import com.altemex.sdk.service.utils.SystemUtils;
import com.altemex.sdk.service.utils.constants.UrlConstant;

import java.util.HashMap;

/**
 *
 * 翻译接口
 *
 */
public class FanyiUtils {

    private static final String TAG = "FanyiUtils";
    private static final String URL = UrlConstant.getInstance().getCscUrl() + "/csc/inter/translation/convert?udid=";

    private FanyiUtils() {
    }


    public static void getFanyiUrl(String fanyi, ResponseCallBack<FanyiBean> callBack) {

        HashMap<String, String> params = new HashMap<>();
        params.put("requestText", fanyi);

        HttpUtils.get(TAG, URL + SystemUtils.getDeviceId(), params, true, callBack);
    }

    public static void cancelAll() {
        HttpUtils.cancel(TAG);
    }

}
