/*
 * Loads the bundled JSON config on the first getConfigJson call and caches it; every later read,
 * getGameId included, sees that same live object.
 */
package cn.norrovia.base;

import com.eclipsesource.json.JsonObject;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import cn.norrovia.utils.JsonUtil;

/**
 * The SDK settings, read once from the JSON file ul_config.json shipped with the SDK.
 */
public class ULConfig {
    private static final String TAG = "ULConfig";
    private static final String CONFIG_FILE = "/ul_config.json";
    private static JsonObject configJson;

    public static JsonObject getConfigJson() {
        if (configJson == null) {
            // A missing resource gives a null stream, which fails in the reader and lands in the
            // catch.
            try (InputStream in = ULConfig.class.getResourceAsStream(CONFIG_FILE)) {
                configJson = JsonObject.readFrom(new InputStreamReader(in, StandardCharsets.UTF_8));
            } catch (Exception e) {
                ULLog.error(TAG, "read " + CONFIG_FILE + " failed:" + e);
                // The empty object is cached too, so a failed read is never retried and every key
                // falls back to its default.
                configJson = new JsonObject();
            }
        }
        return configJson;
    }

    public static String getGameId() {
        return JsonUtil.getString(getConfigJson(), "s_sdk_game_id", "");
    }
}
