package com.altemex.sdk.service.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * JSON decoding for the app and the SDK (Gson). A Class is a Type too, so
 * fromJson(json, Bean.class) and fromJson(json, new TypeToken&lt;...&gt;(){}.getType()) both work.
 */
public class JsonTool {
    private static final Gson GSON = new Gson();

    private JsonTool() {
    }

    /**
     * @return the decoded object, or null for null or empty JSON
     * @throws com.google.gson.JsonSyntaxException when json does not fit the type
     */
    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }
}
