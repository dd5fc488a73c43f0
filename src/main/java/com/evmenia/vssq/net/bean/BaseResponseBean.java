/*
 * Head type shared by every answer class here. Callers compare getStatuscode against a string, and
 * statusmsg holds the backend's accompanying text.
 */
package com.evmenia.vssq.net.bean;

/**
 * Every answer of the backend starts with a head; statuscode "000000" means success.
 */
public class BaseResponseBean {
    private Head head;

    public Head getHead() {
        return head;
    }

    /**
     * Head fields have only getters, so they are filled only when the answer is turned into an
     * object.
     */
    public static class Head {
        private String statuscode;
        private String statusmsg;

        public String getStatuscode() {
            return statuscode;
        }

        public String getStatusmsg() {
            return statusmsg;
        }
    }
}
