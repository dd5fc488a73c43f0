/*
 * Request for the status of several orders at once, naming the device imei, the app version,
 * godin_id and the list of order numbers.
 */
package com.evmenia.vssq.net.bean;

import java.util.List;

public class GetVipOrdersStatusRequestBean {
    private String imei;
    private String app_version;
    private String godin_id;
    private List<String> order_num_list;

    public GetVipOrdersStatusRequestBean(String imei, String app_version, String godin_id, List<String> order_num_list) {
        this.imei = imei;
        this.app_version = app_version;
        this.godin_id = godin_id;
        // The list is kept as given, not copied.
        this.order_num_list = order_num_list;
    }
}
