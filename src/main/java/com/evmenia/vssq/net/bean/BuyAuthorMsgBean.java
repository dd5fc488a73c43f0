/*
 * Answer whose body holds a single message string next to the shared head.
 */
package com.evmenia.vssq.net.bean;

public class BuyAuthorMsgBean extends BaseResponseBean {
    private Body body;

    public Body getBody() {
        return body;
    }

    public static class Body {
        private String msg;

        public String getMsg() {
            return msg;
        }
    }
}
