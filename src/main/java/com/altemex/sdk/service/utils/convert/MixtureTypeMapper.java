package com.altemex.sdk.service.utils.convert;

import com.galveno.huazai.bean.ExtAPPIntent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.altemex.sdk.service.utils.nlu.Intent;
import com.altemex.sdk.service.utils.nlu.Mixture;
import com.altemex.sdk.service.utils.nlu.Result;
import com.altemex.sdk.service.utils.nlu.SettingExtIntent;

import java.lang.reflect.Type;

/**
 * Parses the understanding JSON of a namespace into the Mixture whose intent type that namespace
 * uses. Returns null for an empty JSON; malformed JSON throws JsonSyntaxException.
 */
public class MixtureTypeMapper {

    private static final Gson GSON = new Gson();

    private MixtureTypeMapper() {
    }

    public static Mixture getMixture(String engine, String json) {
        Type type;
        if (engine != null && engine.startsWith("cn.gardario.setting")) {
            // cn.gardario.setting 与 cn.gardario.setting.common
            type = new TypeToken<Mixture<SettingExtIntent, Result.NullResult>>() {
            }.getType();
        } else if ("cn.gardario.appmgr".equals(engine)) {
            type = new TypeToken<Mixture<ExtAPPIntent, Result.NullResult>>() {
            }.getType();
        } else {
            type = new TypeToken<Mixture<Intent.NullIntent, Result.NullResult>>() {
            }.getType();
        }
        return GSON.fromJson(json, type);
    }
}
