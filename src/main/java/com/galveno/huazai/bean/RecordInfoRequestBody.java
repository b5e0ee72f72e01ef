/*
 * Request body carrying a reward value, a source app and an action. It stamps the current openid
 * from UserUtils when it is built.
 */
package com.galveno.huazai.bean;

import com.galveno.huazai.utils.UserUtils;

public class RecordInfoRequestBody {
    private String openid;
    private int Rewardvalue;
    private String Action;
    private String AppFrom;

    public RecordInfoRequestBody(int rewardvalue, String appFrom, String action){
        openid = UserUtils.getOpenId();
        Rewardvalue = rewardvalue;
        AppFrom = appFrom;
        Action = action;
    }

    /**
     * Only openid has accessors. The other three fields are fixed once constructed.
     */
    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }
}
