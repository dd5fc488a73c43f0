/*
 * Request for the download address of an avatar app, naming the user, device and channel together
 * with the app's number, name and version_code.
 */
package com.evmenia.vssq.net.bean;

public class GetAvatarAppUrlRequestBean {
    private String user_id;
    private String device_id;
    private String version_code;
    private String number;
    private String name;
    private String channel;

    public GetAvatarAppUrlRequestBean(String user_id, String device_id, String version_code, String number, String name, String channel) {
        this.user_id = user_id;
        this.device_id = device_id;
        this.version_code = version_code;
        this.number = number;
        this.name = name;
        this.channel = channel;
    }

    @Override
    public String toString() {
        // Prints every field, with nulls appearing as "null", so a log line shows exactly what the
        // request holds.
        return "{user_id=" + user_id + ", device_id=" + device_id + ", version_code=" + version_code
                + ", number=" + number + ", name=" + name + ", channel=" + channel + "}";
    }
}
