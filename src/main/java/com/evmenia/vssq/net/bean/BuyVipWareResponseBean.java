/*
 * Purchase answer: the shared head plus a body of an order number and payment fields, all strings
 * with no setters. toMap copies every body field into a HashMap keyed by the field's own name.
 */
package com.evmenia.vssq.net.bean;

import java.util.HashMap;

public class BuyVipWareResponseBean extends BaseResponseBean {
    private Body body;

    public Body getBody() {
        return body;
    }

    public static class Body {
        private String order_number;
        private String appid;
        private String partnerid;
        private String prepayid;
        private String noncestr;
        private String timestamp;
        private String sign;

        public String getOrder_number() {
            return order_number;
        }

        /**
         * The payment parameters, handed to the pay screen as the "parameter" extra.
         */
        public HashMap<String, String> toMap() {
            // A fresh map is built on every call. Fields missing from the answer go in as null
            // values, which HashMap accepts, so each key is always present but may be null.
            HashMap<String, String> map = new HashMap<>();
            // order_number goes into the map too, next to the six payment fields.
            map.put("order_number", order_number);
            map.put("appid", appid);
            map.put("partnerid", partnerid);
            map.put("prepayid", prepayid);
            map.put("noncestr", noncestr);
            map.put("timestamp", timestamp);
            map.put("sign", sign);
            return map;
        }
    }
}
