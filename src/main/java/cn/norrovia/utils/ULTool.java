/*
 * Thin wrappers over JsonUtil. The config readers go through ULConfig.getConfigJson, so the first
 * one loads and caches the config file.
 */
package cn.norrovia.utils;

import com.eclipsesource.json.JsonObject;

import cn.norrovia.base.ULConfig;

public class ULTool {

    public static String getJsonString(JsonObject o, String key, String def) {
        return JsonUtil.getString(o, key, def);
    }

    public static String getConfigString(String key, String def) {
        return JsonUtil.getString(ULConfig.getConfigJson(), key, def);
    }

    public static int getConfigInt(String key, int def) {
        return JsonUtil.getInt(ULConfig.getConfigJson(), key, def);
    }
}
