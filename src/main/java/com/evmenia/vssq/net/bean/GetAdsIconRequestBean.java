/*
 * Request for the ad icons, carrying only the device imei and the app version.
 */
package com.evmenia.vssq.net.bean;

public class GetAdsIconRequestBean {
    private String imei;
    private String app_version;

    public GetAdsIconRequestBean(String imei, String app_version) {
        this.imei = imei;
        this.app_version = app_version;
    }
}
