/*
 * Describes one space entry with package, name, status, number, link, version, local path and
 * hidden message. Its fields have the same names as the columns of the apps table in
 * SettingProvider, and every field is a String with a plain getter and setter.
 */
package com.evmenia.vssq.bean;

public class LauncherApp {
    /**
     * pck is unique in the apps table, so inserting a row with an existing pck replaces the stored
     * row.
     */
    private String pck;
    private String name;
    private String status;
    private String number;
    private String app_link;
    /**
     * verson has the same spelling as the apps table column, so rename both together or neither.
     */
    private String verson;
    private String local_path;
    private String hidden_message;

    public String getPck() {
        return pck;
    }

    public void setPck(String pck) {
        this.pck = pck;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getApp_link() {
        return app_link;
    }

    public void setApp_link(String app_link) {
        this.app_link = app_link;
    }

    public String getVerson() {
        return verson;
    }

    public void setVerson(String verson) {
        this.verson = verson;
    }

    public String getLocal_path() {
        return local_path;
    }

    public void setLocal_path(String local_path) {
        this.local_path = local_path;
    }

    public String getHidden_message() {
        return hidden_message;
    }

    public void setHidden_message(String hidden_message) {
        this.hidden_message = hidden_message;
    }
}
