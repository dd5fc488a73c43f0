/*
 * Reads the active network from ConnectivityManager through the application context. Both methods
 * treat a missing active network and an unavailable one the same way, and getNetworkType maps that
 * case to -1.
 */
package app.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evmenia.vssq.SettingsApplication;

/**
 * 获取设备当前网络类型
 */
public class NetworkUtil {

    /**
     * 判断网络是否可用
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                SettingsApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        return networkInfo != null && networkInfo.isAvailable();
    }

    /**
     * 获取网络类型(TYPE_WIFI = 1; TYPE_MOBILE = 0; TYPE_NONE = -1)
     */
    public static int getNetworkType() {
        // -1 is also returned for an available active network of any other type, such as Ethernet,
        // not only when there is no connection.
        int type = -1;
        ConnectivityManager connectivityManager = (ConnectivityManager)
                SettingsApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isAvailable()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                type = ConnectivityManager.TYPE_WIFI;
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                type = ConnectivityManager.TYPE_MOBILE;
            }
        }

        return type;
    }
}
