/*
 * Holds the remaining member days and the expiry text, the same two values VipStatusDialog takes
 * in its constructor.
 */
package com.evmenia.vssq.bean;

public class VipInfoBean {
    private int remain_days;
    private String valid_time;

    public int getRemain_days() {
        return remain_days;
    }

    public void setRemain_days(int remain_days) {
        this.remain_days = remain_days;
    }

    public String getValid_time() {
        return valid_time;
    }

    public void setValid_time(String valid_time) {
        this.valid_time = valid_time;
    }
}
