/*
 * Wraps the 233 union SDK's rewarded-video ad in the ULAdvObjectBase lifecycle. checkAndLoad
 * issues no SDK preload: when a game activity exists and the ad is enabled, it marks the load as
 * requested and sets the state to 1. showAdv parses the ad id to an int, calls onShowRequest, then
 * hands MetaAdApi a callback. That callback logs each SDK event and maps show, show failure,
 * click, close and reward onto the base-class hooks. The closeReported flag is shared by showAdv
 * and the close callback so that one close per show reaches onAdvClose.
 */
package cn.norrovia.module.sdk;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.base.adv.ULAdvHelper;
import cn.norrovia.base.adv.ULAdvLogRecorder;
import cn.norrovia.base.ULLog;

import com.eclipsesource.json.JsonObject;
import com.meta.android.mpg.cm.MetaAdApi;
import com.meta.android.mpg.cm.api.IAdCallback;

public class ULAdv233UnionVideo extends ULAdvObjectBase {
    private static final String TAG = ULAdv233UnionVideo.class.getSimpleName();
    /**
     * Limits close reporting to once per show. showAdv sets it back to false before each call to
     * the SDK.
     */
    private boolean closeReported = false;

    public ULAdv233UnionVideo(String adcode) {
        // The third argument joins the class simple name, an underscore and the adcode, so adcode
        // "123" gives "ULAdv233UnionVideo_123".
        super(adcode, ULAdvHelper.AdvType.video.name(), String.format("%s%s%s", ULAdv233UnionVideo.class.getSimpleName(), "_", adcode));
        setAdvSdkName(ULAdv233Union.ADV_NAME);
    }

    @Override
    protected void checkAndLoad() {
        if (NorroViaManager.getGameActivity() == null) return;
        if (!enabled) return;
        // Once loadRequested is set, any further call returns here without touching the state.
        if (loadRequested) return;
        loadRequested = true;
        // Setting the state is the only effect of a load; nothing is fetched from the SDK at this
        // point.
        setAdvState(1);
    }

    @Override
    protected void onReset() {
    }

    @Override
    protected void onDestroy() {
    }

    @Override
    public void showAdv(JsonObject extraInfo) {
        ULAdvLogRecorder.getInstance().record(
                ULAdvLogRecorder.getInstance().buildLog(
                        TAG, "showAdv", getAdvId()
                )
        );
        // Cleared before the SDK call so that the close callback of this show can report once.
        closeReported = false;

        // A non-numeric ad id makes the parse throw; the stack trace is printed, adId stays 0 and
        // the show still goes ahead with 0.
        int adId = 0;
        try {
            adId = Integer.parseInt(getAdvId());
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        onShowRequest();
        MetaAdApi.get().showVideoAd(adId, new IAdCallback.IVideoIAdCallback() {
            @Override
            public void onAdShow() {
                ULLog.info(TAG, "onAdShow");
                ULAdvLogRecorder.getInstance().record(
                        ULAdvLogRecorder.getInstance().buildLog(
                                TAG, "showAdv", "onAdShow", getAdvId()
                        )
                );
                // The base class is told about the show before the showing flag is set, in that
                // order.
                markShown();
                onAdvShow(null);
                setShowing(true);
            }

            @Override
            public void onAdShowFailed(int code, String message) {
                String msg = String.format("code=%s,msg=%s", code, message);
                ULLog.error(TAG, "onAdShowFailed:" + msg);
                ULAdvLogRecorder.getInstance().record(
                        ULAdvLogRecorder.getInstance().buildLog(
                                TAG, "showAdv", "onAdShowFailed", getAdvId(), msg
                        )
                );
                onShowFailed(msg);
                // A show failure goes both to the local hook and to the failure report.
                reportShowFailed(msg);
            }

            @Override
            public void onAdClick() {
                ULLog.info(TAG, "onAdClick");
                ULAdvLogRecorder.getInstance().record(
                        ULAdvLogRecorder.getInstance().buildLog(
                                TAG, "showAdv", "onAdClick", getAdvId()
                        )
                );
                onAdvClick(null);
            }

            @Override
            public void onAdClose() {
                ULLog.info(TAG, "onAdClose");
                ULAdvLogRecorder.getInstance().record(
                        ULAdvLogRecorder.getInstance().buildLog(
                                TAG, "showAdv", "onAdClose", getAdvId()
                        )
                );
                // Suppresses any repeated no-argument close callback within the same show.
                if (!closeReported) {
                    closeReported = true;
                    onAdvClose(null);
                }
            }

            @Override
            public void onAdClose(Boolean isReward) {
                ULLog.info(TAG, "onAdClose:" + isReward);
                ULAdvLogRecorder.getInstance().record(
                        ULAdvLogRecorder.getInstance().buildLog(
                                TAG, "showAdv", "onAdClose:" + isReward, getAdvId()
                        )
                );
            }

            @Override
            public void onAdReward() {
                ULLog.info(TAG, "onAdReward");
                ULAdvLogRecorder.getInstance().record(
                        ULAdvLogRecorder.getInstance().buildLog(
                                TAG, "showAdv", "onAdReward", getAdvId()
                        )
                );
                // The reward is granted from this callback alone and does not depend on the
                // isReward value of the close.
                onRewardSuccess();
            }

            @Override
            public void onAdClickSkip() {
                // A skip is only logged and changes no ad state.
                ULLog.info(TAG, "onAdClickSkip");
                ULAdvLogRecorder.getInstance().record(
                        ULAdvLogRecorder.getInstance().buildLog(
                                TAG, "showAdv", "onAdClickSkip", getAdvId()
                        )
                );
            }
        });
    }

    @Override
    public String getPlatformName() {
        // The platform name is taken from the ULAdv233Union class rather than from this class.
        return ULAdv233Union.class.getSimpleName();
    }
}
