/*
 * Wraps one placement of type inter and subtype interstitial that is served as a video. showAdv
 * marks the object as showing, then asks MetaAdApi for a video ad with the numeric id parsed from
 * getAdvId. It logs each callback and forwards show, click, no-argument close and failure to the
 * base-class hooks. Reward, skip and close-with-completion are only logged, so they change no
 * state here. checkAndLoad does no loading; it flags the request and sets state 1 once. close does
 * nothing, so the video ends only through the SDK's own close.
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
 * 插屏视频广告
 *
 */
public class ULAdv233UnionInter extends ULAdvObjectBase {
    private static final String TAG = ULAdv233UnionInter.class.getSimpleName();
    private boolean isAdShowing = false;


    public  ULAdv233UnionInter(String advPoint) {
        // Type is inter with subtype interstitial even though showAdv plays a video ad; the id is
        // the class name, an underscore and the point.
        super(advPoint, ULAdvHelper.AdvType.inter.name(),String.format("%s%s%s",ULAdv233UnionInter.class.getSimpleName(),"_",advPoint));
        setAdvSdkName(ULAdv233Union.ADV_NAME);
        setAdvSubType(ULAdvHelper.AdvSubType.interstitial.name());
    }


    @Override
    protected void checkAndLoad() {
        // Same gate as the banner: no activity, disabled, or already requested leaves the state
        // untouched.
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
        // Showing is set before the SDK call, so the object reads as showing even while the
        // request is pending or if it fails.
        setShowing(true);
        isAdShowing =false;
         // Unparseable ids fall back to 0 after the stack trace is printed.
         int pointId=0; try { pointId= Integer.parseInt(getAdvId());} catch (Exception e){e.printStackTrace();}
        onShowRequest();
        MetaAdApi.get().showVideoAd(pointId,new IAdCallback.IVideoIAdCallback(){
            @Override public void onAdShow() {
                ULLog.info(TAG, "onAdShow");
                ULAdvLogRecorder.getInstance().record(ULAdvLogRecorder.getInstance().buildLog(TAG,"showAdv","onAdShow", getAdvId()));
                // Here markShown runs before onAdvShow, the reverse of the banner's order.
                markShown();
                onAdvShow(null);
                setShowing(true);
            }

            @Override public void onAdClose() {
                ULLog.info(TAG, "onAdClose");
                ULAdvLogRecorder.getInstance().record(ULAdvLogRecorder.getInstance().buildLog(TAG,"showAdv","onAdClose", getAdvId()));

                // The base close hook fires only from this no-argument onAdClose; the Boolean
                // overload below just logs.
                onAdvClose(null);
            }
            @Override public void onAdClick() {
                ULLog.info(TAG, "onAdClick");
                ULAdvLogRecorder.getInstance().record(ULAdvLogRecorder.getInstance().buildLog(TAG,"showAdv","onAdClick", getAdvId()));
                onAdvClick(null);
            }
            @Override public void onAdShowFailed(int errorCode, String errorMsg) {
                String errorInfo=String.format("code=%s,msg=%s",errorCode,errorMsg);
                ULLog.error(TAG, "onAdShowFailed:"+errorInfo);
                ULAdvLogRecorder.getInstance().record(ULAdvLogRecorder.getInstance().buildLog(TAG,"showAdv","onAdShowFailed", getAdvId(),errorInfo));

                reportShowFailed(errorInfo);
                // The same formatted error text goes to both the failure report and the base
                // failure hook.
                onShowFailed(errorInfo);
            }
            // Reward is only logged; no base hook is called from here.
            @Override public void onAdReward() {
                ULLog.info(TAG, "onAdReward");
                ULAdvLogRecorder.getInstance().record(ULAdvLogRecorder.getInstance().buildLog(TAG,"showAdv","onAdReward", getAdvId()));

            }

            @Override public void onAdClickSkip() {
                ULLog.info(TAG, "onAdClickSkip");
                ULAdvLogRecorder.getInstance().record(ULAdvLogRecorder.getInstance().buildLog(TAG,"showAdv","onAdClickSkip", getAdvId()));

            }
            // isComplete is a boxed Boolean joined into a string, so a null prints as "null"
            // rather than throwing.
            @Override public void onAdClose(Boolean isComplete) {
                ULLog.info(TAG, "onAdClose:"+isComplete);
                ULAdvLogRecorder.getInstance().record(ULAdvLogRecorder.getInstance().buildLog(TAG,"showAdv","onAdClose:"+isComplete, getAdvId()));
            }
        });
    }

    @Override
    public void close(JsonValue data) {

    }




}
