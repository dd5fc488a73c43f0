package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.evmenia.vssq.stub.BackendServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The blocking calls of the background work (job 17), against the backend stand-in at vssq.host,
 * and with nothing listening there.
 */
@RunWith(RobolectricTestRunner.class)
public class BNetworkTest {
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
    public void job17_blockingCallsAnswerWhenTheyReturn() throws Exception {
        NetProtocolFactory factory = new NetProtocolFactory();

        assertTrue(factory.uploadMobileInfo());
        assertTrue(factory.fetchAdsIcons());
        File[] icons = new File(Environment.getExternalStorageDirectory(), "vssq/ads_icon").listFiles();
        assertEquals(3, icons.length);
        assertTrue(icons[0].getName().endsWith(".png") && icons[0].length() > 0);
        assertEquals("000000", factory.postActivityFunc(1, "51", "making", null).getHead().getStatuscode());

        // nothing listens there: every call reports failure
        System.setProperty("vssq.host", "http://127.0.0.1:1");
        assertFalse(factory.uploadMobileInfo());
        assertFalse(factory.fetchAdsIcons());
        assertFalse(factory.fetchGroups());
    }
}
