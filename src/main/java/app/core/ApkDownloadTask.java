/*
 * Downloads a file through DownloadClient's Observable into vssq/<name>.temp on external storage,
 * then renames it to .apk. Outcomes go to a DownloadListener when download() supplied one;
 * otherwise they go as an AppEvent posted on the default EventBus, with the success or fail action
 * given at construction. The cancelled and downloading flags are shared between the caller and the
 * subscriber, which checks for cancellation after every written buffer.
 */
package app.core;

import android.os.Environment;

import com.evmenia.vssq.SettingsApplication;
import com.evmenia.vssq.bean.AppEvent;
import com.evmenia.vssq.utils.MonitorSysReceiver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

import rx.Observable;
import rx.Subscriber;

import org.greenrobot.eventbus.EventBus;

public class ApkDownloadTask {
    private static final String TAG = "DownLoadTools";
    private String url;
    private AppEvent appEvent = new AppEvent();
    private String apkPath;
    private boolean cancelled = false;
    private boolean downloading = false;
    /**
     * True sends the package-added report even without Wi-Fi; the no-argument constructor keeps
     * true and leaves both actions at 0.
     */
    private boolean forceReport = true;
    private int successAction;
    private int failAction;

    /**
     * When set, replaces every EventBus event of this task, for success and for failure.
     */
    DownloadListener listener;

    public ApkDownloadTask() {
    }

    public ApkDownloadTask(int successAction,
                           int failAction,
                           boolean forceReport) {
        this.successAction = successAction;
        this.failAction = failAction;
        this.forceReport = forceReport;
    }

    public void download(String url, DownloadListener listener) {
        this.listener = listener;
        startDownload(url);
    }

    private String spacePackage;
    private String spaceSuffix;

    /**
     * The space package is the fixed base name followed by this suffix; both values go into the
     * success report.
     */
    public void setSpaceSuffix(String spaceSuffix) {
        this.spaceSuffix = spaceSuffix;
        this.spacePackage = "com.godinsec.godinsec_private_space" + spaceSuffix;
    }

    /**
     * startDownload
     *
     * @param url url
     */
    public void startDownload(String url) {
        this.url = url;
        // The temp name is the file name that StringUtils takes from the URL, followed by .temp.
        String tempName = StringUtils.getFileName(url) + ".temp";
        final String path = Environment.getExternalStorageDirectory().getPath() + File.separator + "vssq" + File.separator + tempName;
        File f = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "vssq");
        // A leftover temp file of the same name is deleted only when the folder already existed.
        if (!f.exists()) {
            f.mkdirs();
        } else {
            AdUtil.deleteFile(path);
        }

        Observable<ResponseBody> observable = DownloadClient.getService().download(url);
        observable.subscribe(new Subscriber<ResponseBody>() {
            // Set in onNext from writeToFile's result; onCompleted renames the file only when it
            // is true.
            boolean downloaded = false;

            @Override
            public void onNext(ResponseBody responseBody) {
                this.writeBody(responseBody);
            }

            @Override
            public void onCompleted() {
                downloading = false;
                // A cancelled or failed write leaves the .temp file unrenamed; writeToFile has
                // already reported a failure.
                if (downloaded && !cancelled) {
                    finishDownload(path);
                }
            }

            @Override
            public void onError(Throwable e) {
                // Without a listener, the error message goes out as an EventBus event with the
                // fail action.
                if (null != listener) {
                    listener.onError(e.getMessage());
                } else {
                    appEvent.setObj(e.getMessage());
                    postEvent(appEvent);
                }
            }

            void writeBody(ResponseBody body) {
                downloaded = writeToFile(body, path);
            }
        });
    }

    /**
     * setCancelled
     *
     * @param cancelled 是否取消
     */
    public void setCancelled(boolean cancelled) {
        // Only raises the flag; writeToFile stops at its next buffer, and onCompleted then skips
        // the rename.
        this.cancelled = cancelled;
        downloading = false;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public String getApkPath() {
        return apkPath;
    }

    /**
     * writeToFile
     *
     * @param body 写入数据
     * @param path 写入文件路径
     * @return 是否成功
     */
    private boolean writeToFile(ResponseBody body, String path) {
        boolean ret = false;
        long total = 0;
        InputStream is = null;
        byte[] buf = new byte[8192];
        int len;
        OutputStream os = null;
        body.contentLength();
        try {
            is = body.byteStream();
            os = new FileOutputStream(path);
            // Reads up to 8 KB at a time; after each write the cancel flag is checked before the
            // data is flushed.
            while ((len = is.read(buf)) != -1) {
                os.write(buf, 0, len);
                total += len;
                if (cancelled) {
                    downloading = false;
                    // Returning from inside the try still runs the finally block, which closes
                    // both streams.
                    return false;
                } else {
                    os.flush();
                }
                downloading = true;
            }
            ret = true;
        } catch (Exception e) {
            if (null != listener) {
                listener.onError(e.getMessage());
            } else {
                // This action is replaced by failAction inside postEvent.
                appEvent.setAction(5);
                appEvent.setObj(e.getMessage());
                postEvent(appEvent);
            }
        } finally {
            IoUtils.closeQuietly(is);
            IoUtils.closeQuietly(os);
        }
        return ret;
    }

    private void postEvent(AppEvent appEvent) {
        // Every failure event also clears the downloading flag.
        downloading = false;
        appEvent.setAction(failAction);
        EventBus.getDefault().post(appEvent);
    }

    private void finishDownload(String path) {
        File targetFile = new File(path);
        //.temp 改为 .apk
        apkPath = path.substring(0, path.length() - 4) + "apk";
        targetFile.renameTo(new File(apkPath));
        if (listener != null) {
            listener.onComplete(url, apkPath);
        } else {
            reportSuccess(apkPath);
        }
    }

    public void reportSuccess(String fileName) {
        SettingsApplication instance = SettingsApplication.getInstance();
        // The package-added report goes out on Wi-Fi or when forceReport is set; the EventBus
        // success event is posted in either case.
        if (IoUtils.isWifiConnected(instance) || forceReport) {
            // Reports apkPath, not fileName; the two are the same when this is called from
            // finishDownload.
            MonitorSysReceiver.report(MonitorSysReceiver.ActionType.ADDED,
                    apkPath, url, spaceSuffix, spacePackage, "");
        }

        appEvent.setAction(successAction);
        appEvent.setObj(fileName);
        EventBus.getDefault().post(appEvent);
    }

    public interface DownloadListener {
        void onComplete(String url, String apkPath);

        void onError(Object message);
    }

}
