/*
 * Calls NetProtocolFactory's blocking methods directly and checks the boolean or response they
 * return. It runs them first against the local BackendServer, then against a port where nothing
 * listens, and then against a bare HttpServer that answers every path with a chosen JSON body.
 * Changing vssq.host midway redirects the next calls, so each call reads the host anew.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.evmenia.vssq.SettingsApplication;

import com.evmenia.vssq.stub.BackendServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * The blocking calls of the background work, against the backend stand-in at vssq.host,
 * and with nothing listening there.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    @Before
    public void setUp() throws Exception {
        System.setProperty("vssq.host", BackendServer.start(0));
        BackendServer.reset();
    }

    @AfterClass
    public static void stopServer() {
        BackendServer.stop();
    }

    @Test
    public void blockingCallsAnswerWhenTheyReturn() throws Exception {
        NetProtocolFactory factory = new NetProtocolFactory();

        // Both calls return true when the server answers normally.
        assertTrue(factory.uploadMobileInfo());
        assertTrue(factory.fetchAdsIcons());
        // Fetched icons are saved under vssq/ads_icon on external storage: three non-empty png
        // files for what the server serves.
        File[] icons = new File(Environment.getExternalStorageDirectory(), "vssq/ads_icon").listFiles();
        assertEquals(3, icons.length);
        assertTrue(icons[0].getName().endsWith(".png") && icons[0].length() > 0);
        // The function request returns the parsed response whose head carries the status code
        // "000000".
        assertEquals("000000", factory.postActivityFunc(1, "51", "making", null).getHead().getStatuscode());

        // nothing listens there: every call reports failure
        System.setProperty("vssq.host", "http://127.0.0.1:1");
        // Port 1 on loopback refuses the connection, and each call returns false rather than
        // throwing.
        assertFalse(factory.uploadMobileInfo());
        assertFalse(factory.fetchAdsIcons());
        assertFalse(factory.fetchGroups());
    }

    @Test
    public void answersWithoutBodyOrHeadFailTheCalls() throws Exception {
        // A one-element array lets the test swap the body that the handler sends on later
        // requests.
        final String[] answer = {"{\"head\":{\"statuscode\":\"000000\"}}"};
        // Loopback with port 0 takes a free port, and a backlog of 0 uses the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = answer[0].getBytes(StandardCharsets.UTF_8);
            // The length is known in advance, so the reply is sent with a fixed length.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            System.setProperty("vssq.host", "http://127.0.0.1:" + server.getAddress().getPort());
            ContentValues user = new ContentValues();
            user.put("godin_id", "G1");
            user.put("number", "13800000001");
            user.put("password", "123456");
            user.put("token", "t");
            // A stored user with number, password and token gives the renewal and the VIP sync
            // credentials to send.
            SettingsApplication.getInstance().getContentResolver().insert(Uri.parse("content://evmenia.vssq/user_info"), user);

            // a success without a body: the token renewal reports failure, the VIP sync false
            final AppException[] failed = {null};
            // fetchAuthToken reports through its callback, which may arrive on the main thread.
            // The loop below therefore sleeps and pumps the main looper until onError has fired,
            // at most 200 × 25 ms.
            NetProtocolFactory.fetchAuthToken(new NetProtocolFactory.AuthCallback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(AppException e) {
                    failed[0] = e;
                }
            });
            for (int i = 0; i < 200 && failed[0] == null; i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertNotNull(failed[0]);
            // The same head-only success answer makes syncVipStatus return false.
            assertFalse(new NetProtocolFactory().syncVipStatus());
            // no head at all
            answer[0] = "{}";
            // An empty object, with no head at all, also gives false rather than an exception.
            assertFalse(new NetProtocolFactory().syncVipStatus());
        } finally {
            server.stop(0);
        }
    }
}
