/*
 * Reply to a reward-record call; BaseActivity's callback treats ErrCode 0 as success and logs
 * failure otherwise.
 */
package com.galveno.huazai.bean;

public class RewardRecordResult {
    int ErrCode;
    String ErrMsg;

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
}
