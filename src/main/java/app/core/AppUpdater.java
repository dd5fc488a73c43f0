/*
 * Runs one self-update. startUpdate remembers the activity and a fresh ApkDownloadTask in static
 * fields, hands the download to TaskExecutor, and on success asks the remembered activity to open
 * the package installer on its UI thread. release marks the current task cancelled and drops the
 * activity, so a download that then finishes installs nothing and a failure shows no toast.
 */
package app.core;

import android.app.Activity;

/**
 * 应用自身的升级: 从服务器下载新版本的安装包, 下载完成后打开安装界面
 */
public class AppUpdater {

    private static ApkDownloadTask downloadTask;
    private static Activity updateActivity;

    /**
     * 下载新版本并安装
     *
     * @param activity 下载完成后用来打开安装界面
     * @param url      新版本安装包的下载地址
     */
    public static void startUpdate(Activity activity, final String url) {
        updateActivity = activity;
        final ApkDownloadTask task = new ApkDownloadTask();
        downloadTask = task;
        ToastUtil.show("正在下载新版本");
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                task.download(url, new ApkDownloadTask.DownloadListener() {
                    @Override
                    public void onComplete(String url, final String apkPath) {
                        // Read at completion rather than captured at start, so a release or a
                        // later startUpdate in the meantime changes which activity, if any, is
                        // used.
                        final Activity activity = updateActivity;
                        if (activity == null || task.isCancelled()) {
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                IoUtils.installApk(activity, apkPath);
                            }
                        });
                    }

                    @Override
                    public void onError(Object message) {
                        if (!task.isCancelled()) {
                            ToastUtil.show("下载失败~请稍后再试");
                        }
                    }
                });
            }
        });
    }

    /**
     * 界面销毁时取消未完成的下载, 不再持有界面
     */
    public static void release() {
        if (downloadTask != null) {
            // Only the task most recently started is cancelled.
            downloadTask.setCancelled(true);
            downloadTask = null;
        }
        updateActivity = null;
    }
}
