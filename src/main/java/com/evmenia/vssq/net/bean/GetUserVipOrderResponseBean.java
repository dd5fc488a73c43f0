/*
 * Reply listing the user's VIP orders: body.ware_order holds WareOrder entries, which
 * BuyVipRecordActivity hands to a VipRecordAdapter, one row per order.
 */
package com.evmenia.vssq.net.bean;

import java.util.ArrayList;

public class GetUserVipOrderResponseBean extends BaseResponseBean {
    private Body body;

    public Body getBody() {
        return body;
    }

    public static class Body {
        private ArrayList<WareOrder> ware_order;

        public ArrayList<WareOrder> getWare_order() {
            return ware_order;
        }
    }

    public static class WareOrder {
        private int category;
        private String order_number;
        private String pay_time;
        /**
         * start_time and end_time are longs while pay_time is a string, so the reply carries these
         * times in different forms.
         */
        private long start_time;
        private long end_time;
        private int discount_price;
        /**
         * The int and long fields read 0 when the reply omits them, and callers cannot tell that
         * apart from a real 0.
         */
        private int ware_status;

        public int getCategory() {
            return category;
        }

        public String getOrder_number() {
            return order_number;
        }

        public String getPay_time() {
            return pay_time;
        }

        public long getStart_time() {
            return start_time;
        }

        public long getEnd_time() {
            return end_time;
        }

        public int getDiscount_price() {
            return discount_price;
        }

        public int getWare_status() {
            return ware_status;
        }
    }
}
