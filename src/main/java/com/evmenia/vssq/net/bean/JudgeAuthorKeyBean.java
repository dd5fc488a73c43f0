/*
 * Reply whose body carries only a num string; body is null when the reply lacked one.
 */
package com.evmenia.vssq.net.bean;

public class JudgeAuthorKeyBean extends BaseResponseBean {
    private Body body;

    public Body getBody() {
        return body;
    }

    public static class Body {
        private String num;

        public String getNum() {
            return num;
        }
    }
}
