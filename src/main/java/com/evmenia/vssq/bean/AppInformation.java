/*
 * Holds only an app name, with a getter and a setter.
 */
package com.evmenia.vssq.bean;

public class AppInformation {
    private String appName;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }
}
