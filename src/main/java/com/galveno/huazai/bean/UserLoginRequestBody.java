package com.galveno.huazai.bean;

import com.galveno.huazai.utils.UserUtils;

public class UserLoginRequestBody {
    /**
     * The constructor argument always replaces this initial value.
     */
    private String openid = UserUtils.getOpenId();
    private String Type;
    private String NickName;
    public UserLoginRequestBody(String t, String openid, String n){
        Type=t;
        NickName=n;
        this.openid=openid;
    }
}
