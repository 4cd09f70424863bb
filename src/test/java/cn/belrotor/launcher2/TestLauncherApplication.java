/*
 * Test application for every test that, on teardown, finishes the launcher's loading before the
 * base class runs. Tests also call finishLoading with a launcher to wait until that launcher is
 * done loading.
 */
package cn.belrotor.launcher2;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The launcher's application in every test (robolectric.properties). Robolectric ends each test
 * with onTerminate, before it resets the content providers: here the launcher's loading finishes,
 * so that no launcher thread writes into the next test.
 */
public class TestLauncherApplication extends LauncherApplication {
    /**
     * Runs the worker's queue, then the main looper for the loader's binds, until no loader runs
     * and the launcher, where one is given, is done loading; a restore or a reset starts the
     * loader from the worker.
     */
    static void finishLoading(Launcher launcher) throws InterruptedException {
        // Gives up without failing after 60 seconds. The queued countDown runs only after the
        // worker tasks queued before it, so the check below sees the loader state those tasks
        // left.
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; ) {
            CountDownLatch drained = new CountDownLatch(1);
            LauncherModel.runOnWorkerThread(drained::countDown);
            drained.await(60, TimeUnit.SECONDS);
            if (!LauncherModel.isLoaderRunning() && (launcher == null || !launcher.isLoading())) {
                return;
            }
            // Pumps the main looper, where the loader posts its binds, before the next pass.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Override
    public void onTerminate() {
        try {
            finishLoading(null);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Runs only after loading has stopped or the wait has timed out.
        super.onTerminate();
    }
}
