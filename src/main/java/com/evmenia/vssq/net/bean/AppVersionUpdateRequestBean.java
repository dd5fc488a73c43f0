/*
 * Version-check request body. The constructor takes the device id, version name, version code and
 * channel; type is set on its own later.
 */
package com.evmenia.vssq.net.bean;

public class AppVersionUpdateRequestBean {
    private String imei;
    private String app_version;
    /**
     * version_code is a String, so the int from getVersionCode has to be converted before it is
     * passed in.
     */
    private String version_code;
    private String channel;
    private String type;

    public AppVersionUpdateRequestBean(String imei, String app_version, String version_code, String channel) {
        this.imei = imei;
        this.app_version = app_version;
        this.version_code = version_code;
        this.channel = channel;
    }

    public void setType(String type) {
        this.type = type;
    }
}
