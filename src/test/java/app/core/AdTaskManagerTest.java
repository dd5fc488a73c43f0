/*
 * Drives AdHandlerThread's messages (MSG_INIT, MSG_REFRESH, MSG_CHECK, MSG_CLEAN) end to end. It
 * checks what they leave in the content provider, preferences, files and broadcasts, and what the
 * local BackendServer recorded. Before each test, setUp starts BackendServer with 0, points the
 * vssq.host property at the address it returns and resets it, so later request counts and uploads
 * cover only that test. Each test sends a message through send, which returns only after the
 * handler thread has gone idle twice while the main looper is pumped. signIn, listenForActivation,
 * waitFor, day and count prepare the inputs and read back the state for the assertions.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.content.LocalBroadcastManager;

import com.evmenia.vssq.SettingsApplication;
import com.evmenia.vssq.db.SettingProvider;
import com.evmenia.vssq.net.bean.GetAuthSmsRequestBean;
import com.evmenia.vssq.net.bean.NoticeInfo;
import com.evmenia.vssq.stub.BackendServer;
import com.google.gson.JsonObject;
import com.quabedor.webusiness.ui.NoticeDialogActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The background work that AdHandlerThread's messages run through AdTaskManager, against
 * the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AdTaskManagerTest {
    /**
     * Provider tables that the tests write straight into to set up state, without going through
     * the code under test.
     */
    private static final Uri USER_URI = Uri.parse("content://evmenia.vssq/user_info");
    private static final Uri STATISTICS_URI = Uri.parse("content://evmenia.vssq/statistics");
    private Context context;

    @Before
    public void setUp() throws Exception {
        // Every network call made in this class goes to the address returned here, so the server
        // must be running before any message is sent.
        System.setProperty("vssq.host", BackendServer.start(0));
        // A reset per test lets later assertions expect exact counts such as one upload or one
        // request of a kind.
        BackendServer.reset();
        // Storage is reported as mounted, so the files checked below (banner parcel, notice file)
        // can be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        context = SettingsApplication.getInstance();
    }

    @AfterClass
    public static void stopServer() {
        // Runs once after the whole class; setUp only calls start and reset per test.
        BackendServer.stop();
    }

    /**
     * Sends a message to the "service" thread and waits until it and what it queued ran; the main
     * thread runs meanwhile, as answers that the thread waits for arrive there.
     */
    private static void send(int what) throws Exception {
        // The message is queued first, so the marker runnables posted below run only after it has
        // been handled.
        AdHandlerThread.getHandler().sendEmptyMessage(what);
        // Two rounds. The first marker passes once the message itself ran, and the second once
        // whatever that handling posted to the same handler ran too.
        for (int i = 0; i < 2; i++) {
            final CountDownLatch latch = new CountDownLatch(1);
            AdHandlerThread.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    latch.countDown();
                }
            });
            // Waits at most 800 × 25 ms, about 20 s. Between waits it idles the main looper,
            // because the handler thread may block on answers delivered there; without this
            // pumping it would stall until the limit.
            for (int t = 0; t < 800 && !latch.await(25, TimeUnit.MILLISECONDS); t++) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            // A marker that never ran means the thread did not drain in time, and the test fails
            // here.
            assertEquals(0, latch.getCount());
        }
        // A last idle delivers what the thread posted to the main thread in its final step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Stores a signed-in user: the number, the code that the sign-in stand-in sent, an old token. */
    private void signIn(String number) throws Exception {
        GetAuthSmsRequestBean sms = new GetAuthSmsRequestBean();
        sms.setPhone_num(number);
        // Asks for an SMS code so the server holds one for this number; getSmsCode then returns it
        // as the stored password.
        new ApiClient().create(VssqApi.AuthSmsApi.class).getAuthSms(sms).execute();
        ContentValues user = new ContentValues();
        user.put("godin_id", "G1");
        user.put("number", number);
        user.put("password", BackendServer.getSmsCode(number));
        // The "stale" token gets a 401 on the first VIP sync, which the next test relies on to
        // force a token fetch.
        user.put("token", "stale");
        context.getContentResolver().insert(USER_URI, user);
    }

    /** Holds the last ActivateVipReceiver broadcast. */
    private Intent[] listenForActivation() {
        // A one-element array lets the anonymous receiver hand back the intent. The receiver stays
        // registered and overwrites the slot with each broadcast.
        final Intent[] activated = new Intent[1];
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                activated[0] = intent;
            }
        }, new IntentFilter(AppConstants.ACTIVATE_VIP_RECEIVER));
        return activated;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Tries up to 200 times with 25 ms sleeps, about 5 s, pumping the main looper each round.
        // The final assertTrue turns a timeout into a failure.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(condition.call());
    }

    /**
     * Date offset days from today as yyyy-MM-dd. A notice from day(-1) to day(1) is current, and
     * one from day(-5) to day(-1) ended yesterday.
     */
    private static String day(int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
    }

    /**
     * Counts all rows of a table, assuming the query returns a cursor for these URIs.
     */
    private int count(Uri uri) {
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        int n = cursor.getCount();
        cursor.close();
        return n;
    }

    @Test
    public void initStoresServedDataAndShowsTheCurrentNotice() throws Exception {
        // A single strategy entry whose refresh_count of 6 is expected back as the stored ad limit
        // further down.
        BackendServer.setAdsStrategy("[{\"position\":-2,\"ad_id\":1,\"name\":\"TencentAdSplashActivity\",\"refresh_count\":6}]");
        // Valid from yesterday to tomorrow, so it counts as the current notice.
        BackendServer.addNotice(3, "公告", "今天维护", day(-1), day(1));

        send(AdHandlerThread.MSG_INIT);

        List<JsonObject> mobileInfo = BackendServer.getUploadedMobileInfo();
        // Init uploads the device info exactly once, with its market field.
        assertEquals(1, mobileInfo.size());
        assertEquals("YYSD", mobileInfo.get(0).get("market").getAsString());
        assertEquals("vssqGroupKey01", UserManager.getInstance().getGroupInfo(1).getGroup_key());
        assertEquals(3, count(SettingProvider.CONTENT_URI));
        assertEquals(6, (int) StatsReporter.getValue(AdConfig.ConfigKey.PREF_NAME, AdConfig.ConfigKey.LIMIT_KEY, 0));
        // ads are on for a signed-out user, so the third-party banner parcel is written
        assertTrue(new File(AppConstants.bannerDir, "banner.parcel").exists());

        // the notice is stored, opened and shown 10 s later
        assertTrue(new File(AppConstants.noticeInfoPath).exists());
        // The default of true means the assertion fails if the key was never written, so init must
        // store false.
        assertFalse((Boolean) SpUtil.get(context, KeyConstants.getNoticeClosedKey(), true));
        // Advances the main looper clock by 10 s so the delayed start of the notice dialog runs.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        Intent shown = shadowOf(SettingsApplication.getInstance()).getNextStartedActivity();
        assertEquals(NoticeDialogActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals("今天维护", shown.getStringExtra("notice_content"));

        // closing the dialog keeps the notice hidden
        NoticeDialogActivity dialog = Robolectric.buildActivity(NoticeDialogActivity.class, shown).setup().get();
        // Clicking the dialog's close button must finish it and record the notice as closed.
        dialog.findViewById(com.evmenia.vssq.R.id.btn_notice_close).performClick();
        assertTrue(dialog.isFinishing());
        assertTrue((Boolean) SpUtil.get(context, KeyConstants.getNoticeClosedKey(), false));
    }

    @Test
    public void vipSyncFetchesATokenOn401AndStoresTheVipState() throws Exception {
        final String number = "13800000001";
        // The stored "stale" token makes the first refresh answer 401.
        signIn(number);

        // 401: a new token is fetched and stored
        send(AdHandlerThread.MSG_REFRESH);
        // The token fetch that the 401 triggers may finish after send returns, so this polls until
        // the stored token changes.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !"stale".equals(UserManager.getInstance().getUserInfo().getToken());
            }
        });

        // not a VIP: "000029" stores remain_days -1
        send(AdHandlerThread.MSG_REFRESH);
        // This second refresh uses the renewed token, so the VIP answer is read rather than
        // another 401.
        assertEquals(-1, UserManager.getInstance().getUserInfo().getRemain_days());
        assertFalse(LocalAdService.getInstance().isVip());

        // Registered before makeVip, so the broadcast sent during the third refresh is caught.
        Intent[] activated = listenForActivation();
        // The server now answers with 30 days, which the sync stores as remain_days and a valid
        // time.
        BackendServer.makeVip(number, 30);
        send(AdHandlerThread.MSG_REFRESH);
        assertEquals(30, UserManager.getInstance().getUserInfo().getRemain_days());
        assertNotNull(UserManager.getInstance().getVipInfo("G1").getValid_time());
        assertTrue(LocalAdService.getInstance().isVip());
        assertNotNull(activated[0]);
    }

    @Test
    public void signedInCheckRenewsTheTokenBeforeTheVipSync() throws Exception {
        signIn("13800000002");
        BackendServer.makeVip("13800000002", 30);
        Intent[] activated = listenForActivation();

        // The single check message must both renew the token and sync the VIP state.
        send(AdHandlerThread.MSG_CHECK);

        // Counts of exactly one show that the renewal runs once, that the VIP call follows it and
        // that neither is repeated.
        assertEquals(1, BackendServer.getRequestCount("GetAuthToken"));
        assertEquals(1, BackendServer.getRequestCount("GetUserVipStatus"));
        assertEquals(30, UserManager.getInstance().getUserInfo().getRemain_days());
        assertNotNull(UserManager.getInstance().getVipInfo("G1").getValid_time());
        assertNotNull(activated[0]);
    }

    @Test
    public void cleanUploadsStatisticsAndClearsTheSentRows() throws Exception {
        // Two rows for the same package with distinct page names, so both must survive to the
        // upload.
        for (int i = 0; i < 2; i++) {
            ContentValues row = new ContentValues();
            row.put("package_name", "com.godinsec.godinsec_private_space51");
            row.put("pagename", "page" + i);
            row.put("starttime", "1000");
            row.put("endtime", "2000");
            context.getContentResolver().insert(STATISTICS_URI, row);
        }

        send(AdHandlerThread.MSG_CLEAN);
        List<JsonObject> uploads = BackendServer.getUploadedStatistics();
        // Both rows go into one request, as the two elements of statistics.data.
        assertEquals(1, uploads.size());
        assertEquals(2, uploads.get(0).getAsJsonObject("statistics").getAsJsonArray("data").size());
        // Rows that were sent are deleted, which the second clean depends on.
        assertEquals(0, count(STATISTICS_URI));

        // nothing left: nothing is sent
        send(AdHandlerThread.MSG_CLEAN);
        assertEquals(1, BackendServer.getUploadedStatistics().size());
    }

    @Test
    public void signedOutCheckWithEmptyAdsAndAnExpiredNotice() throws Exception {
        // a stored notice that has expired is dropped when nothing new arrives
        Parcel parcel = Parcel.obtain();
        // Written in the field order this test feeds to NoticeInfo(Parcel): an int, two strings,
        // then start day(-5) and end day(-1).
        parcel.writeInt(1);
        parcel.writeString("旧公告");
        parcel.writeString("已过期");
        parcel.writeString(day(-5));
        parcel.writeString(day(-1));
        // Rewound so that the constructor reads from the first field.
        parcel.setDataPosition(0);
        File stored = new File(AppConstants.noticeInfoPath);
        stored.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(stored);
        // The serialized notice is written where init would store one, as if a notice from an
        // earlier run were still on disk.
        out.write(ParcelUtils.toBytes(new NoticeInfo(parcel)));
        out.close();
        // The server now serves an empty icon list.
        BackendServer.clearAdsIcons();
        // A status "2" app row with number 51 counts as an installed space, so the check asks the
        // server for its function.
        ContentValues space = new ContentValues();
        space.put("pck", "com.godinsec.godinsec_private_space51");
        space.put("status", "2");
        space.put("number", "51");
        context.getContentResolver().insert(Uri.parse("content://evmenia.vssq/apps"), space);

        send(AdHandlerThread.MSG_CHECK);

        assertFalse(stored.exists());
        // The group request is still made when signed out.
        assertEquals(1, BackendServer.getRequestCount("GetCommGroup"));
        // an empty icon list switches the default ads off
        assertFalse(AdConfig.getBoolean("defaultAds"));
        // the installed space's function is asked for and stored
        assertEquals(1, BackendServer.getActivityEvents().size());
        assertTrue(UserManager.getInstance().hasFeature("com.godinsec.godinsec_private_space51"));
    }
}
