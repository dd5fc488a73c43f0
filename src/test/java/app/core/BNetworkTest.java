package app.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.evmenia.vssq.bean.AppEvent;
import com.evmenia.vssq.bean.LauncherApp;
import com.evmenia.vssq.stub.BackendServer;

import org.greenrobot.eventbus.ThreadMode;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The network paths the jobs rest on: downloads through DownloadClient (job 11) and the blocking
 * calls of the background work (job 17), against the backend stand-in at vssq.host.
 */
@RunWith(RobolectricTestRunner.class)
public class BNetworkTest {
    private final List<AppEvent> events = new ArrayList<AppEvent>();

    @OnEvent(threadMode = ThreadMode.MAIN)
    public void onEvent(AppEvent event) {
        events.add(event);
    }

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
    public void job11_spaceDownloadPostsInstallWithTheApkOrFailure() throws Exception {
        byte[] apk = {1, 2, 3, 4};
        String url = BackendServer.putFile("space/space56.apk", apk);
        LauncherApp app = new LauncherApp();
        app.setNumber("56");
        LauncherPresenter presenter = new LauncherPresenter(null);
        EventHub.getInstance().register(this);
        try {
            presenter.showProgress(url, app);
            presenter.showProgress(BackendServer.getBaseUrl() + "/files/space/none.apk", app);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            EventHub.getInstance().unregister(this);
        }

        assertEquals(2, events.size());
        assertEquals(9, events.get(0).getAction());
        File file = new File((String) events.get(0).getObj());
        assertEquals("space56.apk", file.getName());
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        assertEquals(11, events.get(1).getAction());
    }

    @Test
    public void job17_blockingCallsAnswerWhenTheyReturn() throws Exception {
        // the icons' folder is made only one level deep, so the storage folder must exist
        new File(Environment.getExternalStorageDirectory(), "vssq").mkdirs();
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
