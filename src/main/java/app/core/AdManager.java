/*
 * Singleton that builds AdInfo objects from two stored sources and keeps per-process ad state.
 * getAd and getAdPath query the settings content provider for icon rows, deduplicated by icon
 * link, and prefer a local copy under vssq/ads_icon whose name is derived from the link. getAdInfo
 * parses the strategy JSON from AdConfig on every call and skips entries whose status, set by
 * updateAdStatus, is error or cancel. requestAd throttles by type and channel using in-memory
 * timestamps. Statuses and timestamps live only in this object, guarded by its lock, and start
 * empty in each new process.
 */
package app.core;

import android.database.Cursor;
import android.os.Environment;
import android.text.TextUtils;

import com.evmenia.vssq.SettingsApplication;
import com.evmenia.vssq.db.SettingProvider;
import com.godinsec.virtual.helper.proto.AdInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers from the ad data the backend served. Banner ads (getAd) come from the ads icon rows that
 * GetAdsIcon stored in SettingProvider, one banner per position (AppConstants.MODE_*), with the
 * pictures downloaded under vssq/ads_icon. Screen ads (getAdInfo) come from the ads strategy kept
 * in AdConfig: a JSON list of entries with position (the ad type), ad_id, name (the ad screen) and
 * refresh_time (show time in ms). Statuses are kept for this process; an ad marked failed or
 * cancelled is passed over. Every show, click and result is counted through EventReporter.
 */
public class AdManager {
    private static AdManager instance;

    /**
     * Last status per "adType_adId" key, written by updateAdStatus and read by getAdInfo; entries
     * are only ever overwritten, never removed.
     */
    private final Map<String, Integer> adStatus = new HashMap<>();
    /**
     * Time in ms of the last granted requestAd, per "type_channel" key.
     */
    private final Map<String, Long> requestTimes = new HashMap<>();

    /**
     * Lazily creates the single instance; synchronized so two threads cannot each create one.
     */
    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /**
     * The banner of one position, or null when no picture is stored for it.
     */
    public AdInfo getAd(int mode) {
        List<String[]> rows = loadIconRows(mode);
        if (rows.isEmpty()) {
            return null;
        }
        // The three arrays stay index-aligned: entry i of images, links and ids describes the same
        // row.
        String[] images = new String[rows.size()];
        String[] links = new String[rows.size()];
        int[] ids = new int[rows.size()];
        for (int i = 0; i < rows.size(); i++) {
            String[] row = rows.get(i);
            // row[0] is the link's hashCode masked to a non-negative value, so it always parses as
            // an int.
            ids[i] = Integer.parseInt(row[0]);
            File local = iconFile(row[1]);
            // Falls back to the remote link while the picture has not been downloaded yet.
            images[i] = local.exists() ? local.getAbsolutePath() : row[1];
            links[i] = row[2];
        }
        AdInfo adInfo = new AdInfo();
        // The single ad id is the first picture's; the ids of all pictures are in adIds.
        adInfo.setAdId(ids[0]);
        adInfo.setShowType(0);
        adInfo.setImageUrls(images);
        adInfo.setAdIds(ids);
        adInfo.setLinkUrls(links);
        adInfo.setIconPaths(images);
        adInfo.setIconDestLinks(links);
        return adInfo;
    }

    /**
     * The first strategy entry of this ad type that has not failed or been cancelled.
     */
    public synchronized AdInfo getAdInfo(int adType) {
        for (AdInfo adInfo : loadStrategy(adType)) {
            Integer status = adStatus.get(statusKey(adType, adInfo.getAdId()));
            // No status means none was ever recorded, so the entry counts as available; any status
            // other than error or cancel, such as a show, also keeps it.
            if (status == null || (status != AppConstants.RESULT_ERROR && status != AppConstants.RESULT_CANCEL)) {
                return adInfo;
            }
        }
        // Null when the type has no entries or every entry has failed or been cancelled.
        return null;
    }

    public synchronized void updateAdStatus(int adType, int adId, int status) {
        adStatus.put(statusKey(adType, adId), status);
        // The event name joins type, id and status with underscores, e.g. type 2, id 7, status 1
        // gives AdStatus_2_7_1.
        EventReporter.getInstance().report("AdStatus_" + adType + "_" + adId + "_" + status);
    }

    /**
     * Action 0 is a show, 1 a click.
     */
    public void reportAd(int position, int adId, int action) {
        EventReporter.getInstance().report("AdReport_" + position + "_" + adId + "_" + action);
    }

    public void reportEvent(int position, int adId, int result) {
        EventReporter.getInstance().report("AdEvent_" + position + "_" + adId + "_" + result);
    }

    /**
     * True when the channel has a banner and the last granted request of this type and channel
     * is at least minimalPeriod seconds ago; a granted request starts the period again.
     */
    public synchronized boolean requestAd(int type, int channel, int minimalPeriod) {
        // getAd queries the provider, so this runs the query while holding the lock; a channel
        // with no banner is refused without touching its timer.
        if (getAd(channel) == null) {
            return false;
        }
        String key = type + "_" + channel;
        long now = System.currentTimeMillis();
        Long last = requestTimes.get(key);
        // Seconds become ms in long arithmetic; e.g. a period of 30 with the last grant 20 000 ms
        // ago gives 20 000 < 30 000, so the request is refused.
        if (last != null && now - last < minimalPeriod * 1000L) {
            return false;
        }
        // Only a granted request moves the timestamp, so refused calls do not extend the wait.
        requestTimes.put(key, now);
        return true;
    }

    /**
     * The local picture of the first stored ad icon: a downloaded one if there is one.
     */
    public String getAdPath() {
        List<String[]> rows = loadIconRows(null);
        if (rows.isEmpty()) {
            return null;
        }
        for (String[] row : rows) {
            File local = iconFile(row[1]);
            if (local.exists()) {
                return local.getAbsolutePath();
            }
        }
        // With no icon downloaded, returns the path where the first row's picture would be stored,
        // a file that may not exist.
        return iconFile(rows.get(0)[1]).getAbsolutePath();
    }

    private static String statusKey(int adType, int adId) {
        return adType + "_" + adId;
    }

    private static File iconFile(String iconLink) {
        // Built on every call from the current external storage root.
        String dir = Environment.getExternalStorageDirectory().getPath() + File.separator + "vssq" + File.separator + "ads_icon";
        // The file name depends only on the link, so storing the same link again maps to the same
        // file.
        return new File(dir, Hashing.hash(iconLink) + ".png");
    }

    /**
     * Rows as {id, icon_link, jump_link}, one per picture, of the given position (all when
     * null). The id stands for the picture link, so it stays the same when the rows are stored
     * again.
     */
    private List<String[]> loadIconRows(Integer position) {
        // Keyed by link in insertion order: a link read twice keeps one row, with the values last
        // read, at the place where it first appeared.
        Map<String, String[]> rows = new LinkedHashMap<>();
        Cursor cursor = null;
        try {
            // No selection is passed, so every row is read and filtering happens in the loop
            // below.
            cursor = SettingsApplication.getInstance().getContentResolver().query(SettingProvider.CONTENT_URI,
                    null, null, null, null);
            if (cursor != null) {
                int linkIndex = cursor.getColumnIndex("icon_link");
                int jumpIndex = cursor.getColumnIndex("jump_link");
                int positionIndex = cursor.getColumnIndex(AppConstants.AdFieldKeys.positionKey);
                // Without an icon_link column no row is read and the result is empty.
                while (linkIndex >= 0 && cursor.moveToNext()) {
                    String link = cursor.getString(linkIndex);
                    if (TextUtils.isEmpty(link)) {
                        continue;
                    }
                    // With a position given, rows that lack the position column or hold another
                    // position are skipped; the comparison is on text, so "3" matches 3 but "03"
                    // does not.
                    if (position != null && (positionIndex < 0
                            || !String.valueOf(position).equals(cursor.getString(positionIndex)))) {
                        continue;
                    }
                    // The mask clears the sign bit, e.g. a hashCode of -5 becomes 2147483643.
                    String id = String.valueOf(link.hashCode() & 0x7fffffff);
                    String jump = jumpIndex >= 0 ? cursor.getString(jumpIndex) : null;
                    rows.put(link, new String[]{id, link, jump});
                }
            }
        } catch (RuntimeException e) {
            // A failed query returns whatever rows were read before the failure, instead of
            // throwing.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                // Closed in finally, so the cursor is released on both the normal path and the
                // failure path.
                cursor.close();
            }
        }
        return new ArrayList<>(rows.values());
    }

    /**
     * The strategy entries of one ad type, in the order served.
     */
    private List<AdInfo> loadStrategy(int adType) {
        List<AdInfo> list = new ArrayList<>();
        String strategy = AdConfig.get(AdConfig.ConfigKey.STRATEGY_SECTION, AdConfig.ConfigKey.STRATEGY_NAME);
        if (TextUtils.isEmpty(strategy)) {
            return list;
        }
        JsonArray entries;
        try {
            // The strategy may be stored as a JSON string that itself holds the array, so a
            // primitive root is parsed a second time.
            JsonElement root = new JsonParser().parse(strategy);
            if (root.isJsonPrimitive()) {
                root = new JsonParser().parse(root.getAsString());
            }
            // A root that is neither an array nor a string holding one gives no entries.
            entries = root.isJsonArray() ? root.getAsJsonArray() : new JsonArray();
        } catch (RuntimeException e) {
            e.printStackTrace();
            return list;
        }
        for (JsonElement element : entries) {
            if (!element.isJsonObject()) {
                continue;
            }
            JsonObject entry = element.getAsJsonObject();
            // MIN_VALUE as the default keeps an entry without a usable position from matching any
            // real ad type.
            if (getInt(entry, AppConstants.AdFieldKeys.positionKey, Integer.MIN_VALUE) != adType) {
                continue;
            }
            AdInfo adInfo = new AdInfo();
            adInfo.setAdId(getInt(entry, AppConstants.AdFieldKeys.adIdKey, 0));
            if (entry.has(AppConstants.AdFieldKeys.nameKey) && !entry.get(AppConstants.AdFieldKeys.nameKey).isJsonNull()) {
                adInfo.setActivityName(entry.get(AppConstants.AdFieldKeys.nameKey).getAsString());
            }
            // refresh_time becomes the show time; a missing or unreadable value gives 0.
            adInfo.setShowTime(getInt(entry, AppConstants.AdFieldKeys.refreshTimeKey, 0));
            list.add(adInfo);
        }
        return list;
    }

    /**
     * Returns defValue when the key is missing, null or not convertible, e.g. "abc" or a nested
     * object, instead of throwing.
     */
    private static int getInt(JsonObject entry, String key, int defValue) {
        try {
            if (entry.has(key) && !entry.get(key).isJsonNull()) {
                return entry.get(key).getAsInt();
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return defValue;
    }
}
