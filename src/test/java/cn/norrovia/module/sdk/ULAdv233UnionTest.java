/*
 * Drives the 233 ad module through the event bus with MetaAdApi answering every show at once. Each
 * test initialises the manager with a Robolectric activity, then posts show or close requests as
 * JsonObjects. Answers come back two ways. Some results are written by the module straight into
 * the posted request (code, msg) and are read from the returned object. Ad lifecycle events arrive
 * as JSON strings on the callback event and collect in a list, in order. The assertions rely on
 * every callback already being in that list by the time post returns.
 */
package cn.norrovia.module.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.eclipsesource.json.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.event.EventBus;
import app.event.EventDispatcher;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.ULConfig;

@RunWith(RobolectricTestRunner.class)
public class ULAdv233UnionTest {
    /**
     * Config key of the app key; the failure test changes it for one init and then puts the
     * shipped value back.
     */
    private static final String APP_KEY = "s_sdk_adv_233union_appkey";
    /**
     * Filled by the bus subscriber in order of arrival; callbackNames empties it, so each
     * assertion sees only the callbacks since the previous drain.
     */
    private final List<JsonObject> callbacks = new ArrayList<>();
    private EventDispatcher bus;

    @Before
    public void setUp() {
        // Dropping the bus singleton gives each test a fresh dispatcher, so subscribers left by
        // earlier tests don't add to this test's list.
        EventBus.instance = null;
        bus = EventDispatcher.getInstance();
        bus.subscribe("eventShow233UnionAdvCallBack", 0, event -> callbacks.add(JsonObject.readFrom((String) event.data)));
    }

    private void start() {
        // A real activity taken through setup is handed to init; settings are read at this point,
        // so any config change has to come before the call.
        NorroViaManager.init(Robolectric.buildActivity(Activity.class).setup().get());
    }

    /**
     * Returns the very object that was posted, because the module answers some requests by adding
     * code and msg to it.
     */
    private JsonObject post(String type, String advId, String action) {
        JsonObject request = new JsonObject().add("type", type).add("advId", advId).add("action", action);
        bus.post("eventShow233Union", request);
        return request;
    }

    private List<String> callbackNames() {
        List<String> names = new ArrayList<>();
        for (JsonObject callback : callbacks) {
            // A callback entry without a callback field shows up as null, which makes the list
            // comparisons fail instead of hiding it.
            names.add(callback.getString("callback", null));
        }
        callbacks.clear();
        return names;
    }

    @Test
    public void bannerShowsClosesWithItsResultAndShowsAgain() {
        start();
        // A successful show leaves the request untouched; the name is ULAdv233Union, then the
        // type, an underscore and the advId, here Banner and 5.
        JsonObject show = post("Banner", "5", "show");
        assertEquals("ULAdv233UnionBanner_5", callbacks.get(0).getString("advName", null));
        assertEquals("banner", callbacks.get(0).getString("advType", null));
        assertEquals(List.of("show"), callbackNames());
        assertFalse(show.names().contains("code"));

        // Close is answered in the request itself with code 1 and the close message, besides the
        // close callback.
        JsonObject close = post("Banner", "5", "close");
        assertEquals(List.of("close"), callbackNames());
        assertEquals(1, close.getInt("code", -1));
        assertEquals("关闭广告", close.getString("msg", null));

        // Showing the same banner again after a close still works and reports show once.
        post("Banner", "5", "show");
        assertEquals(List.of("show"), callbackNames());
    }

    @Test
    public void interstitialShowsAndCloses() {
        start();
        post("InterAd", "6", "show");
        assertEquals("ULAdv233UnionInterAd_6", callbacks.get(0).getString("advName", null));
        assertEquals("interstitial", callbacks.get(0).getString("advSubType", null));
        // MetaAdApi.showInterstitialAd fires onAdShow and then onAdClose, so one request gives
        // both callbacks without any close request.
        assertEquals(List.of("show", "close"), callbackNames());
    }

    @Test
    public void interstitialVideoShowsAndClosesWithoutReward() {
        start();
        post("Inter", "7", "show");
        assertEquals("ULAdv233UnionInter_7", callbacks.get(0).getString("advName", null));
        // No reward entry is expected for this type, only show and close.
        assertEquals(List.of("show", "close"), callbackNames());
    }

    @Test
    public void rewardedVideoRewardsAndReportsCloseOnceEachShow() {
        start();
        post("Video", "8", "show");
        JsonObject first = callbacks.get(0);
        assertEquals("ULAdv233UnionVideo_8", first.getString("advName", null));
        assertEquals("video", first.getString("advType", null));
        assertEquals("UL233UnionAdv", first.getString("sdkName", null));
        assertEquals("ULAdv233Union", first.getString("platform", null));
        // MetaAdApi.showVideoAd calls onAdReward, then onAdClose(true), then onAdClose(), yet
        // close must be reported only once.
        assertEquals(List.of("show", "reward", "close"), callbackNames());

        // Repeating the show checks that the single reward and single close hold for every show,
        // not only the first.
        post("Video", "8", "show");
        assertEquals(List.of("show", "reward", "close"), callbackNames());
    }

    @Test
    public void badPointIdFailsAndTheNextShowLoadsAgain() {
        start();
        // abc is not a number; the expected message shows it reached MetaAdApi as point id 0,
        // which is rejected there with code 2001.
        post("Video", "abc", "show");
        assertEquals("code=2001,msg=bad point id 0", callbacks.get(0).getString("msg", null));
        assertEquals(List.of("failed"), callbackNames());

        // The failed load must not block the next show, which fails the same way through the
        // callback rather than by a code written into the request.
        JsonObject again = post("Video", "abc", "show");
        assertEquals(List.of("failed"), callbackNames());
        assertFalse(again.names().contains("code"));
    }

    @Test
    public void requestsThatCannotBeServedAreAnsweredWithAFailure() {
        String appKey = ULConfig.getConfigJson().getString(APP_KEY, null);
        ULConfig.getConfigJson().set(APP_KEY, "");
        // The finally restores the key even if init throws, so later tests start from the shipped
        // config.
        try {
            start();
        } finally {
            ULConfig.getConfigJson().set(APP_KEY, appKey);
        }
        // With init not having succeeded, the request is answered in place with code 0 and the
        // not-ready message.
        JsonObject beforeInit = post("Video", "8", "show");
        assertEquals(0, beforeInit.getInt("code", -1));
        assertEquals("adv not ready", beforeInit.getString("msg", null));

        // An unknown ad type also gets code 0, and no callback is sent for it.
        JsonObject unknownType = post("Splash", "8", "show");
        assertEquals(0, unknownType.getInt("code", -1));
        assertTrue(callbackNames().isEmpty());
    }
}
