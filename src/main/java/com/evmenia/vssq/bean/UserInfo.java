/*
 * Holds a user's id, number, password, token and remaining member days, a subset of the user_info
 * table columns.
 */
package com.evmenia.vssq.bean;

public class UserInfo {
    private String godin_id;
    private String number;
    private String password;
    private String token;
    /**
     * remain_days is 0 in a fresh object, while the user_info column defaults to -1, so an unset
     * value differs between the two.
     */
    private int remain_days;

    public String getGodin_id() {
        return godin_id;
    }

    public void setGodin_id(String godin_id) {
        this.godin_id = godin_id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getRemain_days() {
        return remain_days;
    }

    public void setRemain_days(int remain_days) {
        this.remain_days = remain_days;
    }
}
