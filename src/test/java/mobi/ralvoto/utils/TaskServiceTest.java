package mobi.ralvoto.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.util.Base64;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;

import mobi.ralvoto.R;
import mobi.ralvoto.dialog.TaskCallback;
import mobi.ralvoto.dialog.TaskManager;
import mobi.ralvoto.rating.RatingUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TaskServiceTest {

    /** A self-signed test certificate, so the request can carry a signature slice. */
    private static final String CERT = "MIIBbDCCAROgAwIBAgIUVaTZnQeirtJRgzPGBJ+OnCA3ug4wCgYIKoZIzj0EAwIwDDEKMAgGA1UEAwwBdDAeFw0yNjEyMTQwMjM0MjdaFw0zNjEyMTEwMjM0MjdaMAwxCjAIBgNVBAMMAXQwWTATBgcqhkjOPQIBBggqhkjOPQMBBwNCAATQQxMsfFXHX5oaVqg7UxtmDN8ILEew9GjE+PcejFKSl5gcRsWwNr63Sm8yK5ekLUi81e3eo5QjzcO2MZfUzVhxo1MwUTAdBgNVHQ4EFgQUbzlfUg8Vw1ypSdw0L/D8bmLRiDowHwYDVR0jBBgwFoAUbzlfUg8Vw1ypSdw0L/D8bmLRiDowDwYDVR0TAQH/BAUwAwEB/zAKBggqhkjOPQQDAgNHADBEAiAfBLJhcffTsiHn8YqfzbR/ibjUIHSNO+UxkKOF8ouN1gIgOj2dvd6h3gbgxglaRAOHWuN8lSS0odhzFomOBjBk1uI=";

    private HttpServer server;

    /** The licence server at the configured address refuses every request. */
    @Before
    public void startRefusingServer() throws Exception {
        URL url = new URL(RuntimeEnvironment.getApplication().getString(R.string.license_server));
        server = HttpServer.create(new InetSocketAddress("localhost", url.getPort()), 0);
        server.createContext(url.getPath(), exchange -> {
            byte[] body = "{\"status\":\"invalid\"}".getBytes("utf-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void appStartWithoutLicenceEndsInShutdown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature(Base64.decode(CERT, Base64.DEFAULT))};
        final int[] stops = {0};
        TaskManager manager = TaskManager.getInstance(app);
        manager.addCallback(new TaskCallback() {
            public void onStart() {
            }

            public void onStop() {
                stops[0]++;
            }
        });
        manager.checkConnectivity();

        // the retry alarm fires and starts the check service
        shadowOf(app).clearStartedServices();
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TaskService.class.getName(), started.getComponent().getClassName());

        Robolectric.setupService(TaskService.class).onHandleIntent(started);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        assertEquals(1, stops[0]);
        assertFalse(RatingUtil.isValid(app));
    }
}
