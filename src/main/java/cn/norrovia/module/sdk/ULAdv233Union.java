/*
 * Sets up the ad SDK reached through MetaAdApi for this module. initModule first registers the
 * show events the module answers, then reads the app key from the config JSON and starts SDK
 * initialization. The SDK's success or failure callback reports the outcome through setInitResult.
 * Results from shown ads are forwarded to the event dispatcher under a single callback event name,
 * and the remaining overrides return null or do nothing.
 */
package cn.norrovia.module.sdk;

import cn.norrovia.base.ULApplication;
import cn.norrovia.base.ULConfig;
import cn.norrovia.base.ULLog;
import cn.norrovia.base.adv.ULAdvBase;
import cn.norrovia.base.adv.ULAdvLogRecorder;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.meta.android.mpg.cm.MetaAdApi;
import com.meta.android.mpg.cm.api.InitCallback;

import app.event.EventDispatcher;

/**
 * 233Union 广告模块
 */
public class ULAdv233Union extends ULAdvBase {
    private static final String TAG = ULAdv233Union.class.getSimpleName();
    public static final String ADV_NAME = "UL233UnionAdv";

    @Override
    public void initModule() {
        ULLog.info(TAG, "onInitModule!");
        registerEvents();
        // A missing key yields an empty app key, which is still passed to init.
        String appKey = ULTool.getJsonString(ULConfig.getConfigJson(), "s_sdk_adv_233union_appkey","");

        // These callbacks may arrive after initModule returns, so initialization state is known
        // only once one of them calls setInitResult.
        InitCallback initCallback = new InitCallback() {
            @Override
            public void onInitSuccess() {
                // 初始化成功回调
                ULLog.info(TAG, "onInitSuccess:");
                ULAdvLogRecorder.getInstance().record(ULAdvLogRecorder.getInstance().buildLog(TAG,"onInitModule", "onInitSuccess"));
                setInitResult(true);
            }

            @Override
            public void onInitFailed(int code, String message) {
                // 初始化失败回调
                String failInfo =String.format("code=%s,msg=%s",code,message);
                ULLog.info(TAG, "onInitialized:"+failInfo);
                ULAdvLogRecorder.getInstance().record(ULAdvLogRecorder.getInstance().buildLog(TAG,"onInitModule","onInitialized",failInfo));

                setInitResult(false);
            }
        };

        // Events were registered above, before this call, rather than after initialization
        // completes.
        MetaAdApi.get().init(ULApplication.getAppContext(), appKey, initCallback);
        ULLog.info(TAG, "SDK_VERSION:" + MetaAdApi.get().getApiVersion());
        ULAdvLogRecorder.getInstance().record(ULAdvLogRecorder.getInstance().buildLog(TAG,"onInitModule","SDK_VERSION",MetaAdApi.get().getApiVersion()));

    }


    @Override
    public void registerEvents() {
        // Registers one show event name together with the Inter, InterAd, Video and Banner labels
        // handled by this module.
        addShowEvents("eventShow233Union","Inter", "InterAd","Video", "Banner");
    }

    @Override
    public void release() {
    }

    @Override
    protected void onCallback(String event){
        // Every callback event string from the base class is posted under the same dispatcher
        // name, eventShow233UnionAdvCallBack.
        EventDispatcher.getInstance().post("eventShow233UnionAdvCallBack", event);
    }

    @Override
    public String getAdExtra(String type) {
        return null;
    }

    @Override
    public String getAdParam(String key) {
        return null;
    }

    @Override
    public JsonObject transformData(JsonObject dataObject) {
        return null;
    }

}
