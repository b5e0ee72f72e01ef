/*
 * Login reply holding an error code, a message and an OpenId string. The fields are
 * package-private, so classes in this package can also set them directly.
 */
package com.galveno.huazai.bean;

public class UserLoginResult {
    int ErrCode;
    String ErrMsg;
    String OpenId;

    public int getErrCode() {
        return ErrCode;
    }

    public void setErrCode(int errCode) {
        ErrCode = errCode;
    }

    public String getErrMsg() {
        return ErrMsg;
    }

    public void setErrMsg(String errMsg) {
        ErrMsg = errMsg;
    }

    public String getOpenId() {
        return OpenId;
    }

    public void setOpenId(String openId) {
        OpenId = openId;
    }
}
