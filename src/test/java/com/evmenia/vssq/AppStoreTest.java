/*
 * Checks how the desk MainLaucherActivity, UserManager, the app's content provider, the package
 * add and remove broadcasts, the EventBus and AppConfig2's licence gate work together. Each test
 * starts from a reset BackendServer. Desks opened through openDesk are kept, so closeDesks can
 * destroy them after the test and then call AdThreadDrain to let the ad thread finish what they
 * sent. settle pumps the main looper for about a second so that broadcasts, bus events and posted
 * work land before assertions.
 */
package com.evmenia.vssq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.core.AdThreadDrain;
import app.core.ApiClient;
import app.core.AppConfig2;
import app.core.LocalAdService;
import app.core.NetProtocolFactory;
import app.core.StatsReporter;
import app.core.UserManager;
import app.core.VipStatusDialog;
import app.core.VssqApi;

import com.evmenia.vssq.bean.AppEvent;
import com.evmenia.vssq.bean.LauncherApp;
import com.evmenia.vssq.net.bean.GetAuthSmsRequestBean;
import com.evmenia.vssq.stub.BackendServer;
import com.evmenia.vssq.view.MainLaucherActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The store behind content://evmenia.vssq, the package watcher, the event bus and the licence
 * rule, as the desk and the background work use them.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStoreTest {

    /**
     * Controllers of every desk a test opened, which closeDesks tears down.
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
            // Pause and stop come before destroy, following the activity lifecycle order.
            desk.pause().stop().destroy();
        }
        desks.clear();
        // Runs only after the desks are destroyed, so nothing they sent is left running into the
        // next test's application.
        AdThreadDrain.drain();
    }
    private static final String SPACE = "com.godinsec.godinsec_private_space";
    private static final Uri USER_URI = Uri.withAppendedPath(UserManager.CONTENT_URI, "user_info");
    private Context context;

    @Before
    public void setUp() throws Exception {
        System.setProperty("vssq.host", BackendServer.start(0));
        BackendServer.reset();
        context = SettingsApplication.getInstance();
    }

    @AfterClass
    public static void stopServer() {
        BackendServer.stop();
    }

    /**
     * Delivers on the main thread, so recorded events appear only after the main looper runs, as
     * in settle.
     */
    public static class Recorder {
        final List<AppEvent> events = new ArrayList<AppEvent>();

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(AppEvent event) {
            events.add(event);
        }
    }

    private void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = 100;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        // Installs through the Robolectric package manager shadow only, without any broadcast, so
        // the tests send PACKAGE_ADDED and PACKAGE_REMOVED themselves.
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    private static void settle() throws InterruptedException {
        // 40 steps of 25 ms, about one second, idling the main looper at each step.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static View entry(MainLaucherActivity desk, String pkg) {
        ViewPager pager = (ViewPager) desk.findViewById(R.id.vp_recommend);
        for (int p = 0; p < pager.getChildCount(); p++) {
            // Each page's first child is a RecyclerView whose rows carry their LauncherApp as tag;
            // the first row whose package matches is returned, or null if none does.
            RecyclerView rv = (RecyclerView) ((ViewGroup) pager.getChildAt(p)).getChildAt(0);
            for (int i = 0; i < rv.getChildCount(); i++) {
                Object tag = rv.getChildAt(i).getTag();
                if (tag instanceof LauncherApp && pkg.equals(((LauncherApp) tag).getPck())) {
                    return rv.getChildAt(i);
                }
            }
        }
        return null;
    }

    @Test
    public void madeSpaceTakesItsSlotOnInstallAndLeavesOnRemoval() throws Exception {
        Recorder recorder = new Recorder();
        EventBus.getDefault().register(recorder);
        MainLaucherActivity desk = openDesk();
        settle();
        // Before the install, number 56 is held by a placeholder app.
        assertEquals("com.godinsec.app0", UserManager.getInstance().getAppByNumber("56").getPck());

        install(SPACE + "56", "我的分身");
        // The space's package name is SPACE plus its number 56, which is how it is matched to that
        // slot.
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + SPACE + "56")));
        settle();
        LauncherApp made = UserManager.getInstance().getAppByNumber("56");
        assertEquals(SPACE + "56", made.getPck());
        // The made space is stored with status "2" and the installed label as its name.
        assertEquals("2", made.getStatus());
        assertEquals("我的分身", made.getName());
        assertEquals(6, recorder.events.get(0).getAction());
        assertEquals("我的分身", recorder.events.get(0).getAppName());
        // the desk reloaded: the space replaces the placeholder of its number
        assertNotNull(entry(desk, SPACE + "56"));
        assertNull(entry(desk, "com.godinsec.app0"));
        // The app limit reads "4" once the space has taken its slot.
        assertEquals("4", UserManager.getInstance().getAppLimit());

        shadowOf(context.getPackageManager()).removePackage(SPACE + "56");
        // Removing the package must free the slot and drop the row from the desk.
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + SPACE + "56")));
        settle();
        assertNull(UserManager.getInstance().getAppByNumber("56"));
        assertNull(entry(desk, SPACE + "56"));
        // Two events in all: the addition and the removal.
        assertEquals(2, recorder.events.size());
        // The bus is process-wide, so the recorder must not outlive this test.
        EventBus.getDefault().unregister(recorder);
    }

    @Test
    public void validVipReachesTheDeskWithTheStoredDaysAndSpacesGetTheirFunction() throws Exception {
        String number = "13900000001";
        GetAuthSmsRequestBean sms = new GetAuthSmsRequestBean();
        sms.setPhone_num(number);
        // Asks for an SMS code so the server has a code and a godin id for this number, which are
        // stored as the user.
        new ApiClient().create(VssqApi.AuthSmsApi.class).getAuthSms(sms).execute();
        ContentValues user = new ContentValues();
        user.put("godin_id", BackendServer.getGodinId(number));
        user.put("number", number);
        user.put("password", BackendServer.getSmsCode(number));
        context.getContentResolver().insert(USER_URI, user);
        install(SPACE + "51", "分身一");
        LauncherApp space = new LauncherApp();
        space.setPck(SPACE + "51");
        space.setStatus("2");
        space.setNumber("51");
        // Stored as an installed space with number 51, so the feature request later is made for
        // it.
        UserManager.getInstance().insertApp(space);

        // signed in, no VIP yet: ads stay on
        assertTrue(UserManager.getInstance().isLoggedIn());
        assertTrue(UserManager.isAdEnabled(context));
        // the renewal waits for its answer on the main thread, so it runs on a worker, as the app runs it
        Thread renewal = new Thread(new Runnable() {
            @Override
            public void run() {
                UserManager.getInstance().refreshUserInfo();
            }
        });
        renewal.start();
        // Up to 80 settles, roughly 80 s, while the renewal thread waits for its answer.
        for (int i = 0; i < 80 && renewal.isAlive(); i++) {
            settle();
        }
        assertNotNull(UserManager.getInstance().getUserInfo().getToken());

        MainLaucherActivity desk = openDesk();
        settle();
        // The user is made VIP only after the desk is open, so the desk must react to the change
        // with the VIP dialog.
        BackendServer.makeVip(number, 30);
        Thread sync = new Thread(new Runnable() {
            @Override
            public void run() {
                // The sync and the feature refresh run on a worker like the renewal; join waits
                // for them, then settle delivers what they posted to the main thread.
                new NetProtocolFactory().syncVipStatus();
                UserManager.getInstance().refreshFeatures();
            }
        });
        sync.start();
        sync.join();
        settle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof VipStatusDialog);
        assertTrue(dialog.isShowing());
        // The dialog shows the 30 days that the sync stored.
        assertEquals("会员剩余天数：30天", ((TextView) dialog.findViewById(R.id.vip_remain_days)).getText().toString());
        assertFalse(UserManager.isAdEnabled(context));
        assertTrue(LocalAdService.getInstance().isVip());
        assertTrue(LocalAdService.getInstance().hasFeature(SPACE + "51"));
        // Only the stored space 51 gets a function, and package 52 has none.
        assertFalse(LocalAdService.getInstance().hasFeature(SPACE + "52"));
        assertEquals("51", BackendServer.getActivityEvents().get(0).get("number").getAsString());
        desk.finish();
    }

    @Test
    public void onlyARecordedActivationLiftsTheLicenceGate() {
        AppConfig2 config = AppConfig2.getInstance();
        // With no activation recorded, the gate starts closed.
        assertTrue(config.isAuthRequired());
        // a VIP user, a stored config type and a resume leave the gate in force
        ContentValues user = new ContentValues();
        user.put("godin_id", "g9");
        user.put("remain_days", 300);
        context.getContentResolver().insert(USER_URI, user);
        // Storing the default type and reporting a resume do not open the gate.
        config.update(AppConfig2.DEFAULT_TYPE);
        config.reportResume();
        assertTrue(config.isAuthRequired());

        // Recording an activation time under activeKey is what opens the gate.
        StatsReporter.putValue(AppConfig2.activeKey, "active", System.currentTimeMillis());
        assertFalse(config.isAuthRequired());
    }
}
