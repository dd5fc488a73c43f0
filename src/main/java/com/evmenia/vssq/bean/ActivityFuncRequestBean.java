/*
 * Request body for an activity function call. It is filled through setters only, and nothing in
 * the class reads its fields back. The field names use the same snake_case keys as the other
 * request beans.
 */
package com.evmenia.vssq.bean;

public class ActivityFuncRequestBean {
    private String godin_id;
    private String imei;
    private String app_version;
    private int activity_id;
    private String number;
    private String event;
    private Attach attach;

    public void setGodin_id(String godin_id) {
        this.godin_id = godin_id;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public void setActivity_id(int activity_id) {
        this.activity_id = activity_id;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public void setAttach(Attach attach) {
        this.attach = attach;
    }

    /**
     * Attach declares no fields, so setting one adds only an empty object to the request.
     */
    public static class Attach {
    }
}
