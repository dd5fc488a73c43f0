/*
 * Version-check answer: the shared head plus a body with a status, a download URL, the new version
 * name and an update message.
 */
package com.evmenia.vssq.net.bean;

public class AppVersionUpdateResponseBean extends BaseResponseBean {
    private Body body;

    public Body getBody() {
        return body;
    }

    /**
     * The body fields have only getters, so they are filled only when the answer is turned into
     * this object.
     */
    public static class Body {
        private int status;
        private String url;
        private String version_name;
        private String update_msg;

        public int getStatus() {
            return status;
        }

        public String getUrl() {
            return url;
        }

        public String getVersion_name() {
            return version_name;
        }

        public String getUpdate_msg() {
            return update_msg;
        }
    }
}
