/*
 * Reply with the user's VIP state: an activate flag, the remaining days and valid_time, which
 * BuyVipActivity prints as they come.
 */
package com.evmenia.vssq.net.bean;

public class GetUserVipStatusResponseBean extends BaseResponseBean {
    private Body body;

    public Body getBody() {
        return body;
    }

    public static class Body {
        private int activate;
        /**
         * BuyVipActivity puts remain_days straight into its text, so a missing value shows as 0.
         */
        private int remain_days;
        private String valid_time;

        public int getActivate() {
            return activate;
        }

        public int getRemain_days() {
            return remain_days;
        }

        public String getValid_time() {
            return valid_time;
        }
    }
}
