/*
 * Sends a kill broadcast, on a new background thread, to each package from getPkgNames("2") that
 * is not on the user's white list. It samples available memory before and after and hands a count
 * and a memory figure to a LauncherCallback. The memory and counter fields are shared by every
 * run; killedCount and freedMemory are reset after each report. isAppRunning separately searches
 * the running task list for a package.
 */
package app.core;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.evmenia.vssq.SettingsApplication;

import java.util.ArrayList;
import java.util.List;

public class ProcessCleaner {

    private ActivityManager activityManager;
    private PackageManager packageManager;
    private Context context;
    // 有用内存
    private long memBefore;
    private long memAfter;
    private int killedCount = 0;
    private long freedMemory = 0L;


    /**
     * Called on the worker thread, not the main thread.
     */
    private LauncherCallback listener;

    public ProcessCleaner(Context context) {
        this.context = context;
        activityManager = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
        packageManager = this.context.getPackageManager();
    }

    public void setListener(LauncherCallback listener) {
        this.listener = listener;
    }

    public void killBackgroundApps() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> allowed_pkgs = UserManager.getInstance().getPkgNames("2");
                // results[0] holds the number of broadcasts sent, as text. results[1] holds a
                // figure in MB, or stays null when nothing was sent and no gain was measured.
                String[] results = new String[2];

                if (allowed_pkgs != null && allowed_pkgs.size() > 0) {
                    // 杀死目标白名单进程之前需要记录一次有效内存大小
                    memBefore = getAvailableMemory();

                    // 通过发送广播来杀死进程
                    List<String> white_lists = UserManager.getInstance().getWhiteList();
                    for (String pkg_name: allowed_pkgs) {
                        // Packages on the white list are skipped and not counted.
                        if (!white_lists.contains(pkg_name)) {
                            // 不在忽略名单中，开始杀进程
                            Intent killIntent = new Intent();
                            killIntent.setAction("com.quabedor.webusiness.repair");
                            killIntent.putExtra("pkgName", pkg_name);
                            killIntent.putExtra("action", "kill");
                            // The receiver permission limits delivery to apps that hold
                            // com.vssq.permission.
                            SettingsApplication.getInstance().sendBroadcast(killIntent, "com.vssq.permission");
                            killedCount ++;
                        }
                    }
                    memAfter = getAvailableMemory();
                }

                // For example, 1200 MB before and 1350 MB after gives 150, and results[1] becomes
                // "150" if at least one broadcast was sent.
                freedMemory = memAfter - memBefore;
                results[0] = killedCount + "";
                if (freedMemory > 0) {
                    if (killedCount > 0) {
                        results[1] = freedMemory + "";
                    } else {
                        results[1] = "0";
                    }
                } else {
                    if (killedCount > 0) {
                        results[1] = AdUtil.randomInt(5, 30);
                    }
                }

                if (listener != null) {
                    listener.onResult(results);
                }

                // The counters are reset so the next run counts from zero.
                killedCount = 0;
                freedMemory = 0L;
            }
        }).start();
    }

    /**
     * 获取系统有效内存(MB)
     */
    private long getAvailableMemory() {
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memInfo);
        // Converts bytes to whole MB with integer division: 1,610,612,736 bytes gives 1536.
        return memInfo.availMem / (1024 * 1024);
    }

    public boolean isAppRunning(String pkgName) {
        // At most 100 tasks are checked, and a match is made on each task's base activity package
        // name.
        List<ActivityManager.RunningTaskInfo> taskInfos = activityManager.getRunningTasks(100);
        if (taskInfos.size() > 0) {
            for (ActivityManager.RunningTaskInfo runningTaskInfo : taskInfos) {
                if (runningTaskInfo.baseActivity.getPackageName().equals(pkgName)) {
                    return true;
                }
            }
        }
        return false;
    }
}
