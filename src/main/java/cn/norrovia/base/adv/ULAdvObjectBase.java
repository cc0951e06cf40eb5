/*
 * Tracks one ad's load and show state and turns its SDK events into callback JSON for the owning
 * module. Subclasses move the state with setAdvState, onShowRequest and markShown, and report
 * events through the on... hooks. endShow returns the object to idle, clears the load request and
 * calls onReset.
 */
package cn.norrovia.base.adv;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

/**
 * One ad of one type and id. The module makes it, lets it checkAndLoad() and shows it when it is
 * loaded. Show, click, close, reward and a failed show reach the game as one JSON string through
 * the module's onCallback; a close or a failure ends the show, so the next show loads again.
 */
public abstract class ULAdvObjectBase {
    /**
     * Ad states: 0 idle, 1 loaded, 2 show requested, 3 shown.
     */
    private int advState = 0;
    private boolean showing = false;
    private final String advId;
    private final String advType;
    private final String advName;
    private String advSdkName;
    private String advSubType;
    /**
     * Follows the module's init result.
     */
    protected boolean enabled = false;
    protected boolean loadRequested = false;
    /**
     * ULAdvBase sets this right after construction, so a callback fired from a constructor would
     * find it null.
     */
    ULAdvBase module;

    public ULAdvObjectBase(String advId, String advType, String advName) {
        this.advId = advId;
        this.advType = advType;
        this.advName = advName;
    }

    protected abstract void checkAndLoad();

    protected abstract void onDestroy();

    protected abstract void onReset();

    public abstract String getPlatformName();

    public abstract void showAdv(JsonObject data);

    /**
     * Closes the ad on the game's request; an ad that the SDK closes itself keeps this no-op.
     */
    public void close(JsonValue data) {
    }

    public String getAdvId() {
        return advId;
    }

    public void setAdvSdkName(String advSdkName) {
        this.advSdkName = advSdkName;
    }

    public void setAdvSubType(String advSubType) {
        this.advSubType = advSubType;
    }

    protected void setAdvState(int advState) {
        this.advState = advState;
    }

    /**
     * isReady is false in states 2 and 3, so ULAdvBase answers a further show with "adv not ready"
     * unless checkAndLoad changes the state first.
     */
    boolean isReady() {
        return advState == 1;
    }

    protected void setShowing(boolean showing) {
        this.showing = showing;
    }

    protected void onShowRequest() {
        setAdvState(2);
    }

    protected void markShown() {
        setAdvState(3);
    }

    protected void onAdvShow(JsonObject extra) {
        callback("show", null, extra);
    }

    protected void onAdvClick(JsonObject extra) {
        callback("click", null, extra);
    }

    /**
     * The callback goes out before the reset, so anything reacting to it still sees the shown
     * state.
     */
    protected void onAdvClose(JsonObject extra) {
        callback("close", null, extra);
        endShow();
    }

    protected void onRewardSuccess() {
        callback("reward", null, null);
    }

    /**
     * This only sends the callback and leaves the state as it is. onShowFailed resets the state
     * without sending anything.
     */
    protected void reportShowFailed(String msg) {
        callback("failed", msg, null);
    }

    protected void onShowFailed(String msg) {
        endShow();
    }

    private void endShow() {
        showing = false;
        loadRequested = false;
        setAdvState(0);
        onReset();
    }

    /**
     * Builds the callback JSON and passes its string to the module. For example, "reward" gives
     * {"callback":"reward","advType":...,"platform":...}, and msg and extra are added only when
     * they are non-null.
     */
    private void callback(String name, String msg, JsonObject extra) {
        JsonObject o = new JsonObject();
        o.set("callback", name);
        o.set("advType", advType);
        o.set("advSubType", advSubType);
        o.set("advId", advId);
        o.set("advName", advName);
        o.set("sdkName", advSdkName);
        o.set("platform", getPlatformName());
        if (msg != null) {
            o.set("msg", msg);
        }
        if (extra != null) {
            o.set("extra", extra);
        }
        module.onCallback(o.toString());
    }
}
