/*
 * Request body with device id, app version and channel, each filled through a setter and never
 * read back here.
 */
package com.evmenia.vssq.bean;

public class BuykeyBean {
    private String imei;
    private String app_version;
    private String channel;

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }
}
