/*
 * Token answer: the shared head plus a body holding the token, its expiration and the server's
 * current time as a long.
 */
package com.evmenia.vssq.bean;

import com.evmenia.vssq.net.bean.BaseResponseBean;

public class GetAuthTokenResponseBean extends BaseResponseBean {
    private Body body;

    public Body getBody() {
        return body;
    }

    /**
     * The body fields have no setters, so they are filled only by whatever builds the object from
     * the answer.
     */
    public static class Body {
        private String token;
        private long expiration;
        private long current_time;

        public String getToken() {
            return token;
        }

        public long getExpiration() {
            return expiration;
        }

        public long getCurrent_time() {
            return current_time;
        }
    }
}
