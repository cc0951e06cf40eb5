package cn.norrovia.module.sdk;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.base.adv.ULAdvConstants;
import cn.norrovia.base.adv.AdvEventRecorder;
import cn.norrovia.base.ULLog;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.meta.android.mpg.cm.MetaAdApi;
import com.meta.android.mpg.cm.api.IAdCallback;

/**
 * Video placement backed by MetaAdApi. The adcode is the ad id, parsed to an int when the ad is
 * shown.
 */
public class ULAdv233UnionVideo extends ULAdvObjectBase {
    private static final String TAG = ULAdv233UnionVideo.class.getSimpleName();
    /**
     * Limits close reporting to once per show. showVideo sets it back to false before each call to
     * the SDK.
     */
    private boolean closeReported = false;

    public ULAdv233UnionVideo(String adcode) {
        super(adcode, ULAdvConstants.AdvType.video.name(), String.format("%s%s%s", ULAdv233UnionVideo.class.getSimpleName(), "_", adcode));
        setSdkName("UL233UnionAdv");
    }

    @Override
    protected void checkAndShow() {
        if (NorroViaManager.getGameActivity() == null) return;
        if (!sdkInitialized) return;
        // Only the first call that finds an activity and an initialized SDK sets the load state.
        // Every later call returns here.
        if (loadRequested) return;
        loadRequested = true;
        setAdvLoadState(1);
    }

    @Override
    protected void onReset() {
    }

    @Override
    protected void onRelease() {
    }

    @Override
    public void onConfigUpdate(JsonValue advCfg) {
    }

    @Override
    public void showVideo(JsonObject extraInfo) {
        ULAdv233UnionVideo self = this;
        AdvEventRecorder.getInstance().addEntry(
                AdvEventRecorder.getInstance().buildEntry(
                        TAG, "showAdv", getAdvId()
                )
        );
        self.closeReported = false;

        // If the adv id is not a decimal int, the stack trace is printed and 0 is passed on. For
        // example "1001" gives 1001 and "abc" gives 0.
        int adId = 0;
        try {
            adId = Integer.parseInt(self.getAdvId());
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // Called before showVideoAd, so it comes before any callback the SDK fires.
        self.onShowRequest();
        MetaAdApi.get().showVideoAd(adId, new IAdCallback.IVideoIAdCallback() {
            @Override
            public void onAdShow() {
                ULLog.info(TAG, "onAdShow");
                AdvEventRecorder.getInstance().addEntry(
                        AdvEventRecorder.getInstance().buildEntry(
                                TAG, "showAdv", "onAdShow", self.getAdvId()
                        )
                );
                self.onShowSuccess();
                self.reportShow(null);
                self.setShowing(true);
            }

            @Override
            public void onAdShowFailed(int code, String message) {
                String msg = String.format("code=%s,msg=%s", code, String.valueOf(message));
                ULLog.error(TAG, "onAdShowFailed:" + msg);
                AdvEventRecorder.getInstance().addEntry(
                        AdvEventRecorder.getInstance().buildEntry(
                                TAG, "showAdv", "onAdShowFailed", self.getAdvId(), msg
                        )
                );
                self.onShowFailed(msg);
                self.notifyShowFailed(msg);
            }

            @Override
            public void onAdClick() {
                ULLog.info(TAG, "onAdClick");
                AdvEventRecorder.getInstance().addEntry(
                        AdvEventRecorder.getInstance().buildEntry(
                                TAG, "showAdv", "onAdClick", self.getAdvId()
                        )
                );
                self.reportClick(null);
            }

            @Override
            public void onAdClose() {
                ULLog.info(TAG, "onAdClose");
                AdvEventRecorder.getInstance().addEntry(
                        AdvEventRecorder.getInstance().buildEntry(
                                TAG, "showAdv", "onAdClose", self.getAdvId()
                        )
                );
                // Only the first no-argument close after a show calls reportClose. Repeated closes
                // are only logged and recorded.
                if (!self.closeReported) {
                    self.closeReported = true;
                    self.reportClose(null);
                }
            }

            // This overload only logs and records. The reward goes through onAdReward and the
            // close report through the no-argument onAdClose.
            @Override
            public void onAdClose(Boolean isReward) {
                ULLog.info(TAG, "onAdClose:" + isReward);
                AdvEventRecorder.getInstance().addEntry(
                        AdvEventRecorder.getInstance().buildEntry(
                                TAG, "showAdv", "onAdClose:" + isReward, self.getAdvId()
                        )
                );
            }

            @Override
            public void onAdReward() {
                ULLog.info(TAG, "onAdReward");
                AdvEventRecorder.getInstance().addEntry(
                        AdvEventRecorder.getInstance().buildEntry(
                                TAG, "showAdv", "onAdReward", self.getAdvId()
                        )
                );
                self.onRewardSuccess();
            }

            @Override
            public void onAdClickSkip() {
                ULLog.info(TAG, "onAdClickSkip");
                AdvEventRecorder.getInstance().addEntry(
                        AdvEventRecorder.getInstance().buildEntry(
                                TAG, "showAdv", "onAdClickSkip", self.getAdvId()
                        )
                );
            }
        });
    }

    @Override
    public String getAdapterName() {
        // Returns the name of ULAdv233Union, not the name of this class.
        return ULAdv233Union.class.getSimpleName();
    }
}
