package com.galveno.huazai.bean;

import com.altemex.sdk.service.utils.nlu.Intent;

/**
 * Intent of the app-management namespace: the spoken name of the app to open.
 */
public class ExtAPPIntent implements Intent {

    private String name;

    public String getName() {
        return name;
    }
}
