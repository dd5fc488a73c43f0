/*
 * Static helpers used around the ad screens and the desk, each independent of the others. Only the
 * shared Random holds state; the package and permission checks query the platform's PackageManager
 * or the given Context.
 */
package app.core;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.evmenia.vssq.SettingsApplication;

import java.io.File;
import java.util.Random;

/**
 * Small helpers of the ad screens and the desk.
 */
public class AdUtil {
    /**
     * An ad screen name ending in this marks a direct ad: the user may skip only after clicking it.
     */
    public static final String DIRECT_SUFFIX = ":direct";

    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    private static Random random = new Random();

    public static boolean isDirectAd(String activityName) {
        // Null is not a direct ad; e.g. "Foo:direct" is.
        return activityName != null && activityName.endsWith(DIRECT_SUFFIX);
    }

    /**
     * The ad id that an interactive entry's package carries after the interactive prefix, e.g.
     * com.evmenia.interactive.196821 gives 196821; -1 when it carries none. The desk reports the
     * interactive ads by it (LauncherAppAdapter's getAdPosition is this same id).
     */
    public static int getAdId(String pkg) {
        if (TextUtils.isEmpty(pkg) || !pkg.startsWith(AppConstants.INTERACTIVE_PACKAGE)) {
            return -1;
        }
        String id = pkg.substring(AppConstants.INTERACTIVE_PACKAGE.length());
        // The separating dot is optional: both the prefix followed by ".196821" and the prefix
        // followed directly by "196821" give 196821.
        if (id.startsWith(".")) {
            id = id.substring(1);
        }
        try {
            // Anything that is not a plain int, e.g. a trailing ".beta" or a number beyond int
            // range, gives -1.
            return Integer.parseInt(id);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * A number from min to max inclusive, as text.
     */
    public static String randomInt(int min, int max) {
        // The bound max - min + 1 makes max reachable; e.g. 3..5 draws 0..2 and gives 3, 4 or 5.
        // min greater than max makes the bound non-positive, and nextInt then throws
        // IllegalArgumentException.
        return String.valueOf(min + random.nextInt(max - min + 1));
    }

    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        // False when the path does not exist or the delete fails; File.delete removes a directory
        // only when it is empty.
        return file.exists() && file.delete();
    }

    /**
     * Ad shows are counted only with the phone-state permission that identifies the device.
     */
    public static boolean isAdAllowed(Context context) {
        // checkCallingOrSelfPermission is also satisfied when the calling process holds the
        // permission, not only this app.
        return context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets a non-activity context start the viewer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no app can open the link, nothing happens apart from the log.
            e.printStackTrace();
        }
    }

    /**
     * Paying goes through WeChat, so it must be installed.
     */
    public static boolean isWeChatAvailable() {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, and
            // that exception is the false answer.
            SettingsApplication.getInstance().getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
