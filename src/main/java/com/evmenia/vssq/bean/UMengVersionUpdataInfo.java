/*
 * Holds an int state and a download URL, with the same names as the state and downloadUrl columns
 * of the umeng_info table.
 */
package com.evmenia.vssq.bean;

public class UMengVersionUpdataInfo {
    private int state;
    private String downloadUrl;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}
