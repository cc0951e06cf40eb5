/*
 * Stand-in for the 233 ad SDK (an ad service that can't be had here); see README.
 */
package com.meta.android.mpg.cm.api;

public interface InitCallback {
    void onInitSuccess();

    void onInitFailed(int code, String message);
}
