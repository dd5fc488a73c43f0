/*
 * Drives the splash and native ad activities under Robolectric. Each test writes an ad strategy
 * into AdConfig, hands BaseAdsActivity a pending launch, builds the screen, and then moves the
 * main looper's clock forward. It then checks what the screen shows, which events it counts and
 * which activity it starts next. The strategy, the pending launch and the granted permissions hold
 * across the process, so each test sets them before building the activity. Event counts are read
 * back from the preferences that EventReporter writes under PREF_NAME.
 */
package com.evmenia.vssq.view.tencent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;

import com.evmenia.vssq.appbase.BaseAdsActivity;
import com.evmenia.vssq.ui.BuyVipActivity;
import com.evmenia.vssq.view.MainLaucherActivity;
import com.qq.e.ads.nativ.NativeExpressADView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import app.core.AdConfig;
import app.core.AppConstants;
import app.core.EventReporter;

/**
 * The splash and native ad screens, as the dispatch hands them the launch.
 */
@RunWith(RobolectricTestRunner.class)
public class TencentAdScreensTest {
    /**
     * These three runtime permissions are granted before a splash may present. The
     * permission-timeout test leaves them ungranted and later answers this same array with the
     * first one denied.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION};

    private Application app;
    /**
     * This is the launch the ad screens are expected to lead on to. Tests compare only its
     * component with the one the screen starts.
     */
    private final Intent target = new Intent().setClassName("com.godinsec.godinsec_private_space01", "space.Main");

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Stores the entries as one JSON array under the strategy key, so each call replaces whatever
     * strategy an earlier test left. The entries argument is a comma-joined list of objects, each
     * naming a position, an ad id and a screen.
     */
    private void strategy(String entries) {
        AdConfig.put(AdConfig.ConfigKey.STRATEGY_SECTION, AdConfig.ConfigKey.STRATEGY_NAME, "[" + entries + "]");
    }

    /**
     * Moves the main looper's clock forward by ms and runs every task that falls due. This is how
     * the tests get past countdowns and delays without real waiting.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Drains the queue of started activities until an intent for cls turns up. Intents for other
     * classes are discarded on the way, so a later call cannot see them. Returns null when the
     * queue runs out.
     */
    private Intent nextStarted(Activity activity, Class<?> cls) {
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName())) {
                return intent;
            }
        }
        return null;
    }

    /**
     * Returns how many times the named event was counted, or 0 if it never was. For example,
     * AdStatus_-1_41_1 is expected after ad 41 at position -1 presents, and AdStatus_-1_44_-1
     * after ad 44 fails with no network.
     */
    private int events(String name) {
        return app.getSharedPreferences(EventReporter.PREF_NAME, Context.MODE_PRIVATE).getInt(name, 0);
    }

    @Test
    public void splashPresentsCountsDownAndStartsTheTarget() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        // A refresh_time of 3000 sets the countdown, so the skip label reads 3. Without it, as in
        // the next test, the label reads 5.
        strategy("{\"position\":-1,\"ad_id\":41,\"name\":\"TencentAdSplashActivity\",\"refresh_time\":3000}");
        BaseAdsActivity.setPendingLaunch(target, AppConstants.RESULT_TIMEOUT);
        TencentAdSplashActivity a = Robolectric.buildActivity(TencentAdSplashActivity.class).setup().get();

        // Waiting 600 ms lets the ad load and present before the checks.
        idle(600);
        assertEquals(1, a.mSplashContainer.getChildCount());
        assertEquals(View.VISIBLE, a.mRemoveAds.getVisibility());
        assertEquals("跳过 3", a.mSkipView.getText().toString());
        assertEquals(1, events("AdStatus_-1_41_1"));
        // Back is ignored during the first 5 s.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

        idle(3000);
        // By 600 + 3000 ms the countdown has run out and the target is the next activity started.
        // Finishing is checked only after a further 500 ms.
        assertEquals(target.getComponent(), shadowOf(a).getNextStartedActivity().getComponent());
        idle(500);
        assertTrue(a.isFinishing());
    }

    @Test
    public void skipClickLeadsOnAtOnce() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        strategy("{\"position\":-1,\"ad_id\":42,\"name\":\"TencentAdSplashActivity\"}");
        BaseAdsActivity.setPendingLaunch(target, AppConstants.RESULT_TIMEOUT);
        TencentAdSplashActivity a = Robolectric.buildActivity(TencentAdSplashActivity.class).setup().get();
        idle(600);
        assertEquals("跳过 5", a.mSkipView.getText().toString());

        // The click starts the target at once, with no looper advance in between.
        a.mSkipView.performClick();
        assertEquals(target.getComponent(), shadowOf(a).getNextStartedActivity().getComponent());
    }

    @Test
    public void unansweredPermissionsTimeOutAfterSixSecondsAndDenialOpensSettings() {
        // No permissions are granted here, so the screen waits for an answer to its request. With
        // a null launch and RESULT_DENIED, the test expects MainLaucherActivity to be started.
        strategy("{\"position\":-2,\"ad_id\":43,\"name\":\"TencentAdSplashActivity\"}");
        BaseAdsActivity.setPendingLaunch(null, AppConstants.RESULT_DENIED);
        TencentAdSplashActivity a = Robolectric.buildActivity(TencentAdSplashActivity.class).setup().get();
        // Waiting 5900 ms stays just short of the six-second limit, and the 200 ms after it
        // crosses the limit. This pins the start of MainLaucherActivity between 5.9 s and 6.1 s.
        idle(5900);
        assertEquals(null, nextStarted(a, MainLaucherActivity.class));
        idle(200);
        assertTrue(nextStarted(a, MainLaucherActivity.class) != null);

        // A second screen is answered on request code 1024 with the first permission denied. It is
        // expected to open the app's settings page and finish.
        TencentAdSplashActivity b = Robolectric.buildActivity(TencentAdSplashActivity.class).setup().get();
        b.onRequestPermissionsResult(1024, PERMISSIONS, new int[]{PackageManager.PERMISSION_DENIED, 0, 0});
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(b).getNextStartedActivity().getAction());
        assertTrue(b.isFinishing());
    }

    @Test
    public void threeFailuresRouteByTheNextAdThenToTheTarget() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, every ad load fails. The 1600 ms waits below cover three
        // failures per screen.
        shadowOf(cm).setActiveNetworkInfo(null);
        strategy("{\"position\":-1,\"ad_id\":44,\"name\":\"TencentAdSplashActivity\"},"
                + "{\"position\":-1,\"ad_id\":45,\"name\":\"TencentAdNativeActivity\"}");
        BaseAdsActivity.setPendingLaunch(target, AppConstants.RESULT_TIMEOUT);
        TencentAdSplashActivity splash = Robolectric.buildActivity(TencentAdSplashActivity.class).setup().get();

        idle(1600);
        assertEquals(1, events("AdStatus_-1_44_-1"));
        // The splash leads on to the next strategy entry, ad 45's native screen, rather than to
        // the target. The intent it started is used to build that screen.
        Intent next = nextStarted(splash, TencentAdNativeActivity.class);
        assertTrue(splash.isFinishing());

        // The native screen takes over the same launch, fails three times too, and leads on.
        TencentAdNativeActivity nativ = Robolectric.buildActivity(TencentAdNativeActivity.class, next).setup().get();
        idle(1600);
        assertEquals(1, events("AdStatus_-1_45_-1"));
        // With no entry after ad 45, the native screen starts the original target.
        assertEquals(target.getComponent(), shadowOf(nativ).getNextStartedActivity().getComponent());
    }

    @Test
    public void nativeAdShowsInTheContainerAndRemoveAdsOpensBuyVip() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        strategy("{\"position\":-2,\"ad_id\":46,\"name\":\"TencentAdNativeActivity\"}");
        BaseAdsActivity.setPendingLaunch(null, AppConstants.RESULT_DENIED);
        TencentAdNativeActivity a = Robolectric.buildActivity(TencentAdNativeActivity.class).setup().get();

        idle(600);
        assertTrue(a.mSplashContainer.getChildAt(0) instanceof NativeExpressADView);
        assertEquals("跳过 5", a.mSkipView.getText().toString());
        a.mRemoveAds.performClick();
        // Remove ads opens BuyVipActivity in this app's own package.
        assertEquals(new ComponentName(app, BuyVipActivity.class), shadowOf(a).getNextStartedActivity().getComponent());

        // After 600 + 5000 ms the default five-second countdown is over. Because the pending
        // launch is null, MainLaucherActivity is expected next.
        idle(5000);
        assertTrue(nextStarted(a, MainLaucherActivity.class) != null);
        assertTrue(a.isFinishing());
    }
}
