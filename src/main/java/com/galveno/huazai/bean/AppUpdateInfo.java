/*
 * Wrapper around one Response with the update-check fields; it is null until set.
 */
package com.galveno.huazai.bean;

public class AppUpdateInfo {
    Response response;

    public Response getResponse() {
        return response;
    }

    public void setResponse(Response response) {
        this.response = response;
    }
}
