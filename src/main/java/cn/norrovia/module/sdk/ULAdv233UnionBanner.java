/*
 * Wraps one banner placement. The constructor names the object from the class name and the
 * placement point. showAdv asks MetaAdApi to show a banner for the numeric id parsed from
 * getAdvId, and relays each SDK callback both to the ad log recorder and to the matching
 * base-class hook. No ad is preloaded: checkAndLoad only flags the request and sets state 1. close
 * hides the banner by calling the same show method with id 0 and no callback, then reports the
 * close and a result to the caller.
 */
package cn.norrovia.module.sdk;

import cn.norrovia.base.ULLog;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.adv.ULAdvHelper;
import cn.norrovia.base.adv.ULAdvLogRecorder;
import cn.norrovia.base.adv.ULAdvObjectBase;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.meta.android.mpg.cm.MetaAdApi;
import com.meta.android.mpg.cm.api.IAdCallback;

/**
 * 233Union 横幅广告对象
 *
 */
public class ULAdv233UnionBanner extends ULAdvObjectBase {
    private static final String TAG = ULAdv233UnionBanner.class.getSimpleName();

    public ULAdv233UnionBanner(String advPoint) {
        // Id example: advPoint "main" gives "ULAdv233UnionBanner_main".
        super(advPoint, ULAdvHelper.AdvType.banner.name(),String.format("%s%s%s",ULAdv233UnionBanner.class.getSimpleName(),"_",advPoint));
        setAdvSdkName(ULAdv233Union.ADV_NAME);
    }

    @Override
    protected void checkAndLoad() {
        // Returns quietly while there is no game activity, the object is disabled, or a load was
        // already requested, so state 1 is set at most once while loadRequested stays true.
        if (NorroViaManager.getGameActivity() == null) {
            return;
        }
        if (!enabled) {
            return;
        }
        if (loadRequested) {
            return;
        }
        loadRequested = true;
        setAdvState(1);
    }

    @Override
    protected void onDestroy() {
    }

    @Override
    protected void onReset() {
    }
    @Override
    public String getPlatformName() {
        return ULAdv233Union.class.getSimpleName();
    }

    @Override
    public void showAdv(JsonObject data){
        ULAdvLogRecorder.getInstance().record(ULAdvLogRecorder.getInstance().buildLog(TAG,"showAdv",getAdvId()));
         // A non-numeric advId such as "abc" throws NumberFormatException, which is printed and
         // leaves pointId at 0, so the request goes out with id 0.
         int pointId=0; try { pointId= Integer.parseInt(getAdvId());} catch (Exception e){e.printStackTrace();}
        onShowRequest();
        MetaAdApi.get().showBannerAd(pointId, new IAdCallback(){

            @Override
            public void onAdShow() {
                ULLog.info(TAG, "onAdShow");
                ULAdvLogRecorder.getInstance().record(ULAdvLogRecorder.getInstance().buildLog(TAG,"showAdv","onAdShow", getAdvId()));
                // The showing flag is set only in this callback, after the base hooks run; a
                // failed show leaves it unchanged.
                onAdvShow(null);
                markShown();
                setShowing(true);
            }

            @Override
            public void onAdClick() {
                ULLog.info(TAG, "onAdClick");
                ULAdvLogRecorder.getInstance().record(ULAdvLogRecorder.getInstance().buildLog(TAG,"showAdv","onAdClick", getAdvId()));
                onAdvClick(null);
            }

            @Override
            public void onAdClose() {
                ULLog.info(TAG, "onAdClose");
                ULAdvLogRecorder.getInstance().record(ULAdvLogRecorder.getInstance().buildLog(TAG,"showAdv","onAdClose", getAdvId()));

                onAdvClose(null);
            }

            @Override
            public void onAdShowFailed(int errorCode, String errorMsg) {
                String errorInfo=String.format("code=%s,msg=%s",errorCode,errorMsg);
                ULLog.error(TAG, "onAdShowFailed:"+errorInfo);
                ULAdvLogRecorder.getInstance().record(ULAdvLogRecorder.getInstance().buildLog(TAG,"showAdv","onAdShowFailed", getAdvId(),errorInfo));

                // The same code=..,msg=.. text is both reported and passed to onShowFailed.
                reportShowFailed(errorInfo);
                onShowFailed(errorInfo);
            }


        });
    }

    @Override
    public void close(JsonValue data) {
        ULAdvLogRecorder.getInstance().record(ULAdvLogRecorder.getInstance().buildLog(TAG,"closeAdv",getAdvId()));
        // A zero id with a null callback is the call this class uses to take the banner down.
        MetaAdApi.get().showBannerAd(0, null);
        onAdvClose(null);
        // Result code 1 with the close message is sent for data whatever the SDK did.
        ULAdvHelper.sendResult(data, 1, "关闭广告");
    }
}
