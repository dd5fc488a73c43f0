/*
 * Query for the groups of one type, carrying the device imei and app version, which toMap turns
 * into query parameters.
 */
package com.evmenia.vssq.net.bean;

import java.util.HashMap;

public class GetGroupRequestBean {
    private String imei;
    private String app_version;
    private String type;

    public GetGroupRequestBean(String imei, String app_version, String type) {
        this.imei = imei;
        this.app_version = app_version;
        this.type = type;
    }

    /**
     * GetCommGroup is a GET request, so the fields travel as query parameters.
     */
    public HashMap<String, String> toMap() {
        // Builds a fresh map on each call; a null field is still put in, as a null value under its
        // key.
        HashMap<String, String> map = new HashMap<>();
        map.put("imei", imei);
        map.put("app_version", app_version);
        map.put("type", type);
        return map;
    }
}
