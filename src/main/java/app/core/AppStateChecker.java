/*
 * Static checks built on the system activity and connectivity services. canShowAd combines the
 * foreground test with the network test.
 */
package app.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;

/**
 * Questions about the app's state: is it in front, is there a network, can an ad be shown now.
 */
public class AppStateChecker {

    /**
     * An ad is shown only while the app is in front and a network can load it.
     */
    public static boolean canShowAd(Context context) {
        return isForeground(context) && isNetworkAvailable(context);
    }

    public static boolean isAppForeground(Activity activity) {
        // isFinishing catches an activity that is already closing even while its process is still
        // in front.
        return !activity.isFinishing() && isForeground(activity);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service or no active network counts as no network; otherwise the
        // network must report both available and connected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isAvailable() && info.isConnected();
    }

    private static boolean isForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        // A null process list counts as background.
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only a process named exactly as the package matches, so a process with a different
            // name, such as a separate process of the app, is not counted; it must also have
            // foreground importance.
            if (context.getPackageName().equals(process.processName)
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
}
