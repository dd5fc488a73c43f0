/*
 * Stand-in for the Tencent ad SDK's (GDT, com.qq.e) error record, which is not served: the code and
 * message that the SDK stand-ins hand to onNoAD.
 */
package com.qq.e.comm.util;

public class AdError {
    private int errorCode;
    private String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
