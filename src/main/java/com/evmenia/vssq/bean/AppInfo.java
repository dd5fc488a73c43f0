/*
 * Holds an app's display name, its icon drawable and a hidden flag, each read and written through
 * plain accessors.
 */
package com.evmenia.vssq.bean;

import android.graphics.drawable.Drawable;

public class AppInfo {
    private String name;
    private Drawable icon;
    /**
     * hidden is false until setHidden(true) is called.
     */
    private boolean hidden;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
}
