/*
 * Reply listing VIP wares in body.ware_list; BuyVipActivity shows each Ware by category name and
 * discount price, and buys it by ware_id.
 */
package com.evmenia.vssq.net.bean;

import java.util.ArrayList;

public class GetVipWareResponseBean extends BaseResponseBean {
    private Body body;

    public Body getBody() {
        return body;
    }

    public static class Body {
        private ArrayList<Ware> ware_list;

        public ArrayList<Ware> getWare_list() {
            return ware_list;
        }
    }

    public static class Ware {
        private String ware_id;
        /**
         * BuyVipActivity names categories 0 to 3 and shows any other value with an empty name.
         */
        private int category;
        private int discount_price;

        public String getWare_id() {
            return ware_id;
        }

        public int getCategory() {
            return category;
        }

        public int getDiscount_price() {
            return discount_price;
        }
    }
}
