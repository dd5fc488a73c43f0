/*
 * Blocks until AdHandlerThread's handler has run everything queued ahead of two successive marker
 * posts. It pumps the main looper meanwhile, so work waiting on main-thread answers can finish;
 * AppStoreTest calls it after destroying its desks.
 */
package app.core;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Lets the ad thread finish what a test's screens sent it, and what that work queued, while the
 * main looper runs: none of it may reach the next test's application, where a provider of the
 * torn-down one would end the thread.
 */
public final class AdThreadDrain {

    private AdThreadDrain() {
    }

    public static void drain() throws InterruptedException {
        // A second round catches messages that the first round's work posted in turn.
        for (int round = 0; round < 2; round++) {
            final CountDownLatch drained = new CountDownLatch(1);
            AdHandlerThread.getHandler().post(drained::countDown);
            // Gives up quietly after 800 × 25 ms, about 20 s; it asserts nothing, unlike
            // AdTaskManagerTest.send.
            for (int i = 0; i < 800 && !drained.await(25, TimeUnit.MILLISECONDS); i++) {
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }
}
