/*
 * Holds a group key, group number and type; only the key can be read back.
 */
package com.evmenia.vssq.bean;

public class GroupInfo {
    private String group_key;
    private String group_number;
    /**
     * group_number and type together form the unique pair of the groups table in SettingProvider.
     */
    private int type;

    public String getGroup_key() {
        return group_key;
    }

    public void setGroup_key(String group_key) {
        this.group_key = group_key;
    }

    public void setGroup_number(String group_number) {
        this.group_number = group_number;
    }

    public void setType(int type) {
        this.type = type;
    }
}
