/*
 * Scans a fixed set of ten package names with the PackageManager and keeps the highest version
 * code and the number found in two static fields. Each getter reruns the scan before returning,
 * all under the class lock, so the two values always come from the same scan.
 */
package app.core;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.evmenia.vssq.SettingsApplication;

/**
 * Reads the private spaces installed on the device (…private_space01–05 and 51–55): the highest
 * version code among them is the latest space version, and their number is the count of spaces.
 * A space below the latest version is outdated. Both values are read afresh on each call.
 */
public class AppInitializer {
    private static int latestVersion = 0;
    private static int count = 0;

    public static synchronized void init() {
        PackageManager pm = SettingsApplication.getInstance().getPackageManager();
        int latest = 0;
        int installed = 0;
        // Walks 1 to 5, then jumps from 5 to 51 and walks to 55, so 6 to 50 are skipped; numbers
        // below 10 get a leading zero, giving suffixes 01 to 05 and 51 to 55.
        for (int i = 1; i <= 55; i = (i == 5 ? 51 : i + 1)) {
            String pkg = "com.godinsec.godinsec_private_space" + (i < 10 ? "0" + i : "" + i);
            try {
                PackageInfo pi = pm.getPackageInfo(pkg, 0);
                installed++;
                if (pi.versionCode > latest) {
                    latest = pi.versionCode;
                }
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
        }
        // Both stay 0 when none of the packages is installed.
        latestVersion = latest;
        count = installed;
    }

    public static synchronized int getLatestVersion() {
        init();
        return latestVersion;
    }

    public static synchronized int getCount() {
        init();
        return count;
    }
}
