/*
 * Tests the email module end to end over the JSON API event. Each command is posted as a {cmd,
 * data} string, and the module calls the local EmailServer over HTTP. Its reply arrives later on
 * the JSON RPC call event, with Result added to cmd. Setup starts the server on a free port and
 * points the URL setting at it. Teardown stops the server and restores the URL and switch settings
 * from a snapshot, since the config object is shared across tests. start has to be called again
 * after any setting change, because settings take effect at init.
 */
package cn.norrovia.module.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.event.Event;
import app.event.EventBus;
import app.event.EventDispatcher;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.ULConfig;
import emailserver.EmailServer;

@RunWith(RobolectricTestRunner.class)
public class ULModuleEmailTest {
    private static final String URL = "s_sdk_email_server_url";
    private static final String SWITCH = "n_sdk_ul_email_switch";
    /**
     * A blocking queue lets command wait for a reply that comes after post has returned.
     */
    private final LinkedBlockingQueue<JsonObject> results = new LinkedBlockingQueue<>();
    private EmailServer server;
    private String shippedConfig;

    @Before
    public void setUp() throws Exception {
        // Kept as text so the original values survive the set calls the tests make on the live
        // config.
        shippedConfig = ULConfig.getConfigJson().toString();
        server = new EmailServer(0);
        server.start();
        ULConfig.getConfigJson().set(URL, server.getUrl());
        EventBus.instance = null;
        EventDispatcher.getInstance().subscribe(Event.EVENT_ON_JSON_RPC_CALL, 0,
                event -> results.add(JsonObject.readFrom((String) event.data)));
    }

    @After
    public void tearDown() {
        server.stop();
        JsonObject shipped = JsonObject.readFrom(shippedConfig);
        ULConfig.getConfigJson().set(URL, shipped.get(URL)).set(SWITCH, shipped.get(SWITCH));
    }

    private void start() {
        NorroViaManager.init(Robolectric.buildActivity(Activity.class).setup().get());
    }

    private JsonObject command(String cmd, JsonObject data) throws InterruptedException {
        EventDispatcher.getInstance().post(Event.EVENT_ON_JSON_API, new JsonObject().add("cmd", cmd).add("data", data).toString());
        // Waits up to 10 s; on timeout poll gives null and the test fails at the next line.
        JsonObject result = results.poll(10, TimeUnit.SECONDS);
        // Replies carry the command name plus Result, e.g. /c/getUserEmail answers as
        // /c/getUserEmailResult.
        assertEquals(cmd + "Result", result.getString("cmd", null));
        return result.get("data").asObject();
    }

    private JsonObject query(String userId) throws InterruptedException {
        // userData is a tag the module must hand back unchanged, q-u1 for user u1.
        return command("/c/getUserEmail", new JsonObject().add("userId", userId).add("userData", "q-" + userId));
    }

    private JsonObject send(JsonArray userIds) throws InterruptedException {
        return command("/c/sendEmailToUser", new JsonObject().add("title", "gift").add("content", "100 gold")
                .add("expiration", 7).add("userIds", userIds).add("userData", "s1"));
    }

    @Test
    public void mailSentToTwoUsersComesBackInEachQuery() throws Exception {
        start();
        JsonObject sent = send(new JsonArray().add("u1").add("u2"));
        // The server answers code 0 and msg ok, which the module reports as code 1 and success.
        assertEquals(1, sent.getInt("code", -1));
        assertEquals("success", sent.getString("msg", null));
        assertEquals("s1", sent.getString("userData", null));

        // The server files the mail under each listed user id, so both queries find exactly that
        // one mail with its title, content and expiration.
        for (String userId : new String[]{"u1", "u2"}) {
            JsonObject result = query(userId);
            assertEquals(1, result.getInt("code", -1));
            assertEquals(userId, result.getString("userId", null));
            assertEquals("q-" + userId, result.getString("userData", null));
            JsonArray mail = result.get("emailData").asArray();
            assertEquals(1, mail.size());
            assertEquals("gift", mail.get(0).asObject().getString("title", null));
            assertEquals("100 gold", mail.get(0).asObject().getString("content", null));
            assertEquals(7, mail.get(0).asObject().getInt("expiration", -1));
        }
        // A user who was never sent mail gets an empty array, not a failure.
        assertTrue(query("u3").get("emailData").asArray().isEmpty());
    }

    @Test
    public void supportFlagAndUnsupportedWhileTheSwitchIsOff() throws Exception {
        start();
        // Defaults opposite to the expected value make a missing isSupportULEmail field fail the
        // assert; the shipped config has the switch on.
        assertTrue(NorroViaManager.fillSupportInfo(new JsonObject()).getBoolean("isSupportULEmail", false));

        // Switch 0 only takes effect through the second init that follows.
        ULConfig.getConfigJson().set(SWITCH, 0);
        start();
        assertFalse(NorroViaManager.fillSupportInfo(new JsonObject()).getBoolean("isSupportULEmail", true));
        // While unsupported, both commands are refused with code 0 and msg unsupported.
        JsonObject result = query("u1");
        assertEquals(0, result.getInt("code", -1));
        assertEquals("unsupported", result.getString("msg", null));
        assertEquals("unsupported", send(new JsonArray().add("u1")).getString("msg", null));
    }

    @Test
    public void serverErrorsGiveTheFailureText() throws Exception {
        // A server on a free port that answers every path with status 500 and no body.
        HttpServer failing = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        failing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        ULConfig.getConfigJson().set(URL, "http://localhost:" + failing.getAddress().getPort() + "/email2");
        start();
        // An HTTP error status yields the failure message.
        assertEquals("请求失败", query("u1").getString("msg", null));
        failing.stop(0);

        // With that port now closed the connection itself fails; the reply has code 0, the same
        // message and no emailData.
        start();
        JsonObject result = query("u1");
        assertEquals(0, result.getInt("code", -1));
        assertEquals("请求失败", result.getString("msg", null));
        assertFalse(result.names().contains("emailData"));

        // Without the URL setting the module falls back to a built-in address. The ULModuleEmail
        // log line shows the url it used, and the request there fails as well.
        ULConfig.getConfigJson().remove(URL);
        start();
        assertEquals("请求失败", query("u1").getString("msg", null));
        assertTrue(ShadowLog.getLogsForTag("ULModuleEmail").stream()
                .anyMatch(log -> log.msg.startsWith("url:https://email-service.example/email2/")));
    }

    @Test
    public void nonZeroCodeFromTheServerIsPassedOnWithItsMessage() throws Exception {
        start();
        // An empty user id reaches the server, which answers code 2 with no userId. The module
        // passes any non-zero server code on as code 0, with the server's own msg.
        JsonObject result = query("");
        assertEquals(0, result.getInt("code", -1));
        assertEquals("no userId", result.getString("msg", null));

        // An empty list is refused by the server the same way, with msg no userIds.
        JsonObject sent = send(new JsonArray());
        assertEquals(0, sent.getInt("code", -1));
        assertEquals("no userIds", sent.getString("msg", null));
    }
}
