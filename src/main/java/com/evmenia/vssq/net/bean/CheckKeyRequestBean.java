/*
 * Request for a key check, filled through separate setters with the device imei, the app version
 * and key_id; any field left unset stays null.
 */
package com.evmenia.vssq.net.bean;

public class CheckKeyRequestBean {
    private String imei;
    private String app_version;
    private String key_id;

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public void setKey_id(String key_id) {
        this.key_id = key_id;
    }
}
