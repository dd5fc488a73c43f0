package com.evmenia.vssq.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.core.AdThreadDrain;
import app.core.AdConfig;
import app.core.LauncherPagerAdapter;
import app.core.LauncherPresenter;
import app.core.PopupPositionUtil;
import app.core.LocalAdService;
import app.core.ResultDialog;
import app.core.ScanDialog;
import app.core.UserManager;

import com.evmenia.vssq.R;
import com.evmenia.vssq.SettingsApplication;
import com.evmenia.vssq.bean.LauncherApp;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The desk (MainLaucherActivity with LauncherPresenter), with the spaces and WeChat
 * faked as installed packages and the backend stand-in answering.
 */
@RunWith(RobolectricTestRunner.class)
public class DeskTest {
    /**
     * Package prefix of the spaces: each installed space is this prefix plus a two-character
     * suffix, such as SPACE + "01".
     */
    private static final String SPACE = "com.godinsec.godinsec_private_space";

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("vssq.host", BackendServer.start(0));
    }

    /**
     * Holds every controller that startDesk builds, so teardown can reach desks that a test
     * started and never closed itself.
     */
    private final List<ActivityController<MainLaucherActivity>> desks = new ArrayList<ActivityController<MainLaucherActivity>>();

    @Before
    public void reset() throws Exception {
        BackendServer.reset();
        LocalAdService.getInstance().resetCache();
    }

    /** Desks leave the app-wide event bus as they go, so none outlives its test. */
    @After
    public void closeDesks() throws Exception {
        // Each desk goes through the lifecycle in order (pause, stop, destroy), so it runs its own
        // unregistering code before the next test.
        for (ActivityController<MainLaucherActivity> desk : desks) {
            desk.pause().stop().destroy();
        }
        // Clearing the list lets a test call closeDesks partway through, as
        // storeRules_seedOnceFilterAndCheckIn does; the @After call then destroys no desk a second
        // time.
        desks.clear();
        // Runs after the desks are destroyed, so ad work they started finishes inside this test.
        AdThreadDrain.drain();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Fakes an installed package with the given version and label, and also registers a
     * MAIN/LAUNCHER activity named pkg + ".Main". That activity lets the desk resolve a launch
     * intent, which openInstalledOutdatedAndMake checks by package. makingChecks calls this again
     * for the same package to change its versionCode.
     */
    private static void install(String pkg, String label, int version) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = version;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app().getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /** Lets the presenter's io work finish and its results reach the main thread. */
    private static void settle() throws InterruptedException {
        // Forty rounds of 25 ms give about one second of real time, and the main looper is idled
        // after each round. The count is fixed and no condition is checked, so io work that takes
        // longer than this is still pending when the assertions run.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * setup() takes the activity through create, start and resume before settle lets the
     * presenter's start-up loading land.
     */
    private MainLaucherActivity startDesk() throws InterruptedException {
        ActivityController<MainLaucherActivity> controller = Robolectric.buildActivity(MainLaucherActivity.class).setup();
        desks.add(controller);
        settle();
        return controller.get();
    }

    private static ArrayList<LauncherApp> stored() {
        // With both arguments null this reads the whole stored list, which these tests treat as
        // the desk's store.
        return UserManager.getInstance().getAppList(null, null);
    }

    /** The grid entry (its clickable container) of the package on the shown pages. */
    private static View entry(MainLaucherActivity desk, String pkg) {
        // Only pages the pager has built are searched, so an entry on a page that is not built is
        // also reported as null. Each page is a ViewGroup whose first child is the RecyclerView,
        // and each cell is tagged with its LauncherApp.
        ViewPager pager = (ViewPager) desk.findViewById(R.id.vp_recommend);
        for (int p = 0; p < pager.getChildCount(); p++) {
            RecyclerView rv = (RecyclerView) ((ViewGroup) pager.getChildAt(p)).getChildAt(0);
            for (int i = 0; i < rv.getChildCount(); i++) {
                View item = rv.getChildAt(i);
                if (item.getTag() instanceof LauncherApp && pkg.equals(((LauncherApp) item.getTag()).getPck())) {
                    return item;
                }
            }
        }
        return null;
    }

    private static PopupWindow popup(MainLaucherActivity desk) throws Exception {
        // Reads the presenter's private "popupWindow" field by reflection; renaming that field
        // makes every menu test throw NoSuchFieldException.
        Field field = LauncherPresenter.class.getDeclaredField("popupWindow");
        field.setAccessible(true);
        return (PopupWindow) field.get(desk.presenter);
    }

    /** A long press by touch: the finger goes down, stays past the long-press time and lifts. */
    private static void longPress(View view) {
        // The down and up events share one downTime, and the main looper clock moves on 700 ms
        // between them. That is past the platform's default 500 ms long-press timeout, so the
        // long-press callback fires before the finger lifts. The coordinates (1, 1) lie inside any
        // laid-out view.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 700, MotionEvent.ACTION_UP, 1, 1, 0));
        // Runs whatever the lift posted, so that a click wrongly triggered by the lift would show
        // up as a started activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deskSeedsJoinsSortsAndPages() throws Exception {
        // Four spaces are installed before the desk starts, so the store is joined with them on
        // the first start.
        install(SPACE + "01", "分身一", 100);
        install(SPACE + "03", "分身三", 100);
        install(SPACE + "52", "分身五二", 100);
        install(SPACE + "55", "分身五五", 100);
        // a custom entry of the list "0" without a package
        LauncherApp custom = new LauncherApp();
        custom.setName("自定义");
        custom.setStatus("0");
        UserManager.getInstance().insertApp(custom);
        MainLaucherActivity desk = startDesk();

        ArrayList<LauncherApp> apps = stored();
        // 4 installed spaces + 1 custom entry + 5 seeded entries = 10 stored rows.
        assertEquals(10, apps.size());
        int seeds = 0;
        for (LauncherApp app : apps) {
            // Seeded rows are recognised by their shared name, and each must point at a
            // com.godinsec.app package.
            if ("V商分身".equals(app.getName())) {
                seeds++;
                assertTrue(app.getPck().startsWith("com.godinsec.app"));
            }
        }
        assertEquals(5, seeds);
        ViewPager pager = (ViewPager) desk.findViewById(R.id.vp_recommend);
        // The 10 entries fill two pages, and one indicator dot is built per page.
        assertEquals(2, pager.getAdapter().getCount());
        LinearLayout points = (LinearLayout) desk.findViewById(R.id.ll_point);
        assertEquals(2, points.getChildCount());
        pager.setCurrentItem(1);
        // After the pager moves to page 1, only the second dot uses the selected drawable.
        assertEquals(R.drawable.f_point_selected, shadowOf(((ImageView) points.getChildAt(1)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.f_point_normal, shadowOf(((ImageView) points.getChildAt(0)).getDrawable()).getCreatedFromResId());
        RecyclerView firstPage = (RecyclerView) ((ViewGroup) pager.getChildAt(0)).getChildAt(0);
        // The first cell holds the row whose number is "51", and it shows the label of the
        // installed package, not a stored name.
        assertEquals("51", ((LauncherApp) firstPage.getChildAt(0).getTag()).getNumber());
        assertEquals("分身一", ((TextView) firstPage.getChildAt(0).findViewById(R.id.tv_app_name)).getText().toString());
        assertEquals(SettingsApplication.getInstance().getVersionName(),
                ((TextView) desk.findViewById(R.id.tv_version)).getText().toString());
        // neither signed in nor VIP: no check-in entry
        assertNull(entry(desk, "com.evmenia.vssq.attendancevip"));
        RecyclerView secondPage = (RecyclerView) ((ViewGroup) pager.getChildAt(1)).getChildAt(0);
        // The custom entry, which has no package, comes after the installed spaces and ends up
        // second on page two.
        assertEquals("自定义", ((TextView) secondPage.getChildAt(1).findViewById(R.id.tv_app_name)).getText().toString());

        // a new list reaches the pages already shown
        ArrayList<LauncherApp> one = new ArrayList<LauncherApp>();
        // setApps with a one-item list must shrink the pager to one page and rebind the page
        // already built, not leave its old ten-item adapter in place.
        one.add(apps.get(0));
        ((LauncherPagerAdapter) pager.getAdapter()).setApps(one);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getChildCount());
        firstPage = (RecyclerView) ((ViewGroup) pager.getChildAt(0)).getChildAt(0);
        assertEquals(1, firstPage.getAdapter().getItemCount());
    }

    @Test
    public void storeRules_seedOnceFilterAndCheckIn() throws Exception {
        install(SPACE + "02", "分身二", 100);
        // The first desk seeds the store and clears the first_start flag; closing it here means
        // the next desk starts on an already-seeded store.
        startDesk();
        closeDesks();
        // The seed entry is removed, so the next start shows whether seeding runs again.
        UserManager.getInstance().removeApp("com.godinsec.app0");
        // a stored space that is no longer installed
        LauncherApp gone = new LauncherApp();
        gone.setPck(SPACE + "04");
        gone.setName("分身四");
        gone.setStatus("2");
        gone.setNumber("54");
        UserManager.getInstance().insertApp(gone);
        // A user_info row with a godin_id makes the user count as signed in, which adds the
        // check-in entry to the grid.
        ContentValues user = new ContentValues();
        user.put("godin_id", "g1");
        user.put("remain_days", -1);
        app().getContentResolver().insert(Uri.withAppendedPath(UserManager.CONTENT_URI, "user_info"), user);

        MainLaucherActivity desk = startDesk();
        List<String> pcks = new ArrayList<String>();
        for (LauncherApp app : stored()) {
            pcks.add(app.getPck());
        }
        assertFalse("seeded once only", pcks.contains("com.godinsec.app0"));
        assertFalse("uninstalled entry leaves the store", pcks.contains(SPACE + "04"));
        assertTrue(pcks.contains(SPACE + "02"));
        // The flag was cleared by the first desk, which is why the second start seeds nothing.
        assertFalse(AdConfig.getBoolean("first_start"));

        View checkIn = entry(desk, "com.evmenia.vssq.attendancevip");
        assertNotNull("signed-in user gets the check-in entry", checkIn);
        // The check-in entry opens FreeVipActivity and passes the share address in the "url"
        // extra.
        checkIn.performClick();
        Intent next = shadowOf(desk).getNextStartedActivity();
        assertEquals("com.evmenia.vssq.ui.FreeVipActivity", next.getComponent().getClassName());
        assertEquals("https://app.example/share/sa/", next.getStringExtra("url"));
    }

    @Test
    public void openInstalledOutdatedAndMake() throws Exception {
        // The host package at version 1400 is enough for making; makingChecks shows that 1100 is
        // rejected.
        install("com.tencent.mm", "微信", 1400);
        install(SPACE + "01", "分身一", 100);
        install(SPACE + "02", "分身二", 90);
        MainLaucherActivity desk = startDesk();

        // SPACE + "01" is installed at the latest version, so a click launches it through its
        // launcher activity.
        entry(desk, SPACE + "01").performClick();
        Intent launch = shadowOf(desk).getNextStartedActivity();
        assertEquals(SPACE + "01", launch.getComponent().getPackageName());

        // 90 is below the latest space version (100): the frame update check asks the backend
        int before = BackendServer.getRequestCount("ChannelFrameUpdate");
        entry(desk, SPACE + "02").performClick();
        settle();
        assertEquals(before + 1, BackendServer.getRequestCount("ChannelFrameUpdate"));
        // The outdated space only triggers the backend check; it is not launched.
        assertNull(shadowOf(desk).getNextStartedActivity());

        // A seed entry that is not installed starts making, which goes through AppProtocolActivity
        // with from = 2.
        entry(desk, "com.godinsec.app0").performClick();
        Intent make = shadowOf(desk).getNextStartedActivity();
        assertEquals(AppProtocolActivity.class.getName(), make.getComponent().getClassName());
        assertEquals(2, make.getIntExtra("from", 0));
    }

    @Test
    public void makingChecks() throws Exception {
        MainLaucherActivity desk = startDesk();
        // Each check runs only once the earlier ones pass: first the host package must be present,
        // then its version must be high enough, then the network must be up, then fewer than five
        // spaces may be installed.
        desk.clickMaking(null);
        assertEquals("请先将微信下载在手机中哟~", ShadowToast.getTextOfLatestToast());

        install("com.tencent.mm", "微信", 1100);
        desk.clickMaking(null);
        assertEquals("您当前微信的版本太低~请先升级微信哟", ShadowToast.getTextOfLatestToast());

        install("com.tencent.mm", "微信", 1400);
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, making stops at the network toast and starts no activity.
        shadowOf(cm).setActiveNetworkInfo(null);
        desk.clickMaking(null);
        assertEquals("请检查网络连接！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(desk).getNextStartedActivity());

        // The network is still off here, yet the toast below is the five-space limit, so that
        // limit is checked before the network.
        for (int i = 1; i <= 5; i++) {
            install(SPACE + "0" + i, "分身" + i, 100);
        }
        ((LauncherPresenter) desk.presenter).syncInstalledApps();
        settle();
        desk.clickMaking(null);
        assertEquals("最多安装五个哟，太多了手机会累~", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void spaceMenuNoDisturbAndUninstall() throws Exception {
        install("com.tencent.mm", "微信", 1400);
        install(SPACE + "53", "分身五三", 100);
        MainLaucherActivity desk = startDesk();
        String pkg = SPACE + "53";

        // the lift after a long press neither makes a space nor opens one: the menu only
        longPress(entry(desk, "com.godinsec.app0"));
        longPress(entry(desk, pkg));
        assertTrue(popup(desk).isShowing());
        assertNull(shadowOf(desk).getNextStartedActivity());
        TextView disturb = (TextView) popup(desk).getContentView().findViewById(R.id.tv_no_disturbing);
        assertEquals("消息免打扰", disturb.getText().toString());
        disturb.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // Turning no-disturb on goes through a confirm dialog; the stored flag and the entry's
        // badge change only after the confirm is clicked.
        confirm.findViewById(R.id.tv_confirm).performClick();
        settle();
        assertTrue(UserManager.getInstance().isNoDisturbing(pkg));
        assertEquals(View.VISIBLE, entry(desk, pkg).findViewById(R.id.iv_no_disturbing).getVisibility());

        // turning it off needs no confirmation
        entry(desk, pkg).performLongClick();
        disturb = (TextView) popup(desk).getContentView().findViewById(R.id.tv_no_disturbing);
        assertEquals("取消免打扰", disturb.getText().toString());
        disturb.performClick();
        settle();
        assertFalse(UserManager.getInstance().isNoDisturbing(pkg));
        assertEquals(View.GONE, entry(desk, pkg).findViewById(R.id.iv_no_disturbing).getVisibility());

        entry(desk, pkg).performLongClick();
        // Uninstall starts ACTION_DELETE for "package:" + pkg, writes one "REMOVED" row to the
        // statistics table and dismisses the menu.
        popup(desk).getContentView().findViewById(R.id.tv_uninstall).performClick();
        Intent delete = shadowOf(desk).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:" + pkg, delete.getDataString());
        Cursor removed = app().getContentResolver().query(Uri.withAppendedPath(UserManager.CONTENT_URI, "statistics"),
                null, "package_name=? AND pagename=?", new String[]{pkg, "REMOVED"}, null);
        assertEquals(1, removed.getCount());
        removed.close();
        assertFalse(popup(desk).isShowing());
    }

    @Test
    public void menuSitsAtTheEntryOnScreen() {
        android.app.Activity screen = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        FrameLayout outer = new FrameLayout(screen);
        // The outer padding of 100 shifts the anchor on screen, so a position relative to the
        // parent would fail the x check.
        outer.setPadding(100, 0, 0, 0);
        FrameLayout inner = new FrameLayout(screen);
        View anchor = new View(screen);
        inner.addView(anchor, 50, 50);
        outer.addView(inner);
        screen.setContentView(outer);
        shadowOf(Looper.getMainLooper()).idle();
        int[] onScreen = new int[2];
        anchor.getLocationOnScreen(onScreen);
        // The menu's x is the anchor's screen x, and its y is the anchor's screen y plus its 50 px
        // height, which puts it right below the entry.
        int[] xy = PopupPositionUtil.calculatePopupPosition(anchor, new TextView(screen));
        assertEquals(onScreen[0], xy[0]);
        assertEquals(onScreen[1] + 50, xy[1]);
    }

    @Test
    public void optimizeScansThenShowsCleanerCounts() throws Exception {
        install(SPACE + "01", "分身一", 100);
        install(SPACE + "02", "分身二", 100);
        install(SPACE + "03", "分身三", 100);
        // Whitelisting SPACE + "03" leaves two of the three spaces to be closed.
        ContentValues white = new ContentValues();
        white.put("package_name", SPACE + "03");
        app().getContentResolver().insert(Uri.withAppendedPath(UserManager.CONTENT_URI, "white_list"), white);
        MainLaucherActivity desk = startDesk();

        desk.clickOptimize(null);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ScanDialog);
        // The scan dialog gives way to the result dialog after the main looper clock moves on 3500
        // ms.
        ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);
        Dialog result = ShadowDialog.getLatestDialog();
        assertTrue(result instanceof ResultDialog);
        settle();
        String line1 = ((TextView) result.findViewById(R.id.scan_result1)).getText().toString();
        // "关闭进程 2 个" counts the processes closed: 3 installed spaces minus 1 whitelisted = 2. The
        // percentage is only checked to fall within 5 to 8.
        assertTrue(line1, line1.matches("手机提速  [5-8]%  关闭进程 2 个"));
        assertTrue(((TextView) result.findViewById(R.id.scan_result2)).getText().toString().matches("清理内存 \\d+ M"));
        List<String> killed = new ArrayList<String>();
        // Each space that is closed gets one repair broadcast with its package in "pkgName".
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.quabedor.webusiness.repair".equals(sent.getAction())) {
                killed.add(sent.getStringExtra("pkgName"));
            }
        }
        assertEquals(2, killed.size());
        assertFalse("white-listed space is spared", killed.contains(SPACE + "03"));
    }
}
