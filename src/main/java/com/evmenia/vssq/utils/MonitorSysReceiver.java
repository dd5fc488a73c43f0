/*
 * onReceive keeps only first installs and removals of packages starting with SPACE_PREFIX. An
 * install is looked up and stored through storeSpace, a removal is taken out of UserManager, and
 * either way an AppEvent with action 6 is posted on the default EventBus. storeSpace derives the
 * slot number from the package suffix and decides whether an existing entry is reused. report is a
 * static helper that writes one statistics row through the content resolver and touches no
 * receiver state.
 */
package com.evmenia.vssq.utils;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.evmenia.vssq.SettingsApplication;
import com.evmenia.vssq.bean.AppEvent;
import com.evmenia.vssq.bean.LauncherApp;

import app.core.UserManager;

import org.greenrobot.eventbus.EventBus;

/**
 * Watches private spaces being installed and removed: an installed space is stored on the desk
 * (in the slot of its number) and a removed one leaves it; either way the desk reloads through
 * AppEvent 6. report keeps a space's added/removed event in the statistics that are uploaded.
 */
public class MonitorSysReceiver extends BroadcastReceiver {
    private static final String SPACE_PREFIX = "com.godinsec.godinsec_private_space";
    /**
     * Built from UserManager.CONTENT_URI once, when the class loads.
     */
    private static final Uri STATISTICS_URI = Uri.withAppendedPath(UserManager.CONTENT_URI, "statistics");

    public enum ActionType {
        ADDED, REMOVED
    }

    /**
     * One statistics row: the package and the event, at the current time.
     */
    public static void report(ActionType type, String apkPath, String url, String suffix, String pkg, String extra) {
        // Start and end get the same timestamp, so a row marks an instant, not a span.
        String now = String.valueOf(System.currentTimeMillis());
        ContentValues values = new ContentValues();
        values.put("package_name", pkg);
        // The enum name, ADDED or REMOVED, fills the pagename column.
        values.put("pagename", type.name());
        values.put("starttime", now);
        values.put("endtime", now);
        SettingsApplication.getInstance().getContentResolver().insert(STATISTICS_URI, values);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri data = intent.getData();
        // For package broadcasts the data is a package: URI, whose scheme-specific part is the
        // package name.
        String pkg = data == null ? null : data.getSchemeSpecificPart();
        // EXTRA_REPLACING is true on the removal and install sent for an update, so updates are
        // ignored and only real installs and removals go on.
        if (pkg == null || !pkg.startsWith(SPACE_PREFIX) || intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            return;
        }
        AppEvent event = new AppEvent();
        // Built before the branch but posted only when one of the two actions matched; any other
        // action returns without posting.
        event.setAction(6);
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            PackageManager pm = context.getPackageManager();
            PackageInfo info;
            try {
                info = pm.getPackageInfo(pkg, 0);
            } catch (PackageManager.NameNotFoundException e) {
                // A package that is already gone by the time this runs is skipped with no event.
                return;
            }
            String name = info.applicationInfo.loadLabel(pm).toString();
            // versionCode is stored as a string in the entry.
            storeSpace(pkg, name, "" + info.versionCode);
            event.setAppName(name);
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
            // A removal needs no lookup; the package name alone identifies the entry.
            UserManager.getInstance().removeApp(pkg);
        } else {
            return;
        }
        EventBus.getDefault().post(event);
    }

    /**
     * The space takes the entry of its number ("…space01" to "05" are 51 to 55, the others their
     * suffix), else the entry of its package, else a new one.
     */
    private void storeSpace(String pkg, String name, String version) {
        // Everything after the prefix; for example, the prefix followed by "03" gives the suffix
        // "03".
        String suffix = pkg.substring(SPACE_PREFIX.length());
        String number = suffix;
        if (suffix.length() == 2 && suffix.charAt(0) == '0') {
            // A two-character suffix starting with 0 maps to 50 plus its second digit: "03" gives
            // 50 + 3 = 53 and "00" gives 50, while "10" or "7" stay as they are.
            number = "" + (50 + (suffix.charAt(1) - '0'));
        }
        UserManager manager = UserManager.getInstance();
        LauncherApp app = manager.getAppByNumber(number);
        // Status "1" marks a placeholder; its old package entry is removed, and the same object is
        // refilled for this space.
        if (app != null && "1".equals(app.getStatus())) {
            // the placeholder of this number becomes the space
            manager.removeApp(app.getPck());
        } else if (app == null || !pkg.equals(app.getPck())) {
            app = new LauncherApp();
            app.setApp_link("");
            app.setLocal_path("");
        }
        app.setPck(pkg);
        app.setName(name);
        app.setNumber(number);
        app.setVerson(version);
        // Status "2" marks an installed space, so the placeholder test above does not match this
        // entry again.
        app.setStatus("2");
        // An existing hidden_message is kept; only an entry without one gets "2".
        if (app.getHidden_message() == null) {
            app.setHidden_message("2");
        }
        manager.insertApp(app);
    }
}
