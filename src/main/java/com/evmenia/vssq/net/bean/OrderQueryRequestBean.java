/*
 * Request for the state of one order by order_number, sent with the device imei and app version.
 */
package com.evmenia.vssq.net.bean;

public class OrderQueryRequestBean {
    private String imei;
    private String app_version;
    private String order_number;

    public OrderQueryRequestBean(String imei, String app_version, String order_number) {
        this.imei = imei;
        this.app_version = app_version;
        this.order_number = order_number;
    }
}
