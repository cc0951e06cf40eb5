/*
 * Turns show and close requests posted on the bus into calls on ad objects that are created on
 * first use. The listener from addShowEvents checks the type, gets or builds the object, then
 * closes it or loads and shows it, and writes a failure into the request otherwise. setInitResult
 * passes the SDK init outcome to all existing and future objects.
 */
package cn.norrovia.base.adv;

import com.eclipsesource.json.JsonObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.event.Event;
import app.event.EventDispatcher;
import cn.norrovia.base.ULLog;
import cn.norrovia.utils.JsonUtil;

/**
 * An ad module. It keeps one ad object per type and id, made from the class named module class +
 * type (ULAdv233Union + "Video" = ULAdv233UnionVideo) with its (String advPoint) constructor.
 */
public abstract class ULAdvBase {
    private static final String TAG = "ULAdvBase";
    /**
     * Keyed by type + "_" + advId, so Video and 1001 give "Video_1001". A failed creation is not
     * stored, so the next request tries again.
     */
    private final Map<String, ULAdvObjectBase> advObjects = new HashMap<>();
    private boolean initResult = false;

    public abstract void initModule();

    public abstract void registerEvents();

    public abstract void release();

    protected abstract void onCallback(String event);

    public abstract String getAdExtra(String type);

    public abstract String getAdParam(String key);

    public abstract JsonObject transformData(JsonObject dataObject);

    /**
     * Subscribes eventName. The posted JsonObject names the type ("type", one of types) and the
     * ad id ("advId"); with "action":"close" the ad is closed, else it is shown. A request that
     * can't be served gets code 0 and a message in its data.
     */
    protected void addShowEvents(String eventName, String... types) {
        final List<String> typeList = Arrays.asList(types);
        EventDispatcher.getInstance().subscribe(eventName, 0, new Event.Listener() {
            @Override
            public void onEvent(Event event) {
                // A payload that is not a JsonObject reads as an empty type and id. sendResult
                // then ignores the null data, so the poster gets no code.
                JsonObject data = event.data instanceof JsonObject ? (JsonObject) event.data : null;
                String type = JsonUtil.getString(data, "type", "");
                String advId = JsonUtil.getString(data, "advId", "");
                ULAdvObjectBase adv = typeList.contains(type) ? getAdvObject(type, advId) : null;
                if (adv == null) {
                    ULAdvHelper.sendResult(data, 0, "unknown adv:" + type + "_" + advId);
                    return;
                }
                // Close is checked before readiness, so an ad that is not loaded can still be
                // closed.
                if ("close".equals(JsonUtil.getString(data, "action", "show"))) {
                    adv.close(data);
                    return;
                }
                adv.checkAndLoad();
                // Readiness is read right after checkAndLoad, so the ad is shown only if its state
                // is already loaded at that point.
                if (adv.isReady()) {
                    adv.showAdv(data);
                } else {
                    ULAdvHelper.sendResult(data, 0, "adv not ready");
                }
            }
        });
    }

    private ULAdvObjectBase getAdvObject(String type, String advId) {
        String key = type + "_" + advId;
        ULAdvObjectBase adv = advObjects.get(key);
        if (adv == null) {
            try {
                // getClass() gives the concrete module, and getConstructor finds only a public
                // (String) constructor. The new object gets the module and the current init result
                // before it is cached.
                adv = (ULAdvObjectBase) Class.forName(getClass().getName() + type)
                        .getConstructor(String.class).newInstance(advId);
            } catch (Exception e) {
                ULLog.error(TAG, "create " + key + " failed:" + e);
                return null;
            }
            adv.module = this;
            adv.enabled = initResult;
            advObjects.put(key, adv);
        }
        return adv;
    }

    /**
     * The ad objects are enabled only while the SDK's init has succeeded.
     */
    protected void setInitResult(boolean result) {
        initResult = result;
        for (ULAdvObjectBase adv : advObjects.values()) {
            adv.enabled = result;
        }
    }
}
