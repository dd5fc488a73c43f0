/*
 * Implements the ad service stub inside this process as a singleton created by init. It answers
 * ad, VIP, feature and limit queries mostly by delegating to AdManager, UserManager and AdConfig.
 * The ad and VIP answers are cached in adsState and vipState, and getAd throttles non-VIP callers.
 * handleNotices stores the newest notice in a file, and a delayed main-thread runnable later reads
 * it back and may open a notice dialog.
 */
package app.core;

import app.PrefKeys;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.godinsec.virtual.helper.proto.AdInfo;
import com.evmenia.vssq.SettingsApplication;
import com.evmenia.vssq.bean.UserInfo;
import com.evmenia.vssq.net.bean.NoticeInfo;
import com.quabedor.webusiness.ui.NoticeDialogActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class LocalAdService extends IAdService.AdServiceStub {
    /**
     * This is set once by init; getInstance returns null until init has run.
     */
    private static LocalAdService instance;
    /**
     * The handler uses the main looper, so noticeRunnable and the dialog start run on the UI
     * thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    String serviceTag = "LocalServiceManager";
    /**
     * Counts getAd calls within the current throttle cycle; a value of 0 means the next call
     * fetches an ad.
     */
    int callCounter = 0;
    /**
     * These are three-state caches: -1 unknown, 0 false, 1 true. isAdAvailable and isVip fill them
     * lazily.
     */
    private int adsState = -1, vipState = -1;
    private Runnable noticeRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Reads the notice last stored by handleNotices; if there is no file, nothing is
                // shown.
                File notice = new File(AppConstants.noticeInfoPath);
                if (notice.exists()) {
                    Context context = SettingsApplication.getInstance().getApplicationContext();
                    boolean isForeground = isAppForeground();
                    // The closed flag defaults to true, so when no value is stored, the dialog is
                    // not shown.
                    Boolean isClosed = (Boolean) SpUtil.get(context, KeyConstants.getNoticeClosedKey(), true);
                    FileInputStream fileInputStream = new FileInputStream(notice);
                    // The buffer is sized by available() and filled with a single read, then
                    // parsed as a parcel.
                    int length = fileInputStream.available();
                    byte[] readData = new byte[length];
                    fileInputStream.read(readData, 0, length);
                    fileInputStream.close();
                    NoticeInfo noticeInfo = new NoticeInfo(ParcelUtils.toParcel(readData));
                    // The dialog opens only when all of these hold: today lies between the
                    // notice's start and end dates, its content is non-empty, the app is in the
                    // foreground and the notice is not marked closed.
                    if (noticeInfo != null && isInPeriod(noticeInfo) && !TextUtils.isEmpty(noticeInfo.getContent())) {
                        if (isForeground && !isClosed) {
                            Intent intent = new Intent();
                            intent.setClass(context, NoticeDialogActivity.class);
                            // NEW_TASK is needed because the activity is started from the
                            // application context, not from an activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("notice_title", noticeInfo.getTitle());
                            intent.putExtra("notice_content", noticeInfo.getContent());
                            context.startActivity(intent);
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };

    public static void init(Context context) {
        // Repeated calls keep the first instance.
        if (instance == null) {
            instance = new LocalAdService();
        }
    }

    public static LocalAdService getInstance() {
        return instance;
    }

    /**
     * The method is synchronized so concurrent callers cannot interleave their updates to
     * callCounter. For VIP users it never returns an ad; it runs an auth-key check instead
     * whenever AdTaskManager asks for one.
     */
    @Override
    public synchronized AdInfo getAd(int channel) throws RemoteException {
        AdInfo adInfo = null;
        if (isVip()) {
            if (AdTaskManager.getInstance().needsAuthCheck()) {
                AuthKeyPresenter authKeyPresenter = new AuthKeyPresenter(null);
                authKeyPresenter.judgeAuthorKey();
            }
        } else {
            // With the default limit of 4, call 1 sees 0, fetches an ad and sets the counter to 1.
            // Calls 2, 3 and 4 raise it to 2, 3 and 4 and return null, and at 4 it resets to 0, so
            // call 5 fetches again. Limits of 1 and 2 both give an ad on every second call.
            if (callCounter != 0) {
                callCounter++;
                int limit = StatsReporter.getValue(AdConfig.ConfigKey.PREF_NAME, AdConfig.ConfigKey.LIMIT_KEY, 4);
                if (callCounter >= limit) callCounter = 0;
            } else {
                callCounter++;
                adInfo = AdManager.getInstance().getAd(channel);
            }
        }

        return adInfo;
    }

    @Override
    public boolean requestAd(int type, int channel, int minimalPeriod) throws RemoteException {
        return AdManager.getInstance().requestAd(type, channel, minimalPeriod);
    }

    @Override
    public String getAdPath() throws RemoteException {
        // A path is returned only when it is non-null, the file exists and the defaultAds flag is
        // on; otherwise the result is null.
        String adPath = AdManager.getInstance().getAdPath();
        if (adPath != null && new File(adPath).exists()) {
            if (AdConfig.getBoolean("defaultAds")) {
                return adPath;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    @Override
    public String resolveAdPath(String type, boolean display) throws RemoteException {
        return null;
    }

    @Override
    public String downloadAdFile(String url, int delay, String address, int channel) throws RemoteException {
        DownloadManager manager = DownloadManager.getInstance();
        // Only the first resolved address is used; if none are resolved, nothing happens and null
        // is returned.
        String[] urls = manager.resolveAddresses(url, delay, SettingsApplication.getInstance().getChannel(), channel);
        String adUrl;
        if (urls != null && urls.length > 0) {
            adUrl = urls[0];
            // AdConfig maps each ad URL to its downloaded local path. If that file still exists,
            // its path is returned at once with no download.
            String adLocalPath = AdConfig.getString(adUrl, null);
            if (adLocalPath != null) {
                File adFile = new File(adLocalPath);
                if (adFile.exists()) {
                    return adFile.getAbsolutePath();
                }
            }
            // Otherwise a download starts. When it completes, the path is broadcast as filePath
            // and saved under the URL, so a later call for the same URL returns the file.
            manager.startDownloadAsync(adUrl, new ApkDownloadTask.DownloadListener() {
                @Override
                public void onError(Object o) {
                }

                @Override
                public void onComplete(String url, String path) {
                    Context appContext = SettingsApplication.getInstance().getApplicationContext();
                    Intent intent = new Intent();
                    intent.setAction("com.quabedor.webusiness.plugin");
                    // setPackage limits delivery of the broadcast to receivers in this app.
                    intent.setPackage(appContext.getPackageName());
                    intent.putExtra("filePath", path);
                    appContext.sendBroadcast(intent);
                    AdConfig.putString(url, path);
                }
            });
        }

        // the download finishes asynchronously, so no path is available yet
        return null;
    }

    @Override
    public boolean isAdAvailable() throws RemoteException {
        // The first call caches the user's ad setting. Later calls reuse it until resetCache or
        // resetAdState sets it back to -1.
        if (adsState == -1) {
            if (UserManager.isAdEnabled(SettingsApplication.getInstance().getApplicationContext())) {
                adsState = 1;
            } else {
                adsState = 0;
            }
        }

        return adsState == 1;
    }

    @Override
    public boolean resetCache() throws RemoteException {
        adsState = -1;
        vipState = -1;
        // Both caches are cleared, and the return value is always false.
        return false;
    }

    @Override
    public void resetAdState() throws RemoteException {
        adsState = -1;
    }

    @Override
    public synchronized boolean isVip() throws RemoteException {
        // vipState is set to 0 first, so a null user or negative remain_days caches non-VIP. A
        // remain_days of 0 still counts as VIP.
        if (vipState == -1) {
            UserInfo userInfo = null;
            vipState = 0;
            userInfo = UserManager.getInstance().getUserInfo();
            if (null != userInfo && userInfo.getRemain_days() >= 0) {
                vipState = 1;
            }
        }

        return vipState == 1;
    }

    @Override
    public boolean hasFeature(String function) {
        return UserManager.getInstance().hasFeature(function);
    }

    @Override
    public boolean isWithinLimit(String fun, int limit) throws RemoteException {
        // The result depends only on AppInitializer's count, with the limit inclusive: a count of
        // 5 with a limit of 5 returns true, and a count of 6 returns false.
        int curCount = AppInitializer.getCount();
        if (curCount <= limit) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 存储当前计数次数
     *
     * @param count 当前计数次数
     */
    public void saveCount(int count) {
        StatsReporter.putValue(PrefKeys.CallCount.PREF_NAME, PrefKeys.CallCount.KEY, count);
    }

    /**
     * 获取存储的计数次数
     *
     * @return 计数次数
     */
    public int loadCount() {
        return StatsReporter.getValue(PrefKeys.CallCount.PREF_NAME, PrefKeys.CallCount.KEY, 0);
    }

    public void handleNotices(List<NoticeInfo> notices) {
        FileOutputStream out = null;
        // A non-empty list may replace the stored notice and always reschedules the dialog check.
        // A null or empty list only deletes a stored notice that has expired.
        if (null != notices && notices.size() > 0) {
            NoticeInfo curNotice = null;
            // Picks the notice with the highest flag id; on ties, the first one seen is kept.
            for (NoticeInfo noticeInfo : notices) {
                if (curNotice == null || curNotice.getFlag_id() < noticeInfo.getFlag_id()) {
                    curNotice = noticeInfo;
                }
            }
            // Storing uses isNotExpired, so a notice whose start date is still ahead is kept.
            // noticeRunnable's isInPeriod then holds it back until it starts.
            if (curNotice != null && isNotExpired(curNotice)) {
                // The notice is written only when external storage is mounted.
                boolean isExitsSdcard = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
                if (isExitsSdcard) {
                    File noticeInfo = new File(AppConstants.noticeInfoPath);
                    // An existing file is deleted first; otherwise the parent directories are
                    // created so FileOutputStream can open the path.
                    if (noticeInfo.exists()) {
                        noticeInfo.delete();
                    } else {
                        File parentFile = noticeInfo.getParentFile();
                        if (!parentFile.exists()) parentFile.mkdirs();
                    }
                    try {
                        out = new FileOutputStream(noticeInfo);
                        out.write(ParcelUtils.toBytes(curNotice));
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (out != null) {
                            try {
                                out.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            // Any pending check is cancelled and a new one is posted ten seconds later, so only
            // the latest call's run stays pending.
            mainHandler.removeCallbacks(noticeRunnable);
            mainHandler.postDelayed(noticeRunnable, 10 * 1000);
        } else {
            try {
                File noticeInfo = new File(AppConstants.noticeInfoPath);
                if (noticeInfo.exists()) {
                    FileInputStream fileInputStream = new FileInputStream(noticeInfo);
                    int length = fileInputStream.available();
                    byte[] readData = new byte[length];
                    fileInputStream.read(readData, 0, length);
                    fileInputStream.close();
                    NoticeInfo info = new NoticeInfo(ParcelUtils.toParcel(readData));
                    // Only an expired stored notice is deleted; a notice still within its end date
                    // stays for later checks.
                    if (info != null && !isNotExpired(info)) {
                        noticeInfo.delete();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void scheduleNotice() {
        // Uses the same ten-second delay as handleNotices. noticeRunnable decides, when it runs,
        // whether a dialog is shown.
        mainHandler.removeCallbacks(noticeRunnable);
        mainHandler.postDelayed(noticeRunnable, 10 * 1000);
    }

    /**
     * Compares today with the end date at day precision, so a notice that ends today is not
     * expired. A missing or unparsable end_time gives false.
     */
    private boolean isNotExpired(NoticeInfo noticeInfo) {
        boolean rst = false;
        try {
            String end_time = noticeInfo.getEnd_time();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date date_end = sdf.parse(end_time);
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            int date = calendar.get(Calendar.DATE);
            // Rebuilding today from year, month and day through sdf drops the time of day, so both
            // dates compare at midnight.
            Date now = sdf.parse(String.valueOf(year) + "-" + String.valueOf(month) + "-" + String.valueOf(date));
            if (now.getTime() <= date_end.getTime()) rst = true;
        } catch (Exception e) {

        } finally {
            return rst;
        }
    }

    /**
     * True when today falls between the start and end dates, with both ends inclusive. If either
     * date fails to parse, the result is false.
     */
    private boolean isInPeriod(NoticeInfo noticeInfo) {
        boolean rst = false;
        try {
            String start_time = noticeInfo.getStart_time();
            String end_time = noticeInfo.getEnd_time();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

            Date date_start = sdf.parse(start_time);
            Date date_end = sdf.parse(end_time);

            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            int date = calendar.get(Calendar.DATE);
            Date now = sdf.parse(String.valueOf(year) + "-" + String.valueOf(month) + "-" + String.valueOf(date));

            if (now.getTime() >= date_start.getTime() && now.getTime() <= date_end.getTime())
                rst = true;
        } catch (Exception e) {

        } finally {
            return rst;
        }
    }

    public boolean isAppForeground() {
        Context context = SettingsApplication.getInstance().getApplicationContext();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        boolean isForeground = false;
        // From API 21 up, running processes are checked for a foreground one whose package list
        // holds this app. Older versions check the top activity of the most recent task.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (String activeProcess : appProcess.pkgList) {
                        if (activeProcess.equals(context.getPackageName())) {
                            isForeground = true;
                        }
                    }
                }
            }
        } else {
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
            if (null != taskInfo && taskInfo.get(0).topActivity.getPackageName().equals(context.getPackageName())) {
                isForeground = true;
            }
        }

        return isForeground;
    }
}
