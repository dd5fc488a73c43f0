/*
 * Checks LocalAdService's throttling of getAd, its VIP handling, the ad picture path and the
 * plugin download, using ads fetched from the local BackendServer. The service is a singleton
 * shared across tests. setUp therefore clears its callCounter and cache after pointing vssq.host
 * at a freshly reset server, so no counts or cached user carry over from an earlier test. Most
 * tests first call NetProtocolFactory.fetchAdsIcons so the service has served ads to hand out.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.evmenia.vssq.SettingsApplication;
import com.evmenia.vssq.stub.BackendServer;
import com.godinsec.virtual.helper.proto.AdInfo;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

/**
 * The ad service calls, on the ads the backend stand-in serves (GetAdsIcon).
 */
@RunWith(RobolectricTestRunner.class)
public class LocalAdServiceTest {
    private LocalAdService service;

    @Before
    public void setUp() throws Exception {
        System.setProperty("vssq.host", BackendServer.start(0));
        BackendServer.reset();
        service = LocalAdService.getInstance();
        // The throttling below depends on callCounter; zero makes the next getAd count as the
        // first call.
        service.callCounter = 0;
        service.resetCache();
    }

    @AfterClass
    public static void stopServer() {
        BackendServer.stop();
    }

    /**
     * Polls up to 100 × 50 ms, about 5 s, pumping the main looper, but asserts nothing; the
     * callers check afterwards.
     */
    private static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void getAdIsThrottledByTheAdLimitSetting() throws Exception {
        // Fetches the served ads that getAd hands out below.
        assertTrue(new NetProtocolFactory().fetchAdsIcons());
        // Default limit 4: calls 1 and 5 fetch.
        int fetched = 0;
        for (int i = 1; i <= 5; i++) {
            AdInfo ad = service.getAd(AppConstants.MODE_SECOND);
            if (ad != null) {
                fetched++;
                assertTrue(ad.getImageUrls()[0].endsWith(".png"));
            }
            // Each call is checked, not only the total, so the positions that return an ad are
            // pinned to 1 and 5.
            assertEquals(i == 1 || i == 5, ad != null);
        }
        assertEquals(2, fetched);

        service.callCounter = 0;
        // With a limit of 2 the pattern becomes ad, null, ad.
        AdConfig.put(AdConfig.ConfigKey.PREF_NAME, AdConfig.ConfigKey.LIMIT_KEY, 2);
        assertNotNull(service.getAd(AppConstants.MODE_SECOND));
        assertNull(service.getAd(AppConstants.MODE_SECOND));
        assertNotNull(service.getAd(AppConstants.MODE_SECOND));
    }

    @Test
    public void vipGetsNoAdsAndResetCacheRereadsTheUser() throws Exception {
        assertTrue(new NetProtocolFactory().fetchAdsIcons());
        assertFalse(service.isVip());
        assertTrue(service.isAdAvailable());

        ContentValues user = new ContentValues();
        user.put("godin_id", "g1");
        user.put("remain_days", 30);
        // A user with 30 remaining days counts as VIP once the service rereads it.
        SettingsApplication.getInstance().getContentResolver().insert(
                Uri.withAppendedPath(UserManager.CONTENT_URI, "user_info"), user);
        // Still false, because isVip answers from the cached user until resetCache rereads it.
        assertFalse(service.isVip());
        service.resetCache();
        assertTrue(service.isVip());
        assertFalse(service.isAdAvailable());
        assertNull(service.getAd(AppConstants.MODE_SECOND));
    }

    @Test
    public void getAdPathNeedsADownloadedPictureAndDefaultAds() throws Exception {
        // No picture has been served or saved yet, so there is no path.
        assertNull(service.getAdPath());
        assertTrue(new NetProtocolFactory().fetchAdsIcons());
        // The served picture, as the icon download leaves it under vssq/ads_icon.
        File picture = new File(AdManager.getInstance().getAdPath());
        picture.getParentFile().mkdirs();
        // A one-byte file makes the picture exist on disk, which is all the path check needs here.
        java.nio.file.Files.write(picture.toPath(), new byte[]{1});
        assertEquals(picture.getAbsolutePath(), service.getAdPath());

        // With defaultAds off, the path is withheld even though the file exists.
        AdConfig.put("defaultAds", false);
        assertNull(service.getAdPath());
    }

    @Test
    public void downloadAdFileBroadcastsThePluginAndThenAnswersFromTheCache() throws Exception {
        String url = BackendServer.putFile("ads/plugin.zip", new byte[]{1, 2, 3});
        // The first call has nothing cached, returns null and downloads in the background; the
        // file is announced by a broadcast.
        assertNull(service.downloadAdFile(url, 0, "", 1));

        waitFor(() -> !shadowOf(SettingsApplication.getInstance()).getBroadcastIntents().isEmpty());
        List<Intent> sent = shadowOf(SettingsApplication.getInstance()).getBroadcastIntents();
        Intent plugin = sent.get(sent.size() - 1);
        assertEquals("com.quabedor.webusiness.plugin", plugin.getAction());
        String path = plugin.getStringExtra("filePath");
        assertEquals(3, new File(path).length());
        // Waits until the url is stored as a key in AdConfig; after that the same call answers at
        // once with the saved file's path.
        waitFor(() -> AdConfig.getString(url, null) != null);
        assertEquals(new File(path).getAbsolutePath(), service.downloadAdFile(url, 0, "", 1));
    }

    @Test
    public void isWithinLimitIsInclusive() throws Exception {
        // Taking AppInitializer's count as the bound, the count itself passes and one less fails.
        int count = AppInitializer.getCount();
        assertTrue(service.isWithinLimit("making", count));
        assertFalse(service.isWithinLimit("making", count - 1));
    }
}
