/*
 * Token request body with device imei, phone number and app version, each set through a setter and
 * never read back in this class.
 */
package com.evmenia.vssq.bean;

public class GetAuthTokenRequestBean {
    private String imei;
    private String phone_num;
    private String app_version;

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setPhone_num(String phone_num) {
        this.phone_num = phone_num;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }
}
