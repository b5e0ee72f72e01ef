/*
 * Single-method listener that hands an AppUpdateInfo result back.
 */
package com.galveno.huazai.network.callback;

import com.galveno.huazai.bean.AppUpdateInfo;

public interface AppUpdateCallback {
    void onAppUpdateGet(AppUpdateInfo appUpdateInfo);

}
