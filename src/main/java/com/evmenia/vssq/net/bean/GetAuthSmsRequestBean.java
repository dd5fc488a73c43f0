/*
 * Request for an auth SMS to phone_num, also carrying the device imei and app version, each field
 * set by its own setter.
 */
package com.evmenia.vssq.net.bean;

public class GetAuthSmsRequestBean {
    private String imei;
    private String app_version;
    private String phone_num;

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public void setPhone_num(String phone_num) {
        this.phone_num = phone_num;
    }
}
