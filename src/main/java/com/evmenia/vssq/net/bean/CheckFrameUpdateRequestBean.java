/*
 * Request body for a frame update check: the device, user and channel, plus a list of Frameinfo
 * entries that each get a number and a version_code through setters.
 */
package com.evmenia.vssq.net.bean;

import java.util.ArrayList;

public class CheckFrameUpdateRequestBean {
    private String device_id;
    private String user_id;
    private ArrayList<Frameinfo> frameinfo;
    private String channel;

    public CheckFrameUpdateRequestBean(String device_id, String user_id, ArrayList<Frameinfo> frameinfo, String channel) {
        this.device_id = device_id;
        this.user_id = user_id;
        // The caller's list is kept as given, not copied, so later changes to that list show in
        // this request.
        this.frameinfo = frameinfo;
        this.channel = channel;
    }


    public static class Frameinfo {
        private String number;
        private String version_code;

        public void setNumber(String number) {
            this.number = number;
        }

        public void setVersion_code(String version_code) {
            this.version_code = version_code;
        }
    }
}
