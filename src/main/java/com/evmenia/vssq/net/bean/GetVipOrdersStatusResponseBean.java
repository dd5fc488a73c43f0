/*
 * Reply to the batch order query: one Body per order, pairing order_num with an int status.
 */
package com.evmenia.vssq.net.bean;

import java.util.ArrayList;

public class GetVipOrdersStatusResponseBean extends BaseResponseBean {
    private ArrayList<Body> body;

    public ArrayList<Body> getBody() {
        return body;
    }

    public static class Body {
        private String order_num;
        /**
         * A primitive, so an order missing its status reads 0.
         */
        private int status;

        public String getOrder_num() {
            return order_num;
        }

        public int getStatus() {
            return status;
        }
    }
}
