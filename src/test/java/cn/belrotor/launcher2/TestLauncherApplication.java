package cn.belrotor.launcher2;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The launcher's application in every test (robolectric.properties). Robolectric ends each test
 * with onTerminate, before it resets the content providers: here the loader that the test started
 * finishes, with the main looper run for its binds, and then the worker's queued writes, so that
 * no launcher thread writes into the next test's application.
 */
public class TestLauncherApplication extends LauncherApplication {
    @Override
    public void onTerminate() {
        try {
            for (long end = System.currentTimeMillis() + 60000; LauncherModel.isLoaderRunning() && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            CountDownLatch done = new CountDownLatch(1);
            LauncherModel.runOnWorkerThread(done::countDown);
            done.await(60, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        super.onTerminate();
    }
}
