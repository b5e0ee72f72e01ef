package com.altemex.http;

/**
 * Answer of an HttpUtils request. T is the type the JSON body is decoded into; it is read from
 * the implementing class's type argument.
 */
public interface ResponseCallBack<T> {
    void onResponse(T response);

    void onError(String message);
}
