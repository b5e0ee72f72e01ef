package com.galveno.huazai.handler;

/**
 * Reply of the translation convert endpoint: errorCode 0 and the playable audio address in
 * result.
 */
public class FanyiBean {

    private int errorCode;
    private String result;

    public int getErrorCode() {
        return errorCode;
    }

    public String getResult() {
        return result;
    }
}
