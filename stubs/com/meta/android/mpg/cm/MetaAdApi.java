/*
 * Stand-in for the 233 ad SDK (an ad service that can't be had here); see README.
 * It shows nothing: it answers at once through the callbacks, from its input only.
 * Init fails on an empty app key; a show fails on a point id that is not positive; a good show is
 * shown, an interstitial then closes, a video also rewards and closes. A null callback is accepted.
 */
package com.meta.android.mpg.cm;

import android.content.Context;
import android.text.TextUtils;

import com.meta.android.mpg.cm.api.IAdCallback;
import com.meta.android.mpg.cm.api.InitCallback;

public class MetaAdApi {
    private static final MetaAdApi instance = new MetaAdApi();

    public static MetaAdApi get() {
        return instance;
    }

    public String getApiVersion() {
        return "stub-1.0";
    }

    public void init(Context context, String appKey, InitCallback callback) {
        if (callback == null) {
            return;
        }
        if (TextUtils.isEmpty(appKey)) {
            callback.onInitFailed(1001, "empty app key");
        } else {
            callback.onInitSuccess();
        }
    }

    public void showBannerAd(int pointId, IAdCallback callback) {
        show(pointId, callback);
    }

    public void showInterstitialAd(int pointId, IAdCallback callback) {
        if (show(pointId, callback)) {
            callback.onAdClose();
        }
    }

    public void showVideoAd(int pointId, IAdCallback.IVideoIAdCallback callback) {
        if (show(pointId, callback)) {
            callback.onAdReward();
            callback.onAdClose(true);
            callback.onAdClose();
        }
    }

    private boolean show(int pointId, IAdCallback callback) {
        if (callback == null) {
            return false;
        }
        if (pointId <= 0) {
            callback.onAdShowFailed(2001, "bad point id " + pointId);
            return false;
        }
        callback.onAdShow();
        return true;
    }
}
