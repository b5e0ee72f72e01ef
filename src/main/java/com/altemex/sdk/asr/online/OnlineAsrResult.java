package com.altemex.sdk.asr.online;

import org.json.JSONObject;

/**
 * One online packet held back until the whole batch is read: its status ("formal" or partial)
 * and its JSON.
 */
public class OnlineAsrResult {
    private final String type;
    private final JSONObject result;

    public OnlineAsrResult(String type, JSONObject result) {
        this.type = type;
        this.result = result;
    }

    public String getType() {
        return type;
    }

    public JSONObject getResult() {
        return result;
    }
}
