/*
 * Holds a user-info reply: error code and message, current reward, current level, needed reward,
 * account and nickname, as capitalized fields with getters and setters. It implements
 * Serializable, so the whole object can go through Java serialization.
 */
package com.galveno.huazai.bean;

import java.io.Serializable;

public class UserInfoResult implements Serializable {
    /**
     * The int fields read 0 when never set, so an unfilled object reports ErrCode 0 and zero
     * reward, level and needed reward.
     */
    private int ErrCode;
    private String ErrMsg;
    private int CurReward;
    private int CurLevel;
    private int CurNeedReward;
    private String Account;
    private String NickName;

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

    public int getCurReward() {
        return CurReward;
    }

    public void setCurReward(int curReward) {
        CurReward = curReward;
    }

    public int getCurLevel() {
        return CurLevel;
    }

    public void setCurLevel(int curLevel) {
        CurLevel = curLevel;
    }

    public int getCurNeedReward() {
        return CurNeedReward;
    }

    public void setCurNeedReward(int curNeedReward) {
        CurNeedReward = curNeedReward;
    }

    public String getAccount() {
        return Account;
    }

    public void setAccount(String account) {
        Account = account;
    }

    public String getNickName() {
        return NickName;
    }

    public void setNickName(String nickName) {
        NickName = nickName;
    }
}
