/*
 * Drives the personal center, buy-VIP, order record, sign-in, check-in and help screens through
 * Robolectric against the stub backend. The tests assert on views, started intents, toasts, the
 * user content provider and stored preferences. Network replies come back on the main looper, so
 * every wait goes through await, which pumps that looper. signIn runs the full
 * request-code-and-submit flow and is shared with MemberBranchesTest along with PHONE and
 * USER_URI. Each test starts with a reset server and ends by draining the ad thread.
 */
package com.evmenia.vssq.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evmenia.vssq.R;
import com.evmenia.vssq.stub.BackendServer;
import com.evmenia.vssq.subsettings.NewVersionActivity;
import com.evmenia.vssq.view.oneself.NewWebViewActivity;
import com.evmenia.vssq.wxapi.WXPayStartActivity;
import com.quabedor.webusiness.ui.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import app.core.AdThreadDrain;
import app.core.NetProtocolFactory;
import app.core.PrefsStore;
import app.core.UserManager;
import app.core.VipDialog;

/** Personal center, buy VIP, VIP order record, sign-in / check-in / help. */
@RunWith(RobolectricTestRunner.class)
public class MemberScreensTest {

    /**
     * The number used for every sign-in; the stub server issues the SMS code for it, and makeVip
     * is keyed by it.
     */
    static final String PHONE = "13800000001";
    /**
     * The content provider row of the user; tests read and write godin_id, remain_days,
     * valid_time, update_code and password through it.
     */
    static final Uri USER_URI = Uri.parse("content://evmenia.vssq/user_info");

    @After
    public void drainAdThread() throws Exception {
        AdThreadDrain.drain();
    }

    @Before
    public void setUp() throws Exception {
        System.setProperty("vssq.host", BackendServer.start(0));
        BackendServer.reset();
    }

    /** Runs the main looper until the condition holds (network answers arrive on it). */
    static void await(Callable<Boolean> condition) throws Exception {
        // Runs up to 250 rounds of an idle plus a 20 ms sleep, about five seconds; the sleep lets
        // background threads post their results before the next idle.
        for (int i = 0; i < 250 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A last idle and check after the loop lets a condition that became true during the final
        // sleep still pass. A false condition fails with "timed out" instead of returning
        // silently.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.call());
    }

    /** Signs in through LoginActivity with the code the sign-in stand-in issued. */
    static LoginActivity signIn(Intent intent) throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.login_phone)).setText(PHONE);
        login.findViewById(R.id.login_get_code).performClick();
        // The code can only be read from the server after the request has reached it, so the
        // submit waits for the toast that follows sending.
        await(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) login.findViewById(R.id.login_code)).setText(BackendServer.getSmsCode(PHONE));
        login.findViewById(R.id.login_submit).performClick();
        // Sign-in counts as complete when LoginActivity finishes itself.
        await(login::isFinishing);
        return login;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void signInStoresUserAndReturnsToAskingScreen() throws Exception {
        // The "from" extra names the screen to return to; after sign-in LoginActivity starts that
        // screen, which the last assertion checks.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("from", "BuyVipActivity");
        LoginActivity login = signIn(intent);

        assertTrue(UserManager.getInstance().isLoggedIn());
        assertEquals(PHONE, UserManager.getInstance().getUserInfo().getNumber());
        assertFalse(UserManager.getInstance().getUserInfo().getToken().isEmpty());
        // The number is also stored under GODIN_ID in the preferences; the personal center test
        // relies on this key to match the user row's godin_id.
        assertEquals(PHONE, PrefsStore.get().getString("GODIN_ID", ""));
        assertEquals(BuyVipActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedCodeLeavesTheStoreAsItWas() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_phone)).setText(PHONE);
        ((EditText) login.findViewById(R.id.login_code)).setText("000000");
        login.findViewById(R.id.login_submit).performClick();
        await(() -> "验证码错误或网络异常，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserManager.getInstance().isLoggedIn());
        assertFalse(login.isFinishing());

        // signed in before: a refused code for another number keeps that user
        signIn(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        // The token is captured before the failed attempt, so the checks below prove that the
        // stored user was not overwritten, not merely that someone is still signed in.
        String token = UserManager.getInstance().getUserInfo().getToken();
        // Cleared so the await below cannot match the refusal toast left over from the first half
        // of the test.
        ShadowToast.reset();
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) again.findViewById(R.id.login_phone)).setText("13733334444");
        ((EditText) again.findViewById(R.id.login_code)).setText("999999");
        again.findViewById(R.id.login_submit).performClick();
        await(() -> "验证码错误或网络异常，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(PHONE, UserManager.getInstance().getUserInfo().getNumber());
        assertEquals(token, UserManager.getInstance().getUserInfo().getToken());
        assertEquals(PHONE, PrefsStore.get().getString("GODIN_ID", ""));
    }

    @Test
    public void personalCenterShowsStoredVipInfoAndChecksVersion() throws Exception {
        // The user row and GODIN_ID are written directly without signing in, so the screen's texts
        // come from storage alone and are compared verbatim.
        ContentValues values = new ContentValues();
        values.put("godin_id", "g1");
        values.put("remain_days", 30);
        values.put("valid_time", "2027-01-31");
        RuntimeEnvironment.getApplication().getContentResolver().insert(USER_URI, values);
        PrefsStore.get().edit().putString("GODIN_ID", "g1").apply();

        PersonalCenterActiivty center = Robolectric.buildActivity(PersonalCenterActiivty.class).setup().get();
        assertEquals("会员剩余天数：30天", text(center, R.id.pc_remain_days));
        assertEquals("有效期至：2027-01-31", text(center, R.id.pc_valid_time));

        // nothing newer: the "113100" dialog with the server's message
        center.findViewById(R.id.pc_check_version).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("已是最新版本", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // a newer version: NewVersionActivity with its extras
        BackendServer.publishAppVersion(200, "2.0.0", "修复问题");
        center.findViewById(R.id.pc_check_version).performClick();
        // peek leaves the intent queued, so the following get returns that same intent.
        await(() -> shadowOf(center).peekNextStartedActivity() != null);
        Intent next = shadowOf(center).getNextStartedActivity();
        assertEquals(NewVersionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2.0.0", next.getStringExtra("version"));
        assertEquals("修复问题", next.getStringExtra("update_msg"));
        assertTrue(next.getStringExtra("downLoadPath").startsWith(BackendServer.getBaseUrl()));

        // the order record entry
        center.findViewById(R.id.pc_vip_record).performClick();
        assertEquals(BuyVipRecordActivity.class.getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void joinQqGroupUsesStoredGroupKey() throws Exception {
        // Fetches the group list from the server into storage before the screen opens. The click
        // builds its intent from the stored key, so the data ends with the key the stub serves.
        assertTrue(new NetProtocolFactory().fetchGroups());
        PersonalCenterActiivty center = Robolectric.buildActivity(PersonalCenterActiivty.class).setup().get();
        center.findViewById(R.id.pc_join_qqgroup).performClick();
        await(() -> shadowOf(center).peekNextStartedActivity() != null);
        assertTrue(shadowOf(center).getNextStartedActivity().getDataString().endsWith("vssqGroupKey01"));
    }

    @Test
    public void buyVipListsWaresPaysAndStaysUnpaid() throws Exception {
        // not signed in: buying asks for sign-in
        BuyVipActivity buy = Robolectric.buildActivity(BuyVipActivity.class).setup().get();
        ListView wares = buy.findViewById(R.id.buy_vip_wares);
        // The stub serves four wares; the first row's text has two spaces between the name and the
        // price.
        await(() -> wares.getAdapter() != null && wares.getAdapter().getCount() == 4);
        assertEquals("月度会员  ￥12.00", wares.getAdapter().getItem(0));
        // Without a user the buy button starts LoginActivity instead of paying; that intent is
        // passed to signIn, so the screen to return to is taken from it.
        buy.findViewById(R.id.buy_vip_buy).performClick();
        Intent login = shadowOf(buy).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        signIn(login);
        // back to the asking screen
        assertEquals(BuyVipActivity.class.getName(), shadowOf(buy).getNextStartedActivity().getComponent().getClassName());
        // Now signed in, the same click creates an order on the server and then starts the pay
        // action, so the intent has to be awaited.
        buy.findViewById(R.id.buy_vip_buy).performClick();
        await(() -> shadowOf(buy).peekNextStartedActivity() != null);
        Intent pay = shadowOf(buy).getNextStartedActivity();
        assertEquals("com.vssq.start_pay_action", pay.getAction());

        // the billing stand-in answers unpaid; the order status and the VIP status follow
        Robolectric.buildActivity(WXPayStartActivity.class, pay).setup();
        // Three results follow the unpaid answer: the order status text changes, a VIP status
        // request is made, and update_code in the user row becomes 1. Afterwards there is still
        // only one order and no VIP dialog.
        await(() -> "订单未支付".equals(text(buy, R.id.buy_vip_order_status)));
        await(() -> BackendServer.getRequestCount("GetUserVipStatus") >= 1);
        await(() -> updateCode() == 1);
        assertEquals(1, BackendServer.getOrderNumbers().size());
        assertFalse(ShadowDialog.getLatestDialog() instanceof VipDialog);
    }

    /**
     * Returns -1 when there is no user row, so a wait for 1 cannot pass on an empty table.
     */
    static int updateCode() {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(USER_URI, new String[]{"update_code"}, null, null, null)) {
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }

    @Test
    public void vipRecordListsOrders() throws Exception {
        signIn(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        BuyVipActivity buy = Robolectric.buildActivity(BuyVipActivity.class).setup().get();
        ListView wares = buy.findViewById(R.id.buy_vip_wares);
        await(() -> wares.getAdapter() != null && wares.getAdapter().getCount() == 4);
        // Checking position 3 selects the fourth ware, which the record below shows by type and
        // price.
        wares.setItemChecked(3, true);
        buy.findViewById(R.id.buy_vip_buy).performClick();
        // Waiting for the pay intent ensures the order exists on the server before the record
        // screen asks for it.
        await(() -> shadowOf(buy).peekNextStartedActivity() != null);

        BuyVipRecordActivity record = Robolectric.buildActivity(BuyVipRecordActivity.class).setup().get();
        ListView list = record.findViewById(R.id.vip_record_list);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // The row is built straight from the adapter, which does not depend on the ListView having
        // laid out children. For this unpaid order the deal time is expected to be empty and the
        // status icon to be the unused one.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("会员类型：年度会员", text(row, R.id.vip_type));
        assertEquals("￥88.00", text(row, R.id.price));
        assertEquals("订单编号：" + BackendServer.getOrderNumbers().get(0), text(row, R.id.orderNumber));
        assertEquals("交易时间：", text(row, R.id.dealTime));
        assertTrue(text(row, R.id.valid_time).startsWith("有效期："));
        assertEquals(R.mipmap.vip_no_use_icon, shadowOf(((android.widget.ImageView) row.findViewById(R.id.use_status_icon)).getDrawable()).getCreatedFromResId());
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void checkInAndHelpShowTheirPages() {
        // Both pages are only loaded into WebViews, so the checks compare the last loaded URL
        // rather than page content. With HELP set to is_help, the help page also shows a fixed
        // title.
        Intent free = new Intent(RuntimeEnvironment.getApplication(), FreeVipActivity.class).putExtra("url", "http://127.0.0.1/checkin");
        FreeVipActivity freeVip = Robolectric.buildActivity(FreeVipActivity.class, free).setup().get();
        assertEquals("http://127.0.0.1/checkin", shadowOf((android.webkit.WebView) freeVip.findViewById(R.id.free_vip_webview)).getLastLoadedUrl());

        Intent help = new Intent(RuntimeEnvironment.getApplication(), NewWebViewActivity.class)
                .putExtra("HELP", "is_help").putExtra("URL", "https://app.example/guide");
        NewWebViewActivity web = Robolectric.buildActivity(NewWebViewActivity.class, help).setup().get();
        assertNotNull(web.mWebView);
        assertEquals("https://app.example/guide", shadowOf(web.mWebView).getLastLoadedUrl());
        assertEquals("使用帮助", web.mTitle.getText().toString());
    }
}
