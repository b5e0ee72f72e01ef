package com.galveno.huazai.bean;

import com.galveno.huazai.utils.UserUtils;

/**
 * Body of api/huazai/getClockIn: the openid whose check-in calendar is asked for.
 */
public class ClockInRequestBody {
    private String openid;

    public ClockInRequestBody(){
        // Captured once, when this object is built, as in UserInfoRequestBody.
        openid = UserUtils.getOpenId();
    }
}
