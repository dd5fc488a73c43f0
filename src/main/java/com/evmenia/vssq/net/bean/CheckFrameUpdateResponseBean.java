/*
 * Reply to the frame update check: a body list whose entries carry only a number; getBody returns
 * null when the reply had no body.
 */
package com.evmenia.vssq.net.bean;

import java.util.ArrayList;

public class CheckFrameUpdateResponseBean extends BaseResponseBean {
    private ArrayList<Body> body;

    public ArrayList<Body> getBody() {
        return body;
    }

    public static class Body {
        private String number;

        public String getNumber() {
            return number;
        }
    }
}
