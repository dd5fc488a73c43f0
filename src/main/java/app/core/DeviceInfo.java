/*
 * Static readers of device facts. Identifiers come from the telephony, Wi-Fi and settings services
 * of the application instance, while screen, network and operator are read from the Context passed
 * in. Missing values come back as the empty string rather than null, and getNetworkInfo returns a
 * NetworkState snapshot only for a connected network.
 */
package app.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.evmenia.vssq.SettingsApplication;

/**
 * 设备信息：标识、网络、屏幕、CPU、运营商
 */
public class DeviceInfo {

    /**
     * 电话的设备号；没有权限或读不到时为空串
     */
    public static String getDeviceId() {
        // Any exception, for example a SecurityException when the phone permission is missing,
        // yields the empty string.
        try {
            TelephonyManager tm = (TelephonyManager) SettingsApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
            String id = tm != null ? tm.getDeviceId() : null;
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 请求里带的 imei：设备号，读不到时用 ANDROID_ID
     */
    public static String getImei() {
        String imei = getDeviceId();
        // An empty device id falls back to ANDROID_ID; if that is null as well, the empty string
        // is returned.
        if (StringUtils.isEmpty(imei)) {
            imei = Settings.Secure.getString(SettingsApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return imei == null ? "" : imei;
    }

    public static String getMacAddress() {
        // A missing Wi-Fi service, connection info or address, or any exception, gives the empty
        // string.
        try {
            WifiManager wm = (WifiManager) SettingsApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm != null ? wm.getConnectionInfo() : null;
            String mac = info != null ? info.getMacAddress() : null;
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * @return {宽, 高}，单位像素
     */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Pixels of the current display metrics, for example {1080, 1920}.
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    /**
     * 当前网络；没有网络时为 null
     */
    public static NetworkState getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        // A network that exists but is not connected also gives null.
        if (info == null || !info.isConnected()) {
            return null;
        }
        NetworkState network = new NetworkState();
        // Every type other than Wi-Fi, such as Ethernet, is reported as mobile.
        network.access = info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
        network.networkType = info.getTypeName();
        network.subtype = info.getSubtypeName();
        return network;
    }

    public static String getCpuInfo() {
        return Build.HARDWARE;
    }

    /**
     * SIM 卡运营商名称
     */
    public static String getOperators(Context context) {
        // A missing telephony service or a null name gives the empty string.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = tm != null ? tm.getSimOperatorName() : null;
        return name == null ? "" : name;
    }

    public static class NetworkState {
        /**
         * getNetworkInfo sets these private fields directly, which the enclosing class may do;
         * other code can only read them.
         */
        private String access;
        private String networkType;
        private String subtype;

        public String getAccess() {
            return access;
        }

        public String getNetworkType() {
            return networkType;
        }

        public String getSubtype() {
            return subtype;
        }
    }
}
