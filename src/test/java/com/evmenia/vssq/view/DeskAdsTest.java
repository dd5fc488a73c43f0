/*
 * Checks the ad slots on the launcher desk for a user without VIP: the top banner with served
 * pictures, its default picture, a banner entry with an empty picture, and the interactive slot
 * and grid entry. Ad data flows from the stub backend through NetProtocolFactory into AdManager.
 * Impressions and clicks are counted in the EventReporter preferences, which events reads back.
 * Every opened desk is tracked so it can be destroyed after the test, and the local ad cache is
 * reset before each test so served ads do not carry over.
 */
package com.evmenia.vssq.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.db.ta.sdk.TMAwView;
import com.evmenia.vssq.R;
import com.evmenia.vssq.SettingsApplication;
import com.evmenia.vssq.bean.LauncherApp;
import com.evmenia.vssq.stub.BackendServer;
import com.godinsec.bannerlib.view.BannerView;
import com.godinsec.virtual.helper.proto.AdInfo;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import app.core.AdThreadDrain;
import app.core.AdManager;
import app.core.AppConstants;
import app.core.EventReporter;
import app.core.LocalAdService;
import app.core.NetProtocolFactory;
import app.core.UserManager;

/**
 * The desk's ads for a user without VIP.
 */
@RunWith(RobolectricTestRunner.class)
public class DeskAdsTest {

    /**
     * Controllers of every desk opened in the current test, kept so that closeDesks can take each
     * one through pause, stop and destroy.
     */
    private final java.util.List<ActivityController<MainLaucherActivity>> desks = new java.util.ArrayList<>();

    /** Desks stay registered on the process-wide EventBus until destroyed. */
    private MainLaucherActivity openDesk() {
        ActivityController<MainLaucherActivity> desk = Robolectric.buildActivity(MainLaucherActivity.class).setup();
        desks.add(desk);
        return desk.get();
    }

    @After
    public void closeDesks() throws Exception {
        for (ActivityController<MainLaucherActivity> desk : desks) {
            // A desk left alive would keep receiving events during later tests; draining the ad
            // thread afterwards keeps its pending work from reaching the next test as well.
            desk.pause().stop().destroy();
        }
        desks.clear();
        AdThreadDrain.drain();
    }

    @Before
    public void setUp() throws Exception {
        System.setProperty("vssq.host", BackendServer.start(0));
        BackendServer.reset();
        LocalAdService.getInstance().resetCache();
    }

    @AfterClass
    public static void stopServer() {
        BackendServer.stop();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Unlike MemberScreensTest.await, this gives up after about five seconds without failing,
        // so the assertions that follow report what actually went wrong.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static int events(String name) {
        return SettingsApplication.getInstance().getSharedPreferences(EventReporter.PREF_NAME, Context.MODE_PRIVATE)
                .getInt(name, 0);
    }

    /**
     * Consumes started intents in order, discarding those with another action, and returns the
     * first one with the given action, or null; skipped intents are gone for later calls.
     */
    private static Intent started(MainLaucherActivity a, String action) {
        Intent intent;
        while ((intent = shadowOf(a).getNextStartedActivity()) != null) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void topBannerShowsTheServedPicturesAndAClickOpensItsLinkAndReports() throws Exception {
        shadowOf(SettingsApplication.getInstance()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertTrue(new NetProtocolFactory().fetchAdsIcons());
        // The served ad for the second mode is read back, so the assertions compare against what
        // the server sent rather than against fixed values.
        AdInfo ad = AdManager.getInstance().getAd(AppConstants.MODE_SECOND);
        final MainLaucherActivity a = openDesk();
        final BannerView banner = a.findViewById(R.id.bv);
        waitFor(() -> banner.getChildCount() > 0 && ((ImageView) banner.getChildAt(0)).getDrawable() != null);

        assertEquals(ad.getImageUrls().length, banner.getChildCount());
        assertTrue(((ImageView) banner.getChildAt(0)).getDrawable() != null);
        // Report keys take the form AdReport_1_<ad id>_<n>. Here _0 is counted once when the
        // picture is shown and _1 once on the click.
        assertEquals(1, events("AdReport_1_" + ad.getAdIds()[0] + "_0"));
        banner.getChildAt(0).performClick();
        assertEquals(ad.getLinkUrls()[0], started(a, Intent.ACTION_VIEW).getDataString());
        assertEquals(1, events("AdReport_1_" + ad.getAdIds()[0] + "_1"));
    }

    @Test
    public void anEmptyPictureEntryKeepsTheOthersWithTheirIdsAndLinks() throws Exception {
        final MainLaucherActivity a = openDesk();
        AdInfo ad = new AdInfo();
        ad.setShowType(0);
        ad.setImageUrls(new String[]{"", "b.png", "c.png"});
        ad.setAdIds(new int[]{7, 8, 9});
        ad.setLinkUrls(new String[]{"http://127.0.0.1/a", "http://127.0.0.1/b", "http://127.0.0.1/c"});
        BannerView banner = new BannerView(a);
        // showBannerAd is private, so it is invoked by reflection on a fresh BannerView with its
        // two int arguments passed as given.
        java.lang.reflect.Method show = MainLaucherActivity.class.getDeclaredMethod("showBannerAd",
                AdInfo.class, BannerView.class, int.class, int.class);
        show.setAccessible(true);
        show.invoke(a, ad, banner, 200, AppConstants.MODE_SECOND);
        // The empty first picture is dropped, leaving two views. The first remaining view opens
        // link b and reports id 8, which shows that ids and links stay with their pictures instead
        // of shifting by position.
        assertEquals(2, banner.getChildCount());
        banner.getChildAt(0).performClick();
        assertEquals("http://127.0.0.1/b", started(a, Intent.ACTION_VIEW).getDataString());
        assertEquals(1, events("AdReport_1_8_1"));
    }

    @Test
    public void withoutServedAdsTheBannerShowsTheDefaultPicture() throws Exception {
        final MainLaucherActivity a = openDesk();
        final BannerView banner = a.findViewById(R.id.bv);
        // With nothing served, the banner gets no picture views and takes its background from the
        // default_ad resource.
        waitFor(() -> banner.getBackground() != null);
        assertEquals(0, banner.getChildCount());
        assertEquals(R.mipmap.default_ad, shadowOf(banner.getBackground()).getCreatedFromResId());
    }

    @Test
    public void tmSlotAndInteractiveGridEntryReportTheirIds() throws Exception {
        LauncherApp app = new LauncherApp();
        // An interactive entry carries its id after the INTERACTIVE_PACKAGE prefix. Event keys use
        // that id after -10, so suffix 196821 gives keys starting "AdEvent_-10_196821_" followed
        // by a result.
        app.setPck(AppConstants.INTERACTIVE_PACKAGE + ".196821");
        app.setName("互动");
        app.setStatus("1");
        UserManager.getInstance().insertApp(app);
        // an interactive entry of the custom list "0" joins the grid (item_launcher_app_tuia)
        LauncherApp custom = new LauncherApp();
        custom.setPck(AppConstants.INTERACTIVE_PACKAGE + ".196822");
        custom.setName("互动二");
        custom.setStatus("0");
        UserManager.getInstance().insertApp(custom);
        final MainLaucherActivity a = openDesk();
        final TMAwView slot = a.findViewById(R.id.TMAw1);
        // Waits both for the slot's view and for the grid entry's impression, so both reports are
        // in before anything is counted.
        waitFor(() -> slot.getChildCount() > 0 && events("AdEvent_-10_196822_" + AppConstants.RESULT_NONE) > 0);

        assertEquals(View.VISIBLE, slot.getVisibility());
        assertEquals(1, events("AdEvent_-10_196821_" + AppConstants.RESULT_NONE));
        slot.getChildAt(0).performClick();
        // The click adds an OK event for the slot's id, while the grid entry keeps only its single
        // impression.
        assertEquals(1, events("AdEvent_-10_196821_" + AppConstants.RESULT_OK));
        assertEquals(1, events("AdEvent_-10_196822_" + AppConstants.RESULT_NONE));
        assertTrue(a.findViewById(R.id.tuia) instanceof TMAwView);
    }
}
