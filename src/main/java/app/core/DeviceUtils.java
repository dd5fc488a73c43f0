/*
 * Reads brand and model as reported by android.os.Build.
 */
package app.core;

import android.os.Build;

/**
 * 机型信息
 */
public class DeviceUtils {

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }
}
