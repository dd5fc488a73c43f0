/*
 * Stand-in for the TuiA ad SDK's (com.db.ta.sdk) ad listener, which is not served.
 */
package com.db.ta.sdk;

public interface TmListener {
    void onReceiveAd();

    void onFailedToReceiveAd();

    void onLoadFailed();

    void onCloseClick();

    void onAdClick();

    void onAdExposure();
}
