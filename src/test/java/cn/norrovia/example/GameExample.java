/*
 * Walks through a game session against a local mail server. Listeners are subscribed before init
 * so no callback is missed, ads are requested by posting JsonObjects, and mail commands go out as
 * JSON strings whose results arrive on the RPC event.
 */
package cn.norrovia.example;

import android.app.Activity;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.event.Event;
import app.event.EventDispatcher;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.ULConfig;
import emailserver.EmailServer;

/**
 * The game's part, as a short example (README): start the SDK, show each ad type, close the banner,
 * send one mail and query it, and print what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    @Test
    public void play() throws Exception {
        EmailServer server = new EmailServer(0);
        server.start();
        // Writes into the cached config object, so later reads of this key return the local
        // server's URL.
        ULConfig.getConfigJson().set("s_sdk_email_server_url", server.getUrl());

        EventDispatcher bus = EventDispatcher.getInstance();
        bus.subscribe("eventShow233UnionAdvCallBack", 0, event -> System.out.println("ad callback: " + event.data));
        LinkedBlockingQueue<Object> results = new LinkedBlockingQueue<>();
        // A blocking queue lets the test wait up to ten seconds for each result with poll.
        bus.subscribe(Event.EVENT_ON_JSON_RPC_CALL, 0, event -> results.add(event.data));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NorroViaManager.init(activity);

        for (String type : new String[]{"Banner", "InterAd", "Inter", "Video"}) {
            // Each request object may get code and msg written into it, but the example does not
            // print them.
            bus.post("eventShow233Union", new JsonObject().add("type", type).add("advId", "1001"));
        }
        JsonObject closeBanner = new JsonObject().add("type", "Banner").add("advId", "1001").add("action", "close");
        bus.post("eventShow233Union", closeBanner);
        // Printed after post returns, so it shows any code and msg that the close handling wrote.
        System.out.println("banner close: " + closeBanner);

        JsonObject mail = new JsonObject().add("title", "hello").add("content", "a gift")
                .add("userIds", new JsonArray().add("u1"));
        bus.post(Event.EVENT_ON_JSON_API, new JsonObject().add("cmd", "/c/sendEmailToUser").add("data", mail).toString());
        // poll returns null if no result arrives within ten seconds.
        System.out.println("result: " + results.poll(10, TimeUnit.SECONDS));
        bus.post(Event.EVENT_ON_JSON_API, new JsonObject().add("cmd", "/c/getUserEmail")
                .add("data", new JsonObject().add("userId", "u1")).toString());
        System.out.println("result: " + results.poll(10, TimeUnit.SECONDS));
        server.stop();
    }
}
