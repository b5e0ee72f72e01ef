/*
 * Request body whose only field, openid, is read from UserUtils when the object is built and can
 * be replaced by the setter.
 */
package com.galveno.huazai.bean;

import com.galveno.huazai.utils.UserUtils;

public class UserInfoRequestBody {
    private String openid;

    public UserInfoRequestBody(){
        openid = UserUtils.getOpenId();
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }
}
