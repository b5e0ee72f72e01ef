/*
 * Login request body with type, openid and nickname. The field initializer fills openid from
 * UserUtils first.
 */
package com.galveno.huazai.bean;

import com.galveno.huazai.utils.UserUtils;

public class UserLoginRequestBody {
    private String openid = UserUtils.getOpenId();
    private String Type;
    private String NickName;
    public UserLoginRequestBody(String type, String openid, String nickName){
        Type=type;
        NickName=nickName;
        // The constructor body runs after the field initializer, so the openid argument always
        // replaces the UserUtils value.
        this.openid=openid;
    }
}
