/*
 * Robolectric tests for the desk's update and download flows: the app's own update, update info
 * already stored, updating an outdated space through the accessibility tip, making a space from
 * the protocol screen through naming to install, the download failure and cancel branches, VIP
 * events and the guide dialog. Downloads run off the main thread, so progress is driven by waitFor
 * and settle, which sleep and then idle the main looper. startedWith collects every started intent
 * into started, so a test can find an intent no matter when it was started. The tests drive the
 * desk as other screens would, by posting AppEvent actions on the default EventBus and by reading
 * the presenter's updateDialog through reflection.
 */
package com.evmenia.vssq.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.core.AdThreadDrain;
import app.core.AdConfig;
import app.core.GuideDialog;
import app.core.LauncherPresenter;
import app.core.UpdateDialog;
import app.core.UserManager;
import app.core.VipStatusDialog;

import com.evmenia.vssq.R;
import com.evmenia.vssq.SettingsApplication;
import com.evmenia.vssq.bean.AppEvent;
import com.evmenia.vssq.bean.LauncherApp;
import com.evmenia.vssq.bean.VipInfoBean;
import com.evmenia.vssq.stub.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * Updates and downloads and VIP events on the desk, and making a space, with the
 * backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdatesTest {
    private static final String SPACE = "com.godinsec.godinsec_private_space";
    /**
     * MIME type of the install intent; an ACTION_VIEW with this type marks the point where a
     * download has finished and install begins.
     */
    private static final String APK_TYPE = "application/vnd.android.package-archive";

    /**
     * Only the last desk started is kept. JUnit builds a new instance for each test, so null here
     * means this test started no desk.
     */
    private ActivityController<MainLaucherActivity> deskController;

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("vssq.host", BackendServer.start(0));
    }

    @Before
    public void reset() {
        BackendServer.reset();
    }

    @After
    public void closeDesk() throws Exception {
        if (deskController != null) {
            deskController.pause().stop().destroy();
        }
        AdThreadDrain.drain();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Registers only the package, with its version and label, and adds no launcher activity.
     */
    private static void install(String pkg, String label, int version) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = version;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /** Runs the main looper until the condition holds (io threads and downloads finish). */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 250 rounds of 20 ms, about five seconds. The condition is checked before each
        // sleep, so a condition that already holds costs nothing, and the final assert fails with
        // "timed out".
        for (int i = 0; i < 250 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.call());
    }

    /**
     * A fixed forty rounds of 20 ms, used where there is no single condition to wait for.
     */
    private static void settle() throws Exception {
        for (int i = 0; i < 40; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private MainLaucherActivity startDesk() throws Exception {
        deskController = Robolectric.buildActivity(MainLaucherActivity.class).setup();
        settle();
        return deskController.get();
    }

    /** Started activities so far, oldest first; a later call gets only newer ones. */
    private final List<Intent> started = new ArrayList<Intent>();

    private Intent startedWith(String actionOrClass) {
        Intent next;
        // Moves every intent queued since the last call into started. The search below covers the
        // whole list from the oldest entry, so an intent matched before is matched again, and the
        // first match wins.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            started.add(next);
        }
        for (Intent intent : started) {
            // Matches either the intent's action or its component's class name, so one helper
            // finds both action-only intents and explicit activity starts.
            if (actionOrClass.equals(intent.getAction())
                    || (intent.getComponent() != null && actionOrClass.equals(intent.getComponent().getClassName()))) {
                return intent;
            }
        }
        return null;
    }

    private Callable<Boolean> installStarted() {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the first ACTION_VIEW is looked at; it counts as the install only if its
                // type is the APK type.
                Intent intent = startedWith(Intent.ACTION_VIEW);
                return intent != null && APK_TYPE.equals(intent.getType());
            }
        };
    }

    private static Callable<Boolean> toastShown(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the latest toast is compared, so a matching toast that another toast has
                // already replaced is not seen.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }

    private static LauncherPresenter presenter(MainLaucherActivity desk) {
        return (LauncherPresenter) desk.presenter;
    }

    /** The presenter's download progress dialog (dialog_update). */
    private static Dialog progressDialog(MainLaucherActivity desk) throws Exception {
        // Reflection on the presenter's private "updateDialog" field; the tests read whether it is
        // showing and never replace it.
        Field field = LauncherPresenter.class.getDeclaredField("updateDialog");
        field.setAccessible(true);
        return (Dialog) field.get(desk.presenter);
    }

    @Test
    public void appUpdateDownloadsAndInstalls() throws Exception {
        // Version 200 is published before the desk starts, because the desk checks for an update
        // on start and then downloads without asking.
        BackendServer.publishAppVersion(200, "2.0.0", "新版本");
        startDesk();
        waitFor(installStarted());
        File apk = new File(startedWith(Intent.ACTION_VIEW).getData().getPath());
        // The file is named after the published version code and is saved under external storage.
        assertEquals("vssq_200.apk", apk.getName());
        assertTrue(apk.getAbsolutePath().startsWith(Environment.getExternalStorageDirectory().getPath()));
        assertEquals("stand-in apk com.evmenia.vssq 200", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
    }

    @Test
    public void storedUpdateInfoShowsDialog_downloadFailureToasts() throws Exception {
        ContentValues info = new ContentValues();
        info.put("state", 0);
        info.put("downloadUrl", BackendServer.getBaseUrl() + "/files/app/missing.apk");
        app().getContentResolver().insert(Uri.withAppendedPath(UserManager.CONTENT_URI, "umeng_info"), info);
        startDesk();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UpdateDialog);
        dialog.findViewById(R.id.update_info_confirm).performClick();
        // Confirming dismisses the dialog at once; the failure comes later as a toast, and no
        // install starts.
        assertFalse(dialog.isShowing());
        waitFor(toastShown("下载失败~请稍后再试"));
        assertNull(startedWith(Intent.ACTION_VIEW));
    }

    @Test
    public void outdatedSpaceUpdatesThroughTipAndDownload() throws Exception {
        install("com.tencent.mm", "微信", 1400);
        install(SPACE + "51", "分身五一", 50);
        install(SPACE + "52", "分身五二", 100);
        MainLaucherActivity desk = startDesk();

        // ChannelFrameUpdate named 51 (50 < the served 100): the update-app dialog
        Dialog updateApp = ShadowDialog.getLatestDialog();
        assertNotNull(updateApp.findViewById(R.id.tv_update));
        updateApp.findViewById(R.id.tv_update).performClick();
        // accessibility is off: the tip dialog, whose button opens the settings and the tip screen
        Dialog tip = ShadowDialog.getLatestDialog();
        assertNotNull(tip.findViewById(R.id.cb_choice));
        tip.findViewById(R.id.tv_button).performClick();
        // Moves the clock on so that the starts the tip button posts with a delay can run.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Intent settings = startedWith(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        assertNotNull(settings);
        Intent tipScreen = startedWith(AccessibleTipActivity.class.getName());
        // The tip screen is built from the captured intent, and its text must name the app.
        Activity tipActivity = Robolectric.buildActivity(AccessibleTipActivity.class, tipScreen).setup().get();
        assertTrue(((TextView) tipActivity.findViewById(R.id.accessible_tip_text)).getText().toString()
                .contains(app().getString(R.string.app_name)));

        // back from the settings: AvatarChannelAppUrl, progress dialog, download, install (event 9)
        BackendServer.putFile("avatar/space51.apk", new byte[64 * 1024 * 1024]);
        int asked = BackendServer.getRequestCount("AvatarChannelAppUrl");
        // Feeding back the settings result stands in for the user's return from settings. The desk
        // then asks for the space URL and shows the progress dialog.
        shadowOf(desk).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertTrue(progressDialog(desk).isShowing());
        // back while it downloads asks to stop; cancel keeps the download and the desk
        for (int i = 0; i < 5000 && !presenter(desk).isProgressShowing(); i++) {
            Thread.sleep(1);
            shadowOf(Looper.getMainLooper()).idle();
        }
        desk.onBackPressed();
        // While a download is running, back shows a stop dialog and does not finish the desk.
        assertFalse(desk.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        assertTrue(presenter(desk).isProgressShowing());
        waitFor(installStarted());
        // Exactly one URL request was made, so cancelling the stop dialog did not start a second
        // download.
        assertEquals(asked + 1, BackendServer.getRequestCount("AvatarChannelAppUrl"));
        File apk = new File(startedWith(Intent.ACTION_VIEW).getData().getPath());
        assertEquals("space51.apk", apk.getName());
        assertTrue(apk.exists());
        // After install starts, the progress dialog is dismissed.
        assertFalse(progressDialog(desk).isShowing());
    }

    @Test
    public void making_protocolThenNameThenDownloadThenInstalledSpace() throws Exception {
        install("com.tencent.mm", "微信", 1400);
        MainLaucherActivity desk = startDesk();
        String version = SettingsApplication.getInstance().getVersionName();
        // On a fresh install the current version still needs the protocol, so making goes through
        // AppProtocolActivity first.
        assertTrue(AdConfig.needProtocol(version));

        desk.clickMaking(null);
        Intent protocol = startedWith(AppProtocolActivity.class.getName());
        assertEquals(2, protocol.getIntExtra("from", 0));
        Activity protocolScreen = Robolectric.buildActivity(AppProtocolActivity.class, protocol).setup().get();
        protocolScreen.findViewById(R.id.protocol_agree).performClick();
        assertTrue(protocolScreen.isFinishing());
        // Agreeing records the version and finishes the protocol screen, which then starts the
        // naming screen.
        assertFalse(AdConfig.needProtocol(version));

        Intent define = startedWith(UserDefinedActivity.class.getName());
        Activity defineScreen = Robolectric.buildActivity(UserDefinedActivity.class, define).setup().get();
        ((EditText) defineScreen.findViewById(R.id.et_space_name)).setText("我的分身");
        defineScreen.findViewById(R.id.tv_make).performClick();
        // The make button stores the named app and sets the downloading flag on the application
        // object, and it posts the event the desk reacts to.
        LauncherApp making = SettingsApplication.getInstance().getDownloadingApp();
        assertEquals("我的分身", making.getName());
        assertTrue(SettingsApplication.getInstance().isDownloading());

        // the desk heard AppEvent 2: AvatarChannelAppUrl for the picked number, download, install
        waitFor(installStarted());
        // The number is the one the naming screen picked, and it names the downloaded file, as in
        // "space" + number + ".apk".
        String number = making.getNumber();
        assertEquals("space" + number + ".apk", new File(startedWith(Intent.ACTION_VIEW).getData().getPath()).getName());

        // the space gets installed: the desk stores it and, on OPPO, shows the making screen
        ShadowBuild.setManufacturer("OPPO");
        install(SPACE + number, "我的分身", 100);
        // The package-added broadcast makes the desk store the new space under the name the user
        // gave it.
        app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + SPACE + number)));
        settle();
        assertEquals("我的分身", UserManager.getInstance().getAppByNumber(number).getName());
        deskController.pause().resume();
        Intent makingFs = startedWith(MakingFsActivity.class.getName());
        assertEquals("我的分身", makingFs.getStringExtra("app_name"));
        Activity makingScreen = Robolectric.buildActivity(MakingFsActivity.class, makingFs).setup().get();
        assertTrue(((TextView) makingScreen.findViewById(R.id.making_text)).getText().toString().contains("我的分身"));
    }

    /** The download of a space that the desk asked for by AppEvent 2. */
    private static void askDownload(String number) {
        // Sets the same application state that the naming screen's make button sets, then posts
        // AppEvent 2. The desk must already be started so that it is subscribed and hears the
        // event.
        LauncherApp app = new LauncherApp();
        app.setPck("com.godinsec.app0");
        app.setName("V商分身");
        app.setNumber(number);
        SettingsApplication.getInstance().setDownloadingApp(app);
        SettingsApplication.getInstance().setDownloading(true);
        AppEvent event = new AppEvent();
        event.setAction(2);
        EventBus.getDefault().post(event);
    }

    @Test
    public void branches_noUrl_failure_cancel() throws Exception {
        MainLaucherActivity desk = startDesk();

        // no url: the backend knows no space 99
        askDownload("99");
        waitFor(toastShown("应用下载地址为空！"));

        // download failure: event 11 toasts, dismisses the progress dialog and clears the flag
        presenter(desk).showUpdateDialog(desk);
        presenter(desk).showProgress(BackendServer.getBaseUrl() + "/files/avatar/missing.apk", null);
        waitFor(toastShown("下载失败~请稍后再试"));
        assertFalse(progressDialog(desk).isShowing());
        assertFalse(SettingsApplication.getInstance().isDownloading());

        // cancelled: back while downloading asks, its confirm stops the download and leaves
        BackendServer.putFile("avatar/space57.apk", new byte[64 * 1024 * 1024]);
        askDownload("57");
        for (int i = 0; i < 5000 && !presenter(desk).isProgressShowing(); i++) {
            Thread.sleep(1);
            shadowOf(Looper.getMainLooper()).idle();
        }
        desk.onBackPressed();
        Dialog stop = ShadowDialog.getLatestDialog();
        // Confirming the stop finishes the desk and hides progress. After settle, no install has
        // started and vssq/space57.apk is gone from external storage.
        stop.findViewById(R.id.tv_confirm).performClick();
        assertTrue(desk.isFinishing());
        assertFalse(presenter(desk).isProgressShowing());
        settle();
        assertNull(startedWith(Intent.ACTION_VIEW));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "vssq/space57.apk").exists());
    }

    @Test
    public void vipEvents() throws Exception {
        // nine entries: the second page is built beside the shown first one
        for (int i = 52; i <= 55; i++) {
            install(SPACE + i, "分身" + i, 100);
        }
        MainLaucherActivity desk = startDesk();
        // The activation broadcast starts FreeVipDialogActivity after a 2000 ms delay: nothing has
        // started at 1900 ms, and the activity has started once the clock moves on another 100 ms.
        LocalBroadcastManager.getInstance(app()).sendBroadcast(new Intent("com.quabedor.webusiness.ActivateVipReceiver"));
        ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
        assertNull(startedWith(FreeVipDialogActivity.class.getName()));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertNotNull(startedWith(FreeVipDialogActivity.class.getName()));

        // a VIP change rebinds the grid, the shown page too
        final boolean[] rebound = {false};
        RecyclerView grid = (RecyclerView) ((ViewGroup) ((ViewPager) desk.findViewById(R.id.vp_recommend)).getChildAt(0)).getChildAt(0);
        // The observer is attached to the adapter of the page already shown, so the vipchange
        // broadcast must reach pages that are already built, not only new ones.
        grid.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                rebound[0] = true;
            }
        });
        LocalBroadcastManager.getInstance(app()).sendBroadcast(new Intent("com.quabedor.webusiness.vipchange"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(rebound[0]);

        // AppEvent 13 carries a VipInfoBean, and the desk shows VipStatusDialog with its remaining
        // days and valid time inserted into the labels.
        VipInfoBean vip = new VipInfoBean();
        vip.setRemain_days(30);
        vip.setValid_time("2027-01-14");
        AppEvent event = new AppEvent();
        event.setAction(13);
        event.setObj(vip);
        EventBus.getDefault().post(event);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof VipStatusDialog);
        assertTrue(dialog.isShowing());
        assertEquals("会员剩余天数：30天", ((TextView) dialog.findViewById(R.id.vip_remain_days)).getText().toString());
        assertEquals("有效期至：2027-01-14", ((TextView) dialog.findViewById(R.id.vip_valid_time)).getText().toString());
    }

    @Test
    public void guideDialogForAGuidedSpace() throws Exception {
        // An installed space makes the desk show GuideDialog on start, with the space's label in
        // the message.
        install(SPACE + "01", "分身一", 100);
        startDesk();
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide instanceof GuideDialog);
        assertTrue(((TextView) guide.findViewById(R.id.guide_message)).getText().toString().contains("分身一"));
        guide.findViewById(R.id.guide_setting).performClick();
        // The settings button opens the app-details screen for that space's package and dismisses
        // the guide.
        assertEquals("package:" + SPACE + "01", startedWith(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).getDataString());
        assertFalse(guide.isShowing());
    }
}
