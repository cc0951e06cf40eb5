/*
 * Starts the SDK's modules and routes the game's JSON commands to them over the shared bus. init
 * stores the activity, rebuilds the module list, initialises each module and the ad module, then
 * subscribes one static listener that hands every JSON API payload to every module. Results go
 * back to the game as a JSON string that JsonRpcCall posts.
 */
package cn.norrovia.base;

import android.app.Activity;

import com.eclipsesource.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

import app.event.Event;
import app.event.EventDispatcher;
import cn.norrovia.module.sdk.ULAdv233Union;
import cn.norrovia.module.sdk.ULModuleEmail;

/**
 * The game's entry point: init(activity) starts the modules. The game posts its JSON commands on
 * Event.EVENT_ON_JSON_API and hears the results on Event.EVENT_ON_JSON_RPC_CALL.
 */
public class NorroViaManager {
    private static final String TAG = "NorroViaManager";
    private static Activity gameActivity;
    private static final List<ULModuleBase> modules = new ArrayList<>();
    /**
     * Every module sees every command. The payload is converted with String.valueOf, so a null
     * payload arrives as "null".
     */
    private static final Event.Listener jsonApiListener = new Event.Listener() {
        @Override
        public void onEvent(Event event) {
            for (ULModuleBase module : modules) {
                module.handleCommand(String.valueOf(event.data));
            }
        }
    };

    public static void init(Activity activity) {
        ULLog.info(TAG, "init");
        gameActivity = activity;
        // Clearing first keeps a repeated init from stacking duplicate modules.
        modules.clear();
        modules.add(new ULModuleEmail());
        for (ULModuleBase module : modules) {
            module.onInit();
        }
        // This ad module is not added to modules, so it gets neither commands nor fillSupportInfo
        // calls.
        new ULAdv233Union().initModule();

        // One listener for the bus, so a second init() does not hand each command on twice
        EventDispatcher.getInstance().subscribe(Event.EVENT_ON_JSON_API, 0, jsonApiListener);
    }

    public static Activity getGameActivity() {
        return gameActivity;
    }

    /**
     * Sends a result to the game: {"cmd":cmd,"data":data} as a string, as the game's commands are.
     */
    public static void JsonRpcCall(String cmd, JsonObject data) {
        JsonObject call = new JsonObject();
        call.set("cmd", cmd);
        call.set("data", data);
        EventDispatcher.getInstance().post(Event.EVENT_ON_JSON_RPC_CALL, call.toString());
    }

    /**
     * Lets every module write what it supports into o.
     */
    public static JsonObject fillSupportInfo(JsonObject o) {
        // All modules write into the same object, so a later module can overwrite a key an earlier
        // one set.
        for (ULModuleBase module : modules) {
            module.fillSupportInfo(o);
        }
        return o;
    }
}
