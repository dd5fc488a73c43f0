/*
 * Exercises the licence gate that LauncherActivity and DispatchAdsActivity put in front of the
 * app, against the HTTP backend that BackendServer starts. The app finds that backend through the
 * vssq.host system property. Answers arrive on background threads, so tests poll with waitFor,
 * which sleeps and drains the main looper until a condition holds, instead of idling once. The
 * backend's state and the ad thread carry over between tests. For that reason setUp drains the ad
 * thread before resetting the server, and tearDown drains again and puts the property back. The
 * paths covered are refusing keys, a network failure, granting, buying a key through the pay
 * screen, and dispatch intents that carry a target launch.
 */
package com.quabedor.webusiness.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.evmenia.vssq.R;
import com.evmenia.vssq.stub.BackendServer;
import com.evmenia.vssq.view.MainLaucherActivity;
import com.evmenia.vssq.view.tencent.TencentAdNativeActivity;
import com.evmenia.vssq.wxapi.WXPayStartActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import app.core.AdConfig;
import app.core.AdThreadDrain;
import app.core.AppConfig2;
import app.core.DispatchView;
import app.core.LoadingDialog;
import app.core.LocalAdService;
import app.core.PayResultDialog;
import app.core.StatsReporter;

/**
 * The licence gate of LauncherActivity and DispatchAdsActivity, buying a key, and the
 * dispatch behind the gate, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class GateTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        // let the ad thread finish what earlier tests sent it before the server state is reset
        AdThreadDrain.drain();
        // The property must hold the backend's URL before any activity is built, because the app
        // reads the host from it.
        System.setProperty("vssq.host", BackendServer.start(0));
        BackendServer.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        AdThreadDrain.drain();
        // Puts the URL back in case a test pointed the property elsewhere, as
        // noAnswerToastsNetworkErrorAndFinishes does.
        System.setProperty("vssq.host", BackendServer.getBaseUrl());
    }

    /** Runs the main looper until cond holds, letting the HTTP threads answer. */
    private static void waitFor(Callable<Boolean> cond) throws Exception {
        // Runs at most 400 rounds of 25 ms, about 10 s in all. The sleep gives the request threads
        // time to answer, and the idle runs what they posted to the main thread. A final assertion
        // fails the test if cond still does not hold.
        for (int i = 0; i < 400 && !cond.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(cond.call());
    }

    /**
     * Builds LauncherActivity from a launcher intent and returns once the key screen is ready.
     * That state is detected when the loading dialog has gone and tv_buyvip no longer shows
     * auth_buy.
     */
    private LauncherActivity startAtKeyScreen() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, LauncherActivity.class);
        final LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class, launch).setup().get();
        // Read right after setup, index 0 is the first dialog the screen showed, and the test
        // expects it to be the loading dialog.
        final Dialog loading = ShadowDialog.getShownDialogs().get(0);
        assertTrue(loading instanceof LoadingDialog);
        // JudgeAddKey answers "000040": the loading dialog goes and GetCh's message is on tv_buyvip
        waitFor(() -> !loading.isShowing() && !((TextView) activity.findViewById(R.id.tv_buyvip)).getText().toString()
                .equals(app.getString(R.string.auth_buy)));
        return activity;
    }

    /**
     * Returns the text of the latest toast, or null if there has been none. The waitFor conditions
     * call equals on the literal, so a null before any toast just reads as false.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void launcherGateRefusesKeys() throws Exception {
        LauncherActivity activity = startAtKeyScreen();
        assertTrue(((TextView) activity.findViewById(R.id.tv_buyvip)).getText().toString().contains("授权码"));
        EditText key = activity.findViewById(R.id.ed_authorization);
        // With the key field empty, the click only shows a toast asking for a key. The CheckKey
        // count is 1 at the end, so this click sent no request.
        activity.findViewById(R.id.tv_activate).performClick();
        assertEquals("请输入授权码", toast());
        key.setText("ABCD-1234");
        // Typing a key is expected to switch the bottom compound drawable to edit_text_line_1.
        // Index 3 is the bottom slot of getCompoundDrawables.
        assertEquals(R.drawable.edit_text_line_1, shadowOf(key.getCompoundDrawables()[3]).getCreatedFromResId());
        activity.findViewById(R.id.tv_activate).performClick();
        // The backend refuses the key. The toast asks for the key again, the gate stays required
        // and the screen stays open.
        waitFor(() -> "授权码错误或已失效，请重新输入".equals(toast()));
        assertTrue(AppConfig2.getInstance().isAuthRequired());
        assertFalse(activity.isFinishing());
        assertEquals(1, BackendServer.getRequestCount("CheckKey"));
    }

    @Test
    public void noAnswerToastsNetworkErrorAndFinishes() throws Exception {
        // Points the app at port 1 on the loopback host, so the first request gets no answer.
        System.setProperty("vssq.host", "http://127.0.0.1:1");
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Runs up to 80 rounds, each sleeping 25 ms for the failing request and then moving the
        // looper 500 ms forward for any delayed finish.
        for (int i = 0; i < 80 && !activity.isFinishing(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        assertTrue(activity.isFinishing());
        assertEquals("当前网络异常，请退出后重新进入", toast());
    }

    @Test
    public void grantedStatusRecordsActivationAndGoesToDesk() throws Exception {
        // The ad strategy is empty, so the test expects MainLaucherActivity rather than an ad
        // screen.
        BackendServer.setAdsStrategy("[]");
        LauncherActivity activity = startAtKeyScreen();
        // Status 4369 is set directly, with no backend answer. The auth flag is expected to clear
        // at once, and the next start is checked only after the looper has moved 2 s forward.
        activity.setStatus(4369);
        assertFalse(AppConfig2.getInstance().isAuthRequired());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainLaucherActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void buyingAKeyEndsUnpaid() throws Exception {
        // Installs a package named com.tencent.mm so that the app finds WeChat and goes on to the
        // pay flow.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wechat);
        final LauncherActivity activity = startAtKeyScreen();
        activity.findViewById(R.id.tv_buyvip).performClick();
        assertEquals("正在启动微信，请稍等", toast());
        // The order request answers on a background thread, so the test waits for the pay intent
        // instead of reading it at once.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName("com.evmenia.vssq", "com.evmenia.vssq.wxapi.WXPayStartActivity"), pay.getComponent());
        // Exactly one order was created on the backend for this purchase.
        assertEquals(1, BackendServer.getOrderNumbers().size());
        // the billing stand-in answers unpaid by broadcast; OrderQuery says unpaid
        Robolectric.buildActivity(WXPayStartActivity.class, pay).create();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PayResultDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.pay_def_message), ((TextView) dialog.findViewById(R.id.tv_pay_message)).getText().toString());
        assertEquals(R.mipmap.pay_def, shadowOf(((android.widget.ImageView) dialog.findViewById(R.id.iv_pay_icon)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void paidButUnconfirmedOrderShowsProcessingText() throws Exception {
        LauncherActivity activity = startAtKeyScreen();
        // A pay result with errCode 0 is broadcast directly, without going through the pay screen.
        // The dialog is expected to show pay_def_message_one.
        activity.sendBroadcast(new Intent(WXPayStartActivity.ACTION_PAY_RESULT).putExtra("errCode", 0));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PayResultDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.pay_def_message_one), ((TextView) dialog.findViewById(R.id.tv_pay_message)).getText().toString());
    }

    /**
     * Builds a dispatch intent with ad position -1, the target launch under V.Extra.TargetIntent,
     * the target's package and run set to true. Tests that need run false call putExtra again, and
     * the later value replaces the earlier one.
     */
    private Intent dispatchIntent(Intent target) {
        return new Intent(app, DispatchAdsActivity.class).putExtra("adPosition", -1)
                .putExtra("V.Extra.TargetIntent", target).putExtra("pkg", "com.godinsec.godinsec_private_space01")
                .putExtra("run", true);
    }

    @Test
    public void dispatchKeepsTheGate() throws Exception {
        // No active time is stored here. The gate is therefore expected to hold: once the loading
        // dialog goes, the key field is present and nothing is started.
        Intent target = new Intent().setClassName("com.godinsec.godinsec_private_space01", "space.Main");
        DispatchAdsActivity activity = Robolectric.buildActivity(DispatchAdsActivity.class, dispatchIntent(target)).setup().get();
        final Dialog loading = ShadowDialog.getShownDialogs().get(0);
        assertTrue(loading instanceof LoadingDialog);
        waitFor(() -> !loading.isShowing());
        assertNotNull(activity.findViewById(R.id.ed_authorization));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void dispatchBehindGateStartsTargetWithExtras() throws Exception {
        BackendServer.setAdsStrategy("[]");
        // With a current active time stored and an empty strategy, the target is expected to start
        // at once, with no looper advance.
        StatsReporter.putValue(AppConfig2.prefName, "active", System.currentTimeMillis());
        Intent target = new Intent().setClassName("com.godinsec.godinsec_private_space01", "space.Main");
        DispatchAdsActivity activity = Robolectric.buildActivity(DispatchAdsActivity.class, dispatchIntent(target)).setup().get();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("space.Main", started.getComponent().getClassName());
        // Besides the target's component, the started intent must carry the extras n, v, l, d and
        // m. Only the values of n and v are checked.
        assertEquals("n", started.getStringExtra("n"));
        assertFalse(started.getBooleanExtra("v", true));
        assertTrue(started.hasExtra("l") && started.hasExtra("d") && started.hasExtra("m"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void dispatchBehindGateShowsAdScreenFirst() throws Exception {
        StatsReporter.putValue(AppConfig2.prefName, "active", System.currentTimeMillis());
        // The single entry is at position -1, the same as the dispatch's adPosition. The test
        // expects TencentAdNativeActivity to start instead of the target.
        AdConfig.put(AdConfig.ConfigKey.STRATEGY_SECTION, AdConfig.ConfigKey.STRATEGY_NAME,
                "[{\"position\":-1,\"ad_id\":2,\"name\":\"TencentAdNativeActivity\",\"refresh_time\":5000,\"refresh_count\":4}]");
        Intent target = new Intent().setClassName("com.godinsec.godinsec_private_space01", "space.Main");
        DispatchAdsActivity activity = Robolectric.buildActivity(DispatchAdsActivity.class, dispatchIntent(target)).setup().get();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TencentAdNativeActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void vipWithRunOffGoesThroughTheSpaceLoadingScreen() throws Exception {
        // Inserts a user row with 30 remaining days through the app's user_info provider, then
        // resets LocalAdService's cache after the insert.
        ContentValues vip = new ContentValues();
        vip.put("godin_id", "g1");
        vip.put("remain_days", 30);
        app.getContentResolver().insert(Uri.parse("content://evmenia.vssq/user_info"), vip);
        LocalAdService.getInstance().resetCache();
        String space = "com.godinsec.godinsec_private_space01";
        Intent dispatchLaunch = dispatchIntent(new Intent().setClassName(space, "space.Main")).putExtra("run", false);
        Intent launcherLaunch = dispatchIntent(new Intent().setClassName(space, "space.Main")).putExtra("run", false)
                .setClass(app, LauncherActivity.class);
        // both behind the loading dialog until the licence check grants
        ActivityController<?>[] screens = {Robolectric.buildActivity(DispatchAdsActivity.class, dispatchLaunch).setup(),
                Robolectric.buildActivity(LauncherActivity.class, launcherLaunch).setup()};
        ((DispatchView) screens[0].get()).setStatus(4369);
        ((DispatchView) screens[1].get()).setStatus(4369);
        // Both screens get status 4369 and, with run false, are expected after 2 s of looper time
        // to start the target package's PrivateLoading screen instead of the target.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        for (ActivityController<?> screen : screens) {
            Intent started = shadowOf((Activity) screen.get()).getNextStartedActivity();
            assertEquals(new ComponentName(space, "com.godinsec.godinsec_private_space.loading.PrivateLoading"), started.getComponent());
            // Each controller is torn down so that neither activity outlives the test.
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void paidOrderFillsTheKey() throws Exception {
        LauncherActivity activity = startAtKeyScreen();
        // The two-argument setStatus is called directly, without the backend. The key is expected
        // both in the key field and, as 授权码:KEY-42, in the dialog's message.
        activity.setStatus(1, "KEY-42");
        assertEquals("KEY-42", ((EditText) activity.findViewById(R.id.ed_authorization)).getText().toString());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("授权码:KEY-42", ((TextView) dialog.findViewById(R.id.tv_pay_message)).getText().toString());
        assertEquals(app.getString(R.string.pay_success_title), ((TextView) dialog.findViewById(R.id.tv_pay_title)).getText().toString());
    }
}
