/*
 * Exercises the error and edge branches behind the member screens against the stub backend: token
 * expiry and renewal, a refused renewal, an unreachable host, no signed-in user, and a VIP
 * activation. Each test starts from a reset server with vssq.host pointing at it. The tests reuse
 * sign-in, the looper-pumping await and the user row URI from MemberScreensTest, and they drain
 * the ad thread afterwards so background work does not leak into the next test.
 */
package com.evmenia.vssq.ui;

import static com.evmenia.vssq.ui.MemberScreensTest.PHONE;
import static com.evmenia.vssq.ui.MemberScreensTest.USER_URI;
import static com.evmenia.vssq.ui.MemberScreensTest.await;
import static com.evmenia.vssq.ui.MemberScreensTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;

import com.evmenia.vssq.R;
import com.evmenia.vssq.stub.BackendServer;
import com.quabedor.webusiness.ui.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.core.AdThreadDrain;
import app.core.BuyVipPresenter;
import app.core.LocalAdService;
import app.core.VipDialog;

/** The status-code branches the member screens rest on: 401, failures, no user, activation. */
@RunWith(RobolectricTestRunner.class)
public class MemberBranchesTest {

    @After
    public void drainAdThread() throws Exception {
        AdThreadDrain.drain();
    }

    @Before
    public void setUp() throws Exception {
        System.setProperty("vssq.host", BackendServer.start(0));
        BackendServer.reset();
    }

    /**
     * Opens the buy screen and waits for its four wares. It then buys the default selection and
     * waits until the server has recorded exactly one order, so the record screen has something to
     * list.
     */
    private static void buyOne() throws Exception {
        BuyVipActivity buy = Robolectric.buildActivity(BuyVipActivity.class).setup().get();
        ListView wares = buy.findViewById(R.id.buy_vip_wares);
        await(() -> wares.getAdapter() != null && wares.getAdapter().getCount() == 4);
        buy.findViewById(R.id.buy_vip_buy).performClick();
        await(() -> BackendServer.getOrderNumbers().size() == 1);
    }

    private static BuyVipRecordActivity openRecord() {
        return Robolectric.buildActivity(BuyVipRecordActivity.class).setup().get();
    }

    @Test
    public void expiredTokenIsRenewedAndTheRequestRetried() throws Exception {
        signIn(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        buyOne();
        // From here on the server rejects the stored token, so the next authenticated call has to
        // go through renewal.
        BackendServer.expireTokens();

        BuyVipRecordActivity record = openRecord();
        ListView list = record.findViewById(R.id.vip_record_list);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // A count of two for both the token request and the order request is how the test tells
        // that the rejected order request was followed by one renewal and exactly one retry.
        assertEquals(2, BackendServer.getRequestCount("GetAuthToken"));
        assertEquals(2, BackendServer.getRequestCount("GetUserVipOrder"));
    }

    @Test
    public void refusedTokenRenewalShowsErrorAndEmptyList() throws Exception {
        signIn(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        BackendServer.expireTokens();
        // Overwriting the stored password through the content provider makes the renewal fail,
        // which is expected to end in the error toast and an empty list rather than a retry.
        ContentValues wrong = new ContentValues();
        wrong.put("password", "bad");
        RuntimeEnvironment.getApplication().getContentResolver().update(USER_URI, wrong, null, null);

        BuyVipRecordActivity record = openRecord();
        await(() -> record.getString(R.string.net_erroe).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((ListView) record.findViewById(R.id.vip_record_list)).getAdapter().getCount());
        assertEquals(View.VISIBLE, record.findViewById(R.id.vip_record_empty).getVisibility());
    }

    @Test
    public void failedWareFetchShowsErrorAndEmptyList() throws Exception {
        // Port 1 on loopback refuses the connection, so the ware fetch takes its failure path; the
        // server started in setUp keeps running but is never reached.
        System.setProperty("vssq.host", "http://127.0.0.1:1");
        BuyVipActivity buy = Robolectric.buildActivity(BuyVipActivity.class).setup().get();
        await(() -> buy.getString(R.string.net_erroe).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((ListView) buy.findViewById(R.id.buy_vip_wares)).getAdapter().getCount());
    }

    @Test
    public void withoutUserNothingIsAsked() throws Exception {
        BuyVipRecordActivity record = openRecord();
        new BuyVipPresenter(record).refreshVipStatus();
        // Nothing observable is awaited here. A fixed sleep gives any wrongly started request time
        // to reach the server before the counts are read, and await(() -> true) then just idles
        // the main looper once.
        Thread.sleep(300);
        await(() -> true);
        assertEquals(0, BackendServer.getRequestCount("GetUserVipOrder"));
        assertEquals(0, BackendServer.getRequestCount("GetUserVipStatus"));
        assertEquals(View.VISIBLE, record.findViewById(R.id.vip_record_empty).getVisibility());
    }

    @Test
    public void activatedVipIsStoredAndAnnounced() throws Exception {
        signIn(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        BackendServer.makeVip(PHONE, 30);
        BuyVipActivity buy = Robolectric.buildActivity(BuyVipActivity.class).setup().get();

        // The refresh is called directly and the VIP dialog is awaited. Activation has to be both
        // persisted in the user row, with remain_days equal to the 30 given to makeVip, and pushed
        // to the ad service's VIP flag.
        new BuyVipPresenter(buy).refreshVipStatus();
        await(() -> ShadowDialog.getLatestDialog() instanceof VipDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(USER_URI, new String[]{"remain_days"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(30, c.getInt(0));
        }
        assertTrue(LocalAdService.getInstance().isVip());
    }
}
