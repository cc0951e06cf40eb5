/*
 * Stand-in for the game's email server (a server that can't be had here); see README.
 * A small working server for the two paths that ULModuleEmail calls under its server URL:
 *   POST .../sendEmailToUser  {"gameId":1,"title":..,"content":..,"attachment":[..],"expiration":0,"userIds":[..]}
 *        stores the mail for each user id under the game id;
 *   GET  .../getUserEmail?gameId=1&userId=u1
 *        answers {"code":0,"msg":"ok","data":[mail, ...]} with the mail stored for them.
 * A request without a user id, or with a body that is not JSON, gets a non-zero code and a message.
 * Mail is kept in memory only. Start it: mvn -q compile exec:java -Dexec.mainClass=emailserver.EmailServer -Dexec.args=18080
 */
package emailserver;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class EmailServer {
    private final HttpServer server;
    /** "gameId/userId" -> the mail sent to that user */
    private final Map<String, JsonArray> mailboxes = new HashMap<>();

    /** Port 0 takes a free port. */
    public EmailServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The value for the setting s_sdk_email_server_url. */
    public String getUrl() {
        return "http://localhost:" + server.getAddress().getPort() + "/email2";
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JsonObject answer;
        if (path.endsWith("/sendEmailToUser") && "POST".equals(exchange.getRequestMethod())) {
            answer = sendEmailToUser(exchange);
        } else if (path.endsWith("/getUserEmail") && "GET".equals(exchange.getRequestMethod())) {
            answer = getUserEmail(query(exchange.getRequestURI().getRawQuery()));
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject sendEmailToUser(HttpExchange exchange) {
        JsonObject post;
        try {
            post = JsonObject.readFrom(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            return answer(1, "body is not json");
        }
        JsonValue userIds = post.get("userIds");
        if (userIds == null || !userIds.isArray() || userIds.asArray().isEmpty()) {
            return answer(2, "no userIds");
        }
        JsonObject mail = new JsonObject()
                .add("title", valueOr(post.get("title"), JsonValue.valueOf("")))
                .add("content", valueOr(post.get("content"), JsonValue.valueOf("")))
                .add("attachment", valueOr(post.get("attachment"), new JsonArray()))
                .add("expiration", valueOr(post.get("expiration"), JsonValue.valueOf(0)));
        String gameId = text(post.get("gameId"));
        synchronized (mailboxes) {
            for (JsonValue userId : userIds.asArray()) {
                mailboxes.computeIfAbsent(gameId + "/" + text(userId), k -> new JsonArray()).add(mail);
            }
        }
        return answer(0, "ok");
    }

    private JsonObject getUserEmail(Map<String, String> query) {
        String userId = query.get("userId");
        if (userId == null || userId.isEmpty()) {
            return answer(2, "no userId");
        }
        JsonArray mail;
        synchronized (mailboxes) {
            mail = mailboxes.getOrDefault(query.get("gameId") + "/" + userId, new JsonArray());
        }
        return answer(0, "ok").add("data", mail);
    }

    private static JsonObject answer(int code, String msg) {
        return new JsonObject().add("code", code).add("msg", msg);
    }

    private static JsonValue valueOr(JsonValue value, JsonValue def) {
        return value == null ? def : value;
    }

    /** A string id as it is, a number id as its digits: 10086 and "10086" name one game. */
    private static String text(JsonValue value) {
        return value == null ? "" : value.isString() ? value.asString() : value.toString();
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> params = new HashMap<>();
        if (rawQuery == null) {
            return params;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    public static void main(String[] args) throws IOException {
        EmailServer server = new EmailServer(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        server.start();
        System.out.println("email server at " + server.getUrl());
    }
}
