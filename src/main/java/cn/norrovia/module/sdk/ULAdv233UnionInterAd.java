/*
 * Wraps one static interstitial placement shown through MetaAdApi.showInterstitialAd. The show and
 * load flow matches the video interstitial class, but with a plain IAdCallback, so only show,
 * click, close and failure arrive. Each callback is logged before its base-class hook runs. The
 * object is marked showing as soon as showAdv starts, and again when the SDK reports the ad on
 * screen. close is empty, so dismissal comes only from the SDK.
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
 * 插屏广告
 *
 */
public class ULAdv233UnionInterAd extends ULAdvObjectBase {
    private static final String TAG = ULAdv233UnionInterAd.class.getSimpleName();
    private boolean isAdShowing = false;


    public  ULAdv233UnionInterAd(String advPoint) {
        // Id example: advPoint "5" gives "ULAdv233UnionInterAd_5", distinct from the video class's
        // id for the same point.
        super(advPoint, ULAdvHelper.AdvType.inter.name(),String.format("%s%s%s",ULAdv233UnionInterAd.class.getSimpleName(),"_",advPoint));
        setAdvSdkName(ULAdv233Union.ADV_NAME);
        setAdvSubType(ULAdvHelper.AdvSubType.interstitial.name());
    }


    @Override
    protected void checkAndLoad() {
        // Same gate as the other ad objects: no activity, disabled, or already requested leaves
        // the state untouched.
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
    public void showAdv(JsonObject data) {
        ULAdvLogRecorder.getInstance().record( ULAdvLogRecorder.getInstance().buildLog(TAG,"showAdv",getAdvId()));
        // Set before the SDK request, so the object counts as showing from the moment showAdv is
        // called.
        setShowing(true);
        isAdShowing =false;
        // A parse failure prints the stack trace and requests placement 0.
        int pointId=0; try { pointId= Integer.parseInt(getAdvId());} catch (Exception e){e.printStackTrace();}
        onShowRequest();
        MetaAdApi.get().showInterstitialAd(pointId,new IAdCallback(){
            @Override public void onAdShow() {
                ULLog.info(TAG, "onAdShow");
                ULAdvLogRecorder.getInstance().record(ULAdvLogRecorder.getInstance().buildLog(TAG,"showAdv","onAdShow", getAdvId()));
                // onAdvShow runs before markShown here, matching the banner's order.
                onAdvShow(null);
                markShown();
                setShowing(true);
            }

            @Override public void onAdClose() {
                ULLog.info(TAG, "onAdClose");
                ULAdvLogRecorder.getInstance().record(ULAdvLogRecorder.getInstance().buildLog(TAG,"showAdv","onAdClose", getAdvId()));

                onAdvClose(null);
            }
            @Override public void onAdClick() {
                ULLog.info(TAG, "onAdClick");
                ULAdvLogRecorder.getInstance().record(ULAdvLogRecorder.getInstance().buildLog(TAG,"showAdv","onAdClick", getAdvId()));
                onAdvClick(null);
            }

            @Override
            public void onAdShowFailed(int errorCode, String errorMsg) {
                String errorInfo=String.format("code=%s,msg=%s",errorCode,errorMsg);
                ULLog.error(TAG, "onAdShowFailed:"+errorInfo);
                ULAdvLogRecorder.getInstance().record(ULAdvLogRecorder.getInstance().buildLog(TAG,"showAdv","onAdShowFailed", getAdvId(),errorInfo));

                // Failure text is reported and then handed to the base failure hook.
                reportShowFailed(errorInfo);
                onShowFailed(errorInfo);
            }
        });
    }

    @Override
    public void close(JsonValue data) {

    }

}
