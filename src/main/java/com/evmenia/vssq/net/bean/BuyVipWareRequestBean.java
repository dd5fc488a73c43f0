/*
 * Purchase request body for a member ware: device id, app version, user id and the ware id, each
 * set through its setter and never read back here.
 */
package com.evmenia.vssq.net.bean;

public class BuyVipWareRequestBean {
    private String imei;
    private String app_version;
    private String godin_id;
    private String ware_id;

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public void setGodin_id(String godin_id) {
        this.godin_id = godin_id;
    }

    public void setWare_id(String ware_id) {
        this.ware_id = ware_id;
    }
}
