/*
 * Reply to an order query whose body carries only a key_id; the body is null when absent.
 */
package com.evmenia.vssq.net.bean;

public class OrderQueryStatusResponse extends BaseResponseBean {
    private BodyBean body;

    public BodyBean getBody() {
        return body;
    }

    public static class BodyBean {
        private String key_id;

        public String getKey_id() {
            return key_id;
        }
    }
}
