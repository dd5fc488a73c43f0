/*
 * Plain holder for an event: an int action code, an untyped payload and an app name, each set and
 * read through its own accessors.
 */
package com.evmenia.vssq.bean;

public class AppEvent {
    private int action;
    /**
     * obj is untyped, so readers have to cast it themselves; nothing here checks its type.
     */
    private Object obj;
    private String appName;

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public Object getObj() {
        return obj;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }
}
