/*
 * Common request base holding device id, app version and user id. They are fixed by the
 * constructor and have no setters.
 */
package com.evmenia.vssq.net.bean;

public class BaseRequestBean {
    private String imei;
    private String app_version;
    private String godin_id;

    public BaseRequestBean(String imei, String app_version, String godin_id) {
        this.imei = imei;
        this.app_version = app_version;
        this.godin_id = godin_id;
    }
}
