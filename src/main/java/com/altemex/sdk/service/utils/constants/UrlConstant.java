package com.altemex.sdk.service.utils.constants;

/**
 * Server addresses. The code names no CSC (translation) address: it is the setting
 * altemex.csc.url, e.g. http://host:port without a trailing slash.
 */
public class UrlConstant {

    private static UrlConstant instance = new UrlConstant();

    private UrlConstant() {
    }

    public static UrlConstant getInstance() {
        return instance;
    }

    public String getCscUrl() {
        return System.getProperty("altemex.csc.url", "");
    }
}
