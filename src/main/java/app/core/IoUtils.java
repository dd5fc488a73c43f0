/*
 * Static helpers with no shared state: quiet closing, network and package queries against a
 * Context, settings checks, starting the installer or a group page through intents, date
 * formatting and screen metrics. Lookups return false, null or 0 when the thing looked up is
 * missing rather than throwing.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import com.evmenia.vssq.SettingsApplication;
import com.evmenia.vssq.bean.AppInformation;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 流、安装包、系统设置与界面尺寸等杂项工具
 */
public class IoUtils {

    public static void closeQuietly(Closeable closeable) {
        // Null is ignored and an IOException from close is swallowed, so this can sit in finally
        // blocks next to other closes.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        // Only a connected network of type Wi-Fi counts.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        // Empty or null names are reported as not installed without asking the PackageManager.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * packageName 是否已安装，以 hostPackage 的身份查询（能看到哪些包取决于查询的包）
     */
    public static boolean isPackageInstalled(String packageName, String hostPackage) {
        Context context = SettingsApplication.getInstance();
        // For another host a package context is created, so the query runs through that package's
        // manager; a host that is not installed gives false.
        if (!hostPackage.equals(context.getPackageName())) {
            try {
                context = context.createPackageContext(hostPackage, 0);
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
        return isPackageInstalled(context, packageName);
    }

    /**
     * 已安装包的信息；未安装时为 null
     */
    public static PackageInfo getPackageInfo(String packageName) {
        try {
            return SettingsApplication.getInstance().getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * 已安装应用的名称；未安装时为 null
     */
    public static AppInformation getAppInformation(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            AppInformation appInformation = new AppInformation();
            // Only the app name is filled in.
            appInformation.setAppName(info.loadLabel(pm).toString());
            return appInformation;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * 本应用的无障碍服务是否已开启
     */
    public static boolean isAccessibilityEnabled(Context context) {
        int enabled = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0);
        // The global accessibility switch must read 1 (0 when unset) before the service list is
        // checked.
        if (enabled != 1) {
            return false;
        }
        String services = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        // The list holds component names such as pkg/.Service separated by colons, so matching
        // "pkg/" accepts any service of this package.
        return services != null && services.contains(context.getPackageName() + "/");
    }

    public static void installApk(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        // NEW_TASK allows a non-activity context, such as the application, to start the installer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 用 QQ 打开加群页面
     *
     * @return QQ 未安装时为 false
     */
    public static boolean joinGroup(Activity activity, String groupKey) {
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + groupKey));
        try {
            // startActivity throws when no app handles the URI, which is reported as false;
            // groupKey is appended as given.
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 毫秒时间戳按 pattern 格式化
     */
    public static String formatDate(long millis, String pattern) {
        // A new SimpleDateFormat per call avoids sharing a formatter that is not thread-safe; for
        // example, pattern "yyyy-MM-dd" gives the local date of millis.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform dimension by name; an id of 0 means it does not exist, which gives
        // a height of 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
