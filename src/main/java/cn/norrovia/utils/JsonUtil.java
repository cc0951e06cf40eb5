/*
 * Gives the SDK typed reads over JsonObject. getJsonObject goes through toJsonObject, which also
 * serves callers that already hold a JsonValue.
 */
package cn.norrovia.utils;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

/**
 * Null-safe reads: a null object, a missing key or a value of another type gives the default.
 */
public class JsonUtil {

    public static String getString(JsonObject o, String key, String def) {
        JsonValue v = o == null ? null : o.get(key);
        // Only a JSON string counts: reading {"n":5} as a string gives def, not "5".
        return v != null && v.isString() ? v.asString() : def;
    }

    public static int getInt(JsonObject o, String key, int def) {
        JsonValue v = o == null ? null : o.get(key);
        try {
            // isNumber accepts any JSON number, so asInt can still throw; the catch turns that
            // into def.
            return v != null && v.isNumber() ? v.asInt() : def;
        } catch (NumberFormatException e) {
            // 1.5 or a number out of the int range
            return def;
        }
    }

    public static JsonObject getJsonObject(JsonObject o, String key, JsonObject def) {
        return toJsonObject(o == null ? null : o.get(key), def);
    }

    public static JsonArray getJsonArray(JsonObject o, String key, JsonArray def) {
        JsonValue v = o == null ? null : o.get(key);
        return v != null && v.isArray() ? v.asArray() : def;
    }

    public static JsonObject toJsonObject(JsonValue v, JsonObject def) {
        return v != null && v.isObject() ? v.asObject() : def;
    }
}
