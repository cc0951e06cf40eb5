/*
 * Holds the ad type names and the helper that reports a request's outcome by writing into the
 * request's own JSON data.
 */
package cn.norrovia.base.adv;

import com.eclipsesource.json.JsonValue;

public class ULAdvHelper {

    public enum AdvType {
        banner, inter, video
    }

    public enum AdvSubType {
        interstitial
    }

    /**
     * Writes the result into the request's data. The bus is synchronous and passes the data on
     * unchanged, so the poster reads "code" and "msg" from its own object after post() returns.
     */
    public static void sendResult(JsonValue data, int code, String msg) {
        // Null or non-object data is skipped, so such a poster gets no code or msg.
        if (data == null || !data.isObject()) {
            return;
        }
        data.asObject().set("code", code).set("msg", msg);
    }
}
