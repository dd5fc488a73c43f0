/*
 * Stand-in for the Tencent ad SDK's (GDT, com.qq.e) ad size in dp, which is not served.
 */
package com.qq.e.ads.nativ;

public class ADSize {
    private int width;
    private int height;

    public ADSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
