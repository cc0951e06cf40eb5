/*
 * Stand-in for the 233 ad SDK (an ad service that can't be had here); see README.
 */
package com.meta.android.mpg.cm.api;

public interface IAdCallback {
    void onAdShow();

    void onAdShowFailed(int code, String message);

    void onAdClick();

    void onAdClose();

    interface IVideoIAdCallback extends IAdCallback {
        void onAdClose(Boolean isReward);

        void onAdReward();

        void onAdClickSkip();
    }
}
