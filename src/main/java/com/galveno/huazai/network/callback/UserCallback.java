/*
 * Single-method listener that hands back a UserInfoResult.
 */
package com.galveno.huazai.network.callback;

import com.galveno.huazai.bean.UserInfoResult;

public interface UserCallback {
    void onUserInfoGet(UserInfoResult userInfoResult);
}
