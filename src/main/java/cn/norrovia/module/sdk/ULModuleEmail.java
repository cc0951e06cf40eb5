/*
 * Bridges two JSON commands to an HTTP email service. onInit reads the server URL and an on/off
 * switch from config into static fields, which both request paths then read; before onInit runs,
 * these fields hold the literal URL and "disabled". handleCommand parses cmd and data and
 * dispatches either to queryUserEmail, a GET, or to sendEmailToUser, a JSON POST. Each path sends
 * its result either at once when the feature is off or later from the HTTP callback. Every result
 * echoes the request fields and userData so the caller can match a reply to its request.
 */
package cn.norrovia.module.sdk;

import android.net.Uri;
import android.text.TextUtils;

import cn.norrovia.base.ULConfig;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.ULLog;
import cn.norrovia.base.ULModuleBase;
import cn.norrovia.utils.ULTool;
import cn.norrovia.utils.HttpUtil;
import cn.norrovia.utils.JsonUtil;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.HashMap;
import java.util.Map;

/**
 * Handles two JSON commands. Results go back through NorroViaManager.JsonRpcCall on
 * "/c/getUserEmailResult" and "/c/sendEmailToUserResult".
 */
public class ULModuleEmail extends ULModuleBase {

    private static final String TAG = "ULModuleEmail";

    /**
     * Default base URL; both endpoints are formed by appending a path to it.
     */
    private static String serverUrl = "https://email-service.example/email2";
    private static boolean emailSupported = false;

    @Override
    public void onInit() {
        ULLog.info(TAG, "onInitModule");
        serverUrl = ULTool.getConfigString("s_sdk_email_server_url", "https://email-service.example/email2");
        // Only the exact config value 1 turns the feature on; a missing key gives 0 and leaves it
        // off.
        emailSupported = (ULTool.getConfigInt("n_sdk_ul_email_switch", 0) == 1);
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public JsonObject fillSupportInfo(JsonObject o) {// 填充支持的参数
        // Writes the flag into the caller's object in place; the return value is null, so the
        // change reaches the caller only through o.
        o.set("isSupportULEmail", emailSupported);
        return null;
    }

    @Override
    public String handleCommand(String jsonString) {
        try {
            // A parse error or any exception during dispatch is swallowed, so no result is sent in
            // that case; an unknown cmd also gets no reply.
            JsonObject cmdObj = JsonObject.readFrom(jsonString);
            String cmd = JsonUtil.getString(cmdObj, "cmd", "");
            JsonObject dataObj = JsonUtil.getJsonObject(cmdObj, "data", null);
            switch (cmd) {
                case "/c/getUserEmail":
                    queryUserEmail(dataObj);
                    break;
                case "/c/sendEmailToUser":
                    sendEmailToUser(dataObj);
                    break;
            }
        } catch (Exception ignore) {
        }
        return null;
    }

    @Override
    public String onMessage(String jsonString) {
        return null;
    }

    //region 查询用户邮箱
    private void queryUserEmail(JsonObject data) {
        String userId = JsonUtil.getString(data, "userId", "");
        String gameId = JsonUtil.getString(data, "gameId", "");
        String userData = JsonUtil.getString(data, "userData", "");

        // When the feature is off, the reply goes out at once with code 0 and msg "unsupported",
        // and no request is made.
        if (!emailSupported) {
            sendQueryResult(0, "unsupported", gameId, userId, null, userData);
            return;
        }

        // The config game id fills in only for the URL; the reply still echoes the original
        // gameId, which may be empty.
        String requestGameId = gameId;
        if (TextUtils.isEmpty(requestGameId)) {
            requestGameId = ULConfig.getGameId();
        }

        // For example, gameId "42" and userId "a b" give
        // "<serverUrl>/getUserEmail?gameId=42&userId=a%20b".
        String url = String.format("%s/getUserEmail?gameId=%s&userId=%s", serverUrl, Uri.encode(requestGameId), Uri.encode(userId));
        ULLog.info(TAG, "url:" + url);
        HttpUtil.Callback.JsonCallback callback = new HttpUtil.Callback.JsonCallback() {
            @Override
            public void onResult(JsonValue result) {
                ULLog.info(TAG, "onResult:" + result);
                JsonObject ret = JsonUtil.toJsonObject(result, null);
                // A response with no code reads as -1 and is treated as a failure; only server
                // code 0 maps to reply code 1.
                int code = JsonUtil.getInt(ret, "code", -1);
                String msg = JsonUtil.getString(ret, "msg", "");
                JsonArray emailData = JsonUtil.getJsonArray(ret, "data", new JsonArray());
                if (code == 0) {
                    sendQueryResult(1, "success", gameId, userId, emailData, userData);
                } else {
                    sendQueryResult(0, msg, gameId, userId, null, userData);
                }
            }

            @Override
            public void onError(String msg) {
                ULLog.error(TAG, "onError:" + msg);
                // The transport error text goes only to the log; the caller receives a fixed
                // message.
                sendQueryResult(0, "请求失败", gameId, userId, null, userData);
            }
        };

        HttpUtil.send(new HttpUtil.Request(url), callback);
    }

    private void sendQueryResult(int code, String msg, String gameId, String userId, JsonArray emailData, String userData) {
        JsonObject result = new JsonObject();
        result.set("code", code);
        result.set("msg", msg);
        result.set("gameId", gameId);
        result.set("userId", userId);
        // Failure paths pass null, so their replies carry no emailData key at all.
        if (emailData != null) {
            result.set("emailData", emailData);
        }
        result.set("userData", userData);
        NorroViaManager.JsonRpcCall("/c/getUserEmailResult", result);
    }
    //endregion

    //region 给用户发邮件
    private void sendEmailToUser(JsonObject data) {
        String userData = JsonUtil.getString(data, "userData", "");
        String title = JsonUtil.getString(data, "title", "");
        String content = JsonUtil.getString(data, "content", "");
        // Missing attachment or userIds become empty arrays, and a missing expiration becomes 0.
        JsonArray attachment = JsonUtil.getJsonArray(data, "attachment", new JsonArray());
        JsonArray userIds = JsonUtil.getJsonArray(data, "userIds", new JsonArray());
        int expiration = JsonUtil.getInt(data, "expiration", 0);
        String gameId = JsonUtil.getString(data, "gameId", "");

        if (!emailSupported) {
            sendSendResult(0, "unsupported", gameId, expiration, title, content, attachment, userIds, userData);
            return;
        }

        String requestGameId = gameId;
        if (TextUtils.isEmpty(requestGameId)) {
            requestGameId = ULConfig.getGameId();
        }

        // 转为int32
        int iGameId = 0;
        // A non-numeric or empty game id leaves iGameId at 0, and the server then receives gameId
        // 0.
        try {
            iGameId = Integer.parseInt(requestGameId);
        } catch (Exception ignore) {
        }

        JsonObject postData = new JsonObject();
        postData.set("gameId", iGameId);
        postData.set("bAll", 0);
        postData.set("expiration", expiration);
        postData.set("title", title);
        postData.set("content", content);
        postData.set("attachment", attachment);
        postData.set("userIds", userIds);

        ULLog.info(TAG, "postData:" + postData.toString());
        // On Android the default charset is UTF-8, which matches the charset declared in the
        // header.
        byte[] dataBytes = postData.toString().getBytes();

        String url = String.format("%s/sendEmailToUser", serverUrl);
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json;charset=utf-8");

        HttpUtil.Callback.JsonCallback callback = new HttpUtil.Callback.JsonCallback() {
            @Override
            public void onResult(JsonValue result) {
                ULLog.info(TAG, "onResult:" + result);
                JsonObject ret = JsonUtil.toJsonObject(result, null);
                int code = JsonUtil.getInt(ret, "code", -1);
                // A failure response without msg carries the whole server response text as its
                // message.
                String msg = JsonUtil.getString(ret, "msg", String.valueOf(ret));
                if (code == 0) {
                    sendSendResult(1, "success", gameId, expiration, title, content, attachment, userIds, userData);
                } else {
                    sendSendResult(0, msg, gameId, expiration, title, content, attachment, userIds, userData);
                }
            }

            @Override
            public void onError(String msg) {
                ULLog.error(TAG, "onError:" + msg);
                // As with the query, the detailed error is only logged and the caller gets the
                // fixed text.
                sendSendResult(0, "请求失败", gameId, expiration, title, content, attachment, userIds, userData);
            }
        };

        HttpUtil.send(new HttpUtil.Request(url, headers, dataBytes, HttpUtil.Method.POST), callback);
    }

    private void sendSendResult(int code, String msg, String gameId, int expiration, String title, String content, JsonArray attachment, JsonArray userIds, String userData) {
        JsonObject result = new JsonObject();
        result.set("code", code);
        result.set("msg", msg);
        // The reply echoes the original gameId string, not the int that was posted.
        result.set("gameId", gameId);
        result.set("expiration", expiration);
        result.set("title", title);
        result.set("content", content);
        result.set("attachment", attachment);
        result.set("userIds", userIds);
        result.set("userData", userData);
        NorroViaManager.JsonRpcCall("/c/sendEmailToUserResult", result);
    }
    //endregion
}
