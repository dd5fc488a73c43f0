/*
 * Request for the VIP wares offered on a channel, sent with the device imei and app version.
 */
package com.evmenia.vssq.net.bean;

public class GetVipWareRequestBean {
    private String imei;
    private String app_version;
    private String channel;

    public GetVipWareRequestBean(String imei, String app_version, String channel) {
        this.imei = imei;
        this.app_version = app_version;
        this.channel = channel;
    }
}
