/*
 * Sets itself as the process-wide instance when the app starts, reads its own version from the
 * package manager and starts the ad service. It then listens for package added and removed
 * broadcasts for the rest of the process. Other code reaches the version, channel and device data,
 * the download flags and the update queue through getInstance. All state lives in plain fields,
 * and nothing here synchronizes access to them.
 */
package com.evmenia.vssq;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.evmenia.vssq.bean.LauncherApp;
import com.evmenia.vssq.utils.MonitorSysReceiver;

import java.util.LinkedList;

import app.core.AppConfig;
import app.core.DeviceInfo;
import app.core.LocalAdService;

/**
 * The application: starts the ad service and the package watcher, and holds the app-wide state
 * (version, device, the space being downloaded, the spaces waiting for an update).
 */
public class SettingsApplication extends Application {

    /**
     * Launches since the last ad shown; an ad shows again once it reaches the ad limit.
     */
    public static int adLaunchCount = 0;

    /**
     * Null until onCreate runs, so getInstance and getContext return null if called before the
     * application is created.
     */
    private static SettingsApplication instance;

    /**
     * AppConfig's value stays when the package lookup fails or reports no versionName; versionCode
     * then stays 0.
     */
    private String versionName = AppConfig.VERSION_NAME;
    private int versionCode;
    private boolean downloading;
    private LauncherApp downloadingApp;
    private boolean autoLogin = true;
    /**
     * Starts as an empty list. setUpdateApps can replace it with null, which getUpdateApp
     * tolerates.
     */
    private LinkedList<LauncherApp> updateApps = new LinkedList<LauncherApp>();

    public static SettingsApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before anything else in onCreate, so code started from here on sees this
        // application through getInstance and getContext.
        instance = this;
        try {
            // Looks up this app's own package with no flags, only to read its version name and
            // code.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            if (info.versionName != null) {
                versionName = info.versionName;
            }
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        LocalAdService.init(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: data URI, and a filter without this scheme would not
        // match them.
        filter.addDataScheme("package");
        // The receiver is registered on the application context and never unregistered, so it
        // listens for as long as the process lives.
        registerReceiver(new MonitorSysReceiver(), filter);
    }

    public String getVersionName() {
        return versionName;
    }

    /**
     * Returns the same value as getVersionName and getAppVersionName.
     */
    public String getAppVersion() {
        return versionName;
    }

    public String getAppVersionName() {
        return versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    /**
     * Returns the same value as getVersionCode.
     */
    public int getAppVersionCode() {
        return versionCode;
    }

    public String getChannel() {
        return AppConfig.CHANNEL;
    }

    public String getImei() {
        return DeviceInfo.getImei();
    }

    /**
     * The device maker, sent as device_factory.
     */
    public String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public LauncherApp getDownloadingApp() {
        return downloadingApp;
    }

    public void setDownloadingApp(LauncherApp downloadingApp) {
        this.downloadingApp = downloadingApp;
    }

    /**
     * The update path's name for the downloading flag.
     */
    public void setUpdating(boolean updating) {
        // Writes the same flag as setDownloading, so isDownloading reports the update state too.
        this.downloading = updating;
    }

    public void clearAutoLogin() {
        autoLogin = false;
    }

    public void setUpdateApps(LinkedList<LauncherApp> apps) {
        // Keeps the caller's list itself. Later changes the caller makes to that list show up in
        // the queue.
        updateApps = apps;
    }

    public LinkedList<LauncherApp> getPendingUpdateApps() {
        return updateApps;
    }

    /**
     * Takes the next space waiting for its update, null when none waits.
     */
    public LauncherApp getUpdateApp() {
        // poll removes the head. With the queue [A, B], calls return A, then B, then null. A null
        // list also gives null.
        return updateApps == null ? null : updateApps.poll();
    }
}
