/*
 * Reads and writes every local table through the application's ContentResolver, one URI per table
 * under SettingProvider.BASE_URI. User, VIP, group, white-list, update and feature lookups each
 * open a cursor, copy the first row or all rows into beans and close it; a null cursor gives null
 * or an empty list. The network refresh methods go through NetProtocolFactory and store their
 * results here. refreshUserInfo blocks its thread, while refreshVip defers its event to the
 * caller's looper. App rows are keyed by package name in updates and deletes, and by number in
 * getAppByNumber.
 */
package app.core;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.evmenia.vssq.SettingsApplication;
import com.evmenia.vssq.bean.ActivityFuncResponseBean;
import com.evmenia.vssq.bean.AppEvent;
import com.evmenia.vssq.bean.GroupInfo;
import com.evmenia.vssq.bean.LauncherApp;
import com.evmenia.vssq.bean.UMengVersionUpdataInfo;
import com.evmenia.vssq.bean.UserInfo;
import com.evmenia.vssq.bean.VipInfoBean;
import com.evmenia.vssq.db.SettingProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * The signed-in user, the desk's apps and the other rows kept behind content://evmenia.vssq.
 * Apps are "1" (placeholder, not installed) or "2" (installed) by status; the stored user is the
 * one row of user_info, a VIP while remain_days is not negative.
 */
public class UserManager {
    /**
     * The base of every table URI below, each of which is this URI plus the table name.
     */
    public static final Uri CONTENT_URI = SettingProvider.BASE_URI;

    private static final Uri USER_URI = Uri.withAppendedPath(CONTENT_URI, "user_info");
    private static final Uri APPS_URI = Uri.withAppendedPath(CONTENT_URI, "apps");
    private static final Uri GROUPS_URI = Uri.withAppendedPath(CONTENT_URI, "groups");
    private static final Uri STATISTICS_URI = Uri.withAppendedPath(CONTENT_URI, "statistics");
    private static final Uri WHITE_LIST_URI = Uri.withAppendedPath(CONTENT_URI, "white_list");
    private static final Uri UMENG_URI = Uri.withAppendedPath(CONTENT_URI, "umeng_info");
    private static final Uri FEATURES_URI = Uri.withAppendedPath(CONTENT_URI, "features");

    /**
     * Installed spaces are asked for their function (ac_func) with this activity and event.
     */
    private static final int FEATURE_ACTIVITY_ID = 1;
    private static final String FEATURE_EVENT = "function";
    /**
     * The installed-space cap that getAppLimit counts against.
     */
    private static final int MAX_APPS = 5;

    private static UserManager instance;

    /**
     * Created on the first call and synchronized so all threads share one instance. It keeps no
     * state of its own, since every read goes to the provider.
     */
    public static synchronized UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    /**
     * Fetched on each call through the application, so no Context is kept.
     */
    private ContentResolver resolver() {
        return SettingsApplication.getInstance().getContentResolver();
    }

    /**
     * Ads are on for everyone but a VIP.
     */
    public static boolean isAdEnabled(Context context) {
        UserInfo userInfo = getInstance().getUserInfo();
        // Ads show when nobody is signed in or when remain_days is below zero. With 0 days left
        // the user is still a VIP and sees none.
        return userInfo == null || userInfo.getRemain_days() < 0;
    }

    public boolean isLoggedIn() {
        UserInfo userInfo = getUserInfo();
        // A stored row with an empty godin_id counts as signed out.
        return userInfo != null && !StringUtils.isEmpty(userInfo.getGodin_id());
    }

    /**
     * The stored user, or null when nobody is signed in.
     */
    public UserInfo getUserInfo() {
        // Only the first row of user_info is read.
        Cursor cursor = resolver().query(USER_URI, null, null, null, null);
        UserInfo userInfo = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                userInfo = new UserInfo();
                userInfo.setGodin_id(cursor.getString(cursor.getColumnIndex("godin_id")));
                userInfo.setNumber(cursor.getString(cursor.getColumnIndex("number")));
                userInfo.setPassword(cursor.getString(cursor.getColumnIndex("password")));
                userInfo.setToken(cursor.getString(cursor.getColumnIndex("token")));
                userInfo.setRemain_days(cursor.getInt(cursor.getColumnIndex("remain_days")));
            }
            cursor.close();
        }
        return userInfo;
    }

    public String getGodinId() {
        UserInfo userInfo = getUserInfo();
        // Returns "" when no user is stored; otherwise it returns the stored godin_id as read.
        return userInfo == null ? "" : userInfo.getGodin_id();
    }

    public VipInfoBean getVipInfo(String godinId) {
        // Reads remain_days and valid_time by index 0 and 1, in the order of the projection.
        Cursor cursor = resolver().query(USER_URI, new String[]{"remain_days", "valid_time"}, "godin_id=?", new String[]{godinId}, null);
        VipInfoBean bean = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                bean = new VipInfoBean();
                bean.setRemain_days(cursor.getInt(0));
                bean.setValid_time(cursor.getString(1));
            }
            cursor.close();
        }
        return bean;
    }

    /**
     * Writes the VIP state in values to the row of values' godin_id.
     */
    public void updateUserInfo(ContentValues values) {
        // values must carry godin_id, because that value selects the row to update.
        resolver().update(USER_URI, values, "godin_id=?", new String[]{values.getAsString("godin_id")});
    }

    /**
     * Called when the VIP is valid, before its state is stored: once the caller's current work
     * on its thread is done (the store written), the desk gets event 13 with the stored days and
     * time.
     */
    public void refreshVip() {
        // Uses the current thread's looper if it has one, else the main looper, so the post also
        // works from threads without a looper.
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        // Posted instead of run now, so it reads the store only after the caller's current message
        // has finished writing.
        new Handler(looper).post(new Runnable() {
            @Override
            public void run() {
                VipInfoBean info = getVipInfo(getGodinId());
                // No row for the current godin_id means no event is posted.
                if (info != null) {
                    AppEvent event = new AppEvent();
                    event.setAction(13);
                    event.setObj(info);
                    EventBus.getDefault().post(event);
                }
            }
        });
    }

    /**
     * A new token for the stored user. Blocking: it returns once the token is stored or the
     * renewal failed, so the calls after it send the new token. The answer arrives on the main
     * thread, so this runs on a worker thread (the ad thread).
     */
    public void refreshUserInfo() {
        // Count 1, so either callback releases the waiting thread.
        final CountDownLatch renewed = new CountDownLatch(1);
        NetProtocolFactory.fetchAuthToken(new NetProtocolFactory.AuthCallback() {
            @Override
            public void onSuccess() {
                renewed.countDown();
            }

            @Override
            public void onError(AppException e) {
                e.printStackTrace();
                renewed.countDown();
            }
        });
        try {
            // Waits at most 30 seconds. A timeout returns just like success, with the old token
            // still stored.
            renewed.await(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller can still see the interruption.
            Thread.currentThread().interrupt();
        }
    }

    public void refreshVipInfo() {
        // Hands the VIP sync to NetProtocolFactory, which decides what gets stored.
        new NetProtocolFactory().syncVipStatus();
    }

    /**
     * Asks for the function of each installed space and stores whether it is on.
     */
    public void refreshFeatures() {
        NetProtocolFactory factory = new NetProtocolFactory();
        // Only installed spaces (status "2") are asked, so placeholders get no row.
        ArrayList<LauncherApp> apps = getAppList("2", null);
        for (LauncherApp app : apps) {
            // One blocking request per installed space, keyed by the space's number.
            ActivityFuncResponseBean response = factory.postActivityFunc(FEATURE_ACTIVITY_ID, app.getNumber(), FEATURE_EVENT, null);
            // A failed request leaves that space's stored row unchanged.
            if (response == null) {
                continue;
            }
            ContentValues values = new ContentValues();
            // Stored under the package name, so hasFeature must be asked with a package name.
            values.put("function", app.getPck());
            // enabled is 1 only when the head's status code is exactly "000000"; any other code
            // stores 0.
            values.put("enabled", "000000".equals(response.getHead().getStatuscode()) ? 1 : 0);
            resolver().insert(FEATURES_URI, values);
        }
    }

    public boolean hasFeature(String function) {
        // Returns false when no row exists for the function.
        Cursor cursor = resolver().query(FEATURES_URI, new String[]{"enabled"}, "function=?", new String[]{function}, null);
        boolean enabled = false;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                enabled = cursor.getInt(0) == 1;
            }
            cursor.close();
        }
        return enabled;
    }

    /**
     * Package names of the apps with this status ("2": installed spaces).
     */
    public ArrayList<String> getPkgNames(String status) {
        ArrayList<String> names = new ArrayList<String>();
        // Keeps the order of getAppList when no ordering is given.
        for (LauncherApp app : getAppList(status, null)) {
            names.add(app.getPck());
        }
        return names;
    }

    /**
     * Packages never killed by the optimizer.
     */
    public List<String> getWhiteList() {
        List<String> names = new ArrayList<String>();
        Cursor cursor = resolver().query(WHITE_LIST_URI, new String[]{"package_name"}, null, null, null);
        if (cursor != null) {
            // Takes every row in the provider's order, and gives an empty list if the cursor is
            // null.
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
            cursor.close();
        }
        return names;
    }

    public void saveGroup(ContentValues values) {
        resolver().insert(GROUPS_URI, values);
    }

    public GroupInfo getGroupInfo(int type) {
        // Reads only the first row of this type, and returns null when there is none.
        Cursor cursor = resolver().query(GROUPS_URI, new String[]{"group_key", "group_number", "type"}, "type=?", new String[]{String.valueOf(type)}, null);
        GroupInfo info = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                info = new GroupInfo();
                info.setGroup_key(cursor.getString(0));
                info.setGroup_number(cursor.getString(1));
                info.setType(cursor.getInt(2));
            }
            cursor.close();
        }
        return info;
    }

    /**
     * Oldest first; the caller closes it.
     */
    public Cursor getStatisticsCursor() {
        // Serial numbers rise through the cursor. After sending rows up to serial n, calling
        // clearStatisticsUpTo(n) deletes them and keeps rows added later with higher numbers. For
        // example, after reading 1 to 7, clearStatisticsUpTo(7) removes exactly those seven.
        return resolver().query(STATISTICS_URI, null, null, null, "serial_number ASC");
    }

    public void clearStatisticsUpTo(int serialNumber) {
        resolver().delete(STATISTICS_URI, "serial_number<=?", new String[]{String.valueOf(serialNumber)});
    }

    public UMengVersionUpdataInfo getUMengInfo() {
        // Sorted by _id descending, so the newest stored row is the one returned.
        Cursor cursor = resolver().query(UMENG_URI, new String[]{"state", "downloadUrl"}, null, null, "_id DESC");
        UMengVersionUpdataInfo info = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                info = new UMengVersionUpdataInfo();
                info.setState(cursor.getInt(0));
                info.setDownloadUrl(cursor.getString(1));
            }
            cursor.close();
        }
        return info;
    }

    /**
     * The apps with this status (all apps for null), in stored order unless orderBy is given.
     */
    public ArrayList<LauncherApp> getAppList(String status, String orderBy) {
        Cursor cursor;
        // A null status drops the selection and returns every row.
        if (status == null) {
            cursor = resolver().query(APPS_URI, null, null, null, orderBy);
        } else {
            cursor = resolver().query(APPS_URI, null, "status=?", new String[]{status}, orderBy);
        }
        ArrayList<LauncherApp> apps = new ArrayList<LauncherApp>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                apps.add(toApp(cursor));
            }
            cursor.close();
        }
        return apps;
    }

    public LauncherApp getAppByNumber(String number) {
        // Returns the first matching row, or null.
        Cursor cursor = resolver().query(APPS_URI, null, "number=?", new String[]{number}, null);
        LauncherApp app = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                app = toApp(cursor);
            }
            cursor.close();
        }
        return app;
    }

    /**
     * An app whose package is stored already replaces it.
     */
    public void insertApp(LauncherApp app) {
        resolver().insert(APPS_URI, toValues(app));
    }

    public void updateApp(LauncherApp app) {
        // Matches on pck and rewrites every column from the app, pck included.
        resolver().update(APPS_URI, toValues(app), "pck=?", new String[]{app.getPck()});
    }

    public void removeApp(String pck) {
        resolver().delete(APPS_URI, "pck=?", new String[]{pck});
    }

    /**
     * Back to a placeholder: status "1" and no local file.
     */
    public void markUninstalled(String pck) {
        ContentValues values = new ContentValues();
        // Only status and local_path change; name, number and the other columns stay as they were.
        values.put("status", "1");
        values.put("local_path", "");
        resolver().update(APPS_URI, values, "pck=?", new String[]{pck});
    }

    public void updateNumber(String pck, String number) {
        ContentValues values = new ContentValues();
        values.put("number", number);
        // The number is what LauncherAppComparator parses to order the desk.
        resolver().update(APPS_URI, values, "pck=?", new String[]{pck});
    }

    /**
     * hidden_message "1" is no-disturb on, "2" off.
     */
    public boolean isNoDisturbing(String pck) {
        Cursor cursor = resolver().query(APPS_URI, new String[]{"hidden_message"}, "pck=?", new String[]{pck}, null);
        boolean on = false;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Any value other than "1", and a missing row, read as off.
                on = "1".equals(cursor.getString(0));
            }
            cursor.close();
        }
        return on;
    }

    public void setNoDisturbing(String pck, boolean noDisturbing) {
        ContentValues values = new ContentValues();
        values.put("hidden_message", noDisturbing ? "1" : "2");
        resolver().update(APPS_URI, values, "pck=?", new String[]{pck});
    }

    /**
     * "-1" once five spaces are installed, else how many more may be made.
     */
    public String getAppLimit() {
        // Counts rows with status "2": 3 installed gives "2", and 5 or more give "-1".
        int installed = getAppList("2", null).size();
        if (installed >= MAX_APPS) {
            return "-1";
        }
        return String.valueOf(MAX_APPS - installed);
    }

    /**
     * Reads by column name, so the table's column order does not matter. It reads the same eight
     * columns toValues writes, so a LauncherApp round-trips unchanged.
     */
    private LauncherApp toApp(Cursor cursor) {
        LauncherApp app = new LauncherApp();
        app.setPck(cursor.getString(cursor.getColumnIndex("pck")));
        app.setName(cursor.getString(cursor.getColumnIndex("name")));
        app.setStatus(cursor.getString(cursor.getColumnIndex("status")));
        app.setNumber(cursor.getString(cursor.getColumnIndex("number")));
        app.setApp_link(cursor.getString(cursor.getColumnIndex("app_link")));
        app.setVerson(cursor.getString(cursor.getColumnIndex("verson")));
        app.setLocal_path(cursor.getString(cursor.getColumnIndex("local_path")));
        app.setHidden_message(cursor.getString(cursor.getColumnIndex("hidden_message")));
        return app;
    }

    /**
     * Every column is put even when its value is null, so updateApp also overwrites stored columns
     * with null.
     */
    private ContentValues toValues(LauncherApp app) {
        ContentValues values = new ContentValues();
        values.put("pck", app.getPck());
        values.put("name", app.getName());
        values.put("status", app.getStatus());
        values.put("number", app.getNumber());
        values.put("app_link", app.getApp_link());
        values.put("verson", app.getVerson());
        values.put("local_path", app.getLocal_path());
        values.put("hidden_message", app.getHidden_message());
        return values;
    }
}
