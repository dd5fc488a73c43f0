/*
 * Singleton whose methods run backend work synchronously on the calling thread. It delegates
 * groups, device info, ad icons, VIP state and statistics to NetProtocolFactory and
 * StatisticsUploader, derives the ad limit from the stored strategy, and fetches notices itself.
 * refresh and checkAds import the icons before reading the strategy, because importAdStrategy
 * reads what importAdInfo stores. requestNotices compares the stored notice's flag id before and
 * after LocalAdService handles the response, and from that decides whether to reopen or reshow the
 * notice.
 */
package app.core;

import android.content.Context;
import android.text.TextUtils;

import com.evmenia.vssq.SettingsApplication;
import com.evmenia.vssq.net.bean.GetNoticeResponseBean;
import com.evmenia.vssq.net.bean.NoticeInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import retrofit2.Response;

/**
 * The background work that AdHandlerThread runs one message at a time on the "service" thread.
 * Every call blocks, so none of these may run on the main thread.
 */
public class AdTaskManager {
    private static AdTaskManager instance;

    /**
     * Both helpers are created once with the singleton and shared by every call.
     */
    private NetProtocolFactory netProtocolFactory = new NetProtocolFactory();
    private StatisticsUploader statisticsUploader = new StatisticsUploader();

    public static synchronized AdTaskManager getInstance() {
        if (instance == null) {
            instance = new AdTaskManager();
        }
        return instance;
    }

    /**
     * Loads the app's configuration from the backend: the communication groups (GetCommGroup).
     */
    public void initConfig() {
        netProtocolFactory.fetchGroups();
    }

    /**
     * Reports this device to the backend (UploadMobileInfo).
     */
    public void initDevice() {
        netProtocolFactory.uploadMobileInfo();
    }

    /**
     * Stores the ads icons and the ads strategy (GetAdsIcon) and downloads the icon pictures.
     */
    public void importAdInfo() {
        netProtocolFactory.fetchAdsIcons();
    }

    /**
     * Takes the ad-limit setting from the stored ads strategy: the refresh_count of its first
     * entry that has one. Without a strategy or a count the setting stays as it is.
     */
    public void importAdStrategy() {
        // Reads the strategy string that importAdInfo stores, so calling importAdInfo first gives
        // the fresh limit.
        String strategy = AdConfig.get(AdConfig.ConfigKey.STRATEGY_SECTION, AdConfig.ConfigKey.STRATEGY_NAME);
        if (TextUtils.isEmpty(strategy)) {
            return;
        }
        try {
            JsonElement root = new JsonParser().parse(strategy);
            // The same unwrapping as in AdManager: a string root is parsed again as the array.
            if (root.isJsonPrimitive()) {
                root = new JsonParser().parse(root.getAsString());
            }
            if (!root.isJsonArray()) {
                return;
            }
            JsonArray entries = root.getAsJsonArray();
            for (JsonElement element : entries) {
                if (!element.isJsonObject()) {
                    continue;
                }
                JsonObject entry = element.getAsJsonObject();
                JsonElement count = entry.get(AppConstants.AdFieldKeys.refreshCountKey);
                // Only a positive count is taken; e.g. entries with refresh_count 0 and then 3
                // store 3. A non-numeric count throws, the exception is caught below, and the
                // setting stays unchanged.
                if (count != null && !count.isJsonNull() && count.getAsInt() > 0) {
                    // Stored as an int in the ad_limit file under the limit key; returning here
                    // ignores every later entry.
                    AdConfig.put(AdConfig.ConfigKey.PREF_NAME, AdConfig.ConfigKey.LIMIT_KEY, count.getAsInt());
                    return;
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only runs while ads are enabled: has the banner of the third-party ad written for the spaces
     * (MSG_BANNER, handled after the rest of this init).
     */
    public void loadAds() {
        // sendEmptyMessage only queues the message, so this returns at once without blocking.
        AdHandlerThread.getHandler().sendEmptyMessage(AdHandlerThread.MSG_BANNER);
    }

    /**
     * The end of init: the signed-in user's VIP state (GetUserVipStatus) and the notices.
     */
    public void finishInit() {
        netProtocolFactory.syncVipStatus();
        requestNotices();
    }

    /**
     * Refreshes the ad data for the current user: VIP state first, since it decides the ads, then
     * the ads icons and strategy.
     */
    public void refresh() {
        netProtocolFactory.syncVipStatus();
        importAdInfo();
        importAdStrategy();
    }

    /**
     * Uploads the stored statistics rows; the uploader clears them up to the sent serial number.
     */
    public void clean() {
        // Runs the upload on the calling thread.
        statisticsUploader.uploadStatistics();
    }

    public void checkConfig() {
        initConfig();
        requestNotices();
    }

    public void checkAds() {
        // The order matters: importAdStrategy reads the strategy that importAdInfo has just
        // stored.
        importAdInfo();
        importAdStrategy();
    }

    /**
     * The plugin check: asks the activity service (ac_func) for the function of each installed
     * space and stores whether it is on.
     */
    public void checkPlugins() {
        UserManager.getInstance().refreshFeatures();
    }

    /**
     * True while the licence check is still required (no key activation recorded).
     */
    public boolean needsAuthCheck() {
        return AppConfig2.getInstance().isAuthRequired();
    }

    /**
     * Asks for the notices newer than the stored one and hands them to LocalAdService, which
     * stores the current one and shows it 10 s later. A newly stored notice opens the closed flag
     * again; with nothing new, a stored notice that was not closed is shown again.
     */
    private void requestNotices() {
        LocalAdService adService = LocalAdService.getInstance();
        // Without a LocalAdService instance no request is made, and the stored notice is neither
        // refreshed nor rescheduled.
        if (adService == null) {
            return;
        }
        NoticeInfo stored = readStoredNotice();
        // 0 is sent as the flag when no notice is stored.
        int storedFlag = stored != null ? stored.getFlag_id() : 0;
        try {
            // execute() runs the call on this thread and blocks until a response arrives or an
            // IOException is thrown.
            Response<GetNoticeResponseBean> response = new ApiClient().create(VssqApi.NoticeApi.class)
                    .getNotice(SettingsApplication.getInstance().getImei(), SettingsApplication.getInstance().getAppVersion(), storedFlag)
                    .execute();
            if (response == null || !response.isSuccessful()) {
                return;
            }
            GetNoticeResponseBean responseBean = response.body();
            if (responseBean == null || responseBean.getHead() == null) {
                return;
            }
            String statuscode = responseBean.getHead().getStatuscode();
            // Any status code other than the success code ends here; a non-empty one is reported
            // as NetProtocolEvent_notice_ followed by the code.
            if (!"000000".equals(statuscode)) {
                if (!StringUtils.isEmpty(statuscode)) {
                    EventReporter.getInstance().report("NetProtocolEvent_notice_" + statuscode);
                }
                return;
            }
            ArrayList<NoticeInfo> notices = responseBean.getBody();
            adService.handleNotices(notices);

            // Read again because handleNotices may have stored a newer notice.
            NoticeInfo current = readStoredNotice();
            // e.g. a stored flag of 4 and a newly stored notice with flag 6: the closed flag is
            // written false, so the new notice can show again.
            if (current != null && current.getFlag_id() > storedFlag) {
                Context context = SettingsApplication.getInstance().getApplicationContext();
                SpUtil.put(context, KeyConstants.getNoticeClosedKey(), false);
            } else if (current != null && (notices == null || notices.isEmpty())) {
                adService.scheduleNotice();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The notice LocalAdService stored, or null.
     */
    private NoticeInfo readStoredNotice() {
        File file = new File(AppConstants.noticeInfoPath);
        if (!file.exists()) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            // The buffer is sized by available() and filled with a single read.
            int length = in.available();
            byte[] data = new byte[length];
            in.read(data, 0, length);
            // The bytes are turned into a Parcel, and the notice is rebuilt from it.
            return new NoticeInfo(ParcelUtils.toParcel(data));
        } catch (IOException e) {
            e.printStackTrace();
            // An unreadable file counts as no stored notice.
            return null;
        } finally {
            if (in != null) {
                try {
                    // Errors while closing are only logged, so the value from the try block is
                    // still returned.
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
