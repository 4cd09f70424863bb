/*
 * Robolectric tests that run the licence check end to end: a check is started through RatingUtil
 * or a fired alarm, the TaskService intent is taken from the shadow application and run on the
 * test thread, the main looper is drained, and the TaskUI activity the check started is built so
 * its dialog can be read. Each test starts either LicenseServer or serve's own HttpServer on the
 * port and path of R.string.license_server. The checks read the dialog's texts in view order,
 * browser intents, notifications and the ACTION_APP_STOP broadcast. sign runs before each test so
 * the request carries a signature, and reset clears the state that outlives a test.
 */
package mobi.ralvoto.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.belrotor.launcher2.Launcher;
import cn.belrotor.launcher2.LauncherService;
import license.LicenseServer;
import mobi.ralvoto.R;
import mobi.ralvoto.dialog.TaskManager;
import mobi.ralvoto.rating.RatingUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/**
 * The licence check as the program runs it: TaskService asks the licence server and routes the
 * answer through the verify managers and handlers to TaskUI's dialogs, the notices and, on
 * refusal, the shutdown. The licence stand-in refuses; other answers come from this test's own
 * server, inside the test that needs them.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskServiceTest {

    /** A self-signed test certificate, so the request can carry a signature slice. */
    private static final String CERT = "MIIBbDCCAROgAwIBAgIUVaTZnQeirtJRgzPGBJ+OnCA3ug4wCgYIKoZIzj0EAwIwDDEKMAgGA1UEAwwBdDAeFw0yNjEyMTQwMjM0MjdaFw0zNjEyMTEwMjM0MjdaMAwxCjAIBgNVBAMMAXQwWTATBgcqhkjOPQIBBggqhkjOPQMBBwNCAATQQxMsfFXHX5oaVqg7UxtmDN8ILEew9GjE+PcejFKSl5gcRsWwNr63Sm8yK5ekLUi81e3eo5QjzcO2MZfUzVhxo1MwUTAdBgNVHQ4EFgQUbzlfUg8Vw1ypSdw0L/D8bmLRiDowHwYDVR0jBBgwFoAUbzlfUg8Vw1ypSdw0L/D8bmLRiDowDwYDVR0TAQH/BAUwAwEB/zAKBggqhkjOPQQDAgNHADBEAiAfBLJhcffTsiHn8YqfzbR/ibjUIHSNO+UxkKOF8ouN1gIgOj2dvd6h3gbgxglaRAOHWuN8lSS0odhzFomOBjBk1uI=";
    /**
     * DAY counts seconds, not milliseconds, because the answers give expiry in Unix seconds
     * (currentTimeMillis / 1000); 30 * DAY is 2,592,000.
     */
    private static final long DAY = 24 * 3600;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by serve or by a test that starts LicenseServer, and stopped in reset.
     */
    private HttpServer server;
    /**
     * Kept so tap can run the rest of TaskUI's lifecycle after a button press.
     */
    private ActivityController<TaskUI> ui;

    /** Gives the package the signing certificate an installed build has. */
    public static void sign(Context context) {
        // getInternalMutablePackageInfo changes the PackageInfo the shadow hands back, so later
        // lookups of this package see the decoded certificate as its only signature.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
                new Signature[] {new Signature(Base64.decode(CERT, Base64.DEFAULT))};
    }

    @Before
    public void signPackage() {
        sign(app);
    }

    /** The licence classes keep their state for the process: the next test starts afresh. */
    @After
    public void reset() {
        // Null when the test started no server.
        if (server != null) {
            server.stop(0);
        }
        // Clearing the singleton makes the next TaskManager start anew with this test's context.
        ReflectionHelpers.setStaticField(TaskManager.class, "instance", null);
        // A fresh list, so tasks queued by one test do not reach the next one's TaskUI.
        ReflectionHelpers.setStaticField(TaskUI.class, "pendingTasks", new ArrayList());
        RatingUtil.clearConfig();
        RatingUtil.resetWarningCount();
    }

    /** This test's own licence server: every check gets reply, or the connection closes unanswered when null. */
    private void serve(final String reply) throws Exception {
        // Only the port and path of the configured address are used; the server binds localhost.
        URL url = new URL(app.getString(R.string.license_server));
        // A backlog of 0 lets HttpServer use the system default.
        server = HttpServer.create(new InetSocketAddress("localhost", url.getPort()), 0);
        server.createContext(url.getPath(), exchange -> {
            // With a null reply no headers are sent before close, so the client sees the
            // connection end with no response, as unansweredCheckWarnsAndRetries needs.
            if (reply != null) {
                byte[] body = reply.getBytes("utf-8");
                // The length is the byte count of the UTF-8 body, not the string's length.
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
    }

    /** Runs the check service that was started last, as its worker thread would. */
    public static void runStartedCheck(Application app) {
        // getNextStartedService removes the intent it returns; if nothing was started it returns
        // null and the next line fails.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(TaskService.class.getName(), intent.getComponent().getClassName());
        // onHandleIntent is called directly on the test thread, so the whole request and its
        // answer are handled before this method returns.
        Robolectric.buildService(TaskService.class, intent).create().get().onHandleIntent(intent);
    }

    /** Starts the check as the program does (manual or daily) and returns the dialog TaskUI then shows, or null. */
    private Dialog check(boolean manual) {
        // Cleared first so the next started service is the one this call starts.
        shadowOf(app).clearStartedServices();
        RatingUtil.startCheckService(app, manual, 0);
        runStartedCheck(app);
        // Runs what the check posted to the main thread, such as starting TaskUI.
        shadowOf(Looper.getMainLooper()).idle();
        return showTaskUi();
    }

    private Dialog showTaskUi() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // No TaskUI start means the check showed nothing, as for a valid answer.
        if (intent == null) {
            return null;
        }
        assertEquals(TaskUI.class.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume; the test takes the latest dialog shown after that
        // as TaskUI's.
        ui = Robolectric.buildActivity(TaskUI.class, intent).setup();
        return ShadowDialog.getLatestDialog();
    }

    /** The texts the dialog shows: title, message, then the buttons. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        // isShown leaves out hidden views, so only the title, message and visible buttons are
        // listed, in depth-first order.
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        // The instanceof test sits in the loop condition, so a view that is not a group adds only
        // its own text.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** Taps the button labelled label; TaskUI closes and then acts on the tap. */
    private void tap(Dialog dialog, String label) {
        ArrayList<View> found = new ArrayList<View>();
        // FIND_VIEWS_WITH_TEXT matches case-insensitively on contained text, so "Renew" also
        // matches a message reading "needs to be renewed"; buttons come last in the tree, hence
        // the last match is taken.
        dialog.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        found.get(found.size() - 1).performClick();
        // The tap must finish TaskUI; the action runs only once the activity is torn down and the
        // looper drained.
        assertTrue(ui.get().isFinishing());
        ui.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the stop broadcast went out within the next seconds. */
    private boolean shutDownWithin(int seconds) {
        // idleFor moves the fake clock and runs delayed messages, such as a delayed shutdown; a
        // count of 0 still runs what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        // getBroadcastIntents lists every broadcast sent so far, so a stop sent before this call
        // also counts.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (Launcher.ACTION_APP_STOP.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    /** The address the browser was last asked to open. */
    private String browsed() {
        // Each call takes one intent off the queue, so TaskUI restarts and other intents before
        // the VIEW intent are dropped.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                return intent.getDataString();
            }
        }
        return null;
    }

    @Test
    public void scheduledCheckRefusedByStandInShowsTrialAndShutsDown() throws Exception {
        // The returned server is kept in the field so reset stops it.
        server = LicenseServer.start(app.getString(R.string.license_server));
        // The Launcher is kept so its finishing can be checked after the refusal.
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();

        // the application's start scheduled the check 5 to 10 minutes ahead; the clock reaches it
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The lower bound of 4 minutes leaves a minute below the 5-minute minimum for time spent
        // since scheduling.
        long wait = alarm.getTriggerAtMs() - System.currentTimeMillis();
        assertTrue(wait > 4 * 60000 && wait <= 10 * 60000);
        shadowOf(app).clearStartedServices();
        // Firing the alarm, then idling, lets its pending intent start the check service, which
        // runStartedCheck then runs.
        shadowOf(alarms).fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        runStartedCheck(app);

        Dialog dialog = showTaskUi();
        assertEquals("[Trial, The trial of Launcher has ended., Close, Buy]",
                texts(dialog.getWindow().getDecorView()).toString());
        assertTrue(shutDownWithin(5));
        // After the refusal the launcher service is stopped, every alarm is cancelled so no
        // further check is due, and the launcher activity is finishing.
        assertEquals(LauncherService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertTrue(launcher.isFinishing());
        // TaskUI starts once more, to end the process once the refusal is closed
        assertEquals(TaskUI.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(RatingUtil.isValid(app));
        assertFalse(RatingUtil.isInitialized(app));
    }

    @Test
    public void dailyCheckRefusedOpensTheRenewLink() throws Exception {
        server = LicenseServer.start(app.getString(R.string.license_server));
        // false starts the daily check rather than a manual one.
        Dialog dialog = check(false);
        assertEquals("[Invalid licence, The licence of Launcher is not valid., Close, Renew]",
                texts(dialog.getWindow().getDecorView()).toString());
        tap(dialog, "Renew");
        String store = browsed();
        assertEquals("http://store.example/zhcn/apps/app-info?pack_name=mobi.ralvoto.launcher6i", store);
        // A count of 0 is enough, since the stop is already queued once the tap has been handled.
        assertTrue(shutDownWithin(0));
        // the store's page shows the app, not bought
        StubServer.start();
        // The store page is read from StubServer, which only answers once started here.
        assertTrue(new String(new URL(store).openStream().readAllBytes(), "UTF-8").contains("Not bought"));
    }

    @Test
    public void validAnswerIsKeptWithoutDialog() throws Exception {
        // An expiry thirty days ahead is far enough out to give no notice.
        serve("{\"status\":\"valid\",\"expiry\":" + (System.currentTimeMillis() / 1000 + 30 * DAY) + "}");
        // No TaskUI start at all, so a valid answer shows no dialog.
        assertNull(check(false));
        assertTrue(RatingUtil.isValid(app));
        assertFalse(RatingUtil.isExpired(app));
        // Five seconds of fake time pass with no stop broadcast.
        assertFalse(shutDownWithin(5));
    }

    @Test
    public void unknownAnswerAsksForRenewalAndShutsDown() throws Exception {
        serve("{\"status\":\"unknown\"}");
        Dialog dialog = check(false);
        assertEquals("[Activation, The licence of Launcher needs to be renewed., Close, Renew]",
                texts(dialog.getWindow().getDecorView()).toString());
        // Closing this dialog also shuts the program down.
        tap(dialog, "Close");
        assertTrue(shutDownWithin(0));
    }

    @Test
    public void errorAnswerOpensTheErrorLink() throws Exception {
        serve("{\"status\":\"error\",\"errorUrl\":\"http://store.example/error\"}");
        // true starts a manual check.
        Dialog dialog = check(true);
        assertEquals("[Activation, Launcher needs to be activated., Close, Activate]",
                texts(dialog.getWindow().getDecorView()).toString());
        tap(dialog, "Activate");
        assertEquals("http://store.example/error", browsed());
        assertTrue(shutDownWithin(0));
    }

    @Test
    public void unansweredCheckWarnsAndRetries() throws Exception {
        serve(null);
        Dialog dialog = check(true);
        assertEquals("[Warning, The licence server could not be reached. Please check the network and try again., Close, Renew]",
                texts(dialog.getWindow().getDecorView()).toString());
        // Cleared first so the service the retry starts is the next one found.
        shadowOf(app).clearStartedServices();
        tap(dialog, "Renew");
        assertEquals(TaskService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // An unreachable server only warns; the program keeps running.
        assertFalse(shutDownWithin(5));
    }

    @Test
    public void onlineLicenceNearItsEndGivesTheExpiryNotice() throws Exception {
        // The app is marked initialized before these answers with a mode and a url.
        RatingUtil.setInitialized(app, true);
        // An expiry three days ahead gives the notice with id 100 reading "ends in 3 days", and no
        // dialog.
        serve("{\"status\":\"valid\",\"mode\":2,\"url\":\"http://store.example/licence\",\"expiry\":" + (System.currentTimeMillis() / 1000 + 3 * DAY) + "}");
        assertNull(check(false));
        NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("The licence of Launcher ends in 3 days.", shadowOf(notices).getNotification(100).tickerText);
        assertTrue(RatingUtil.isNormalMode(app));
    }

    @Test
    public void onlineLicenceRefusedAsksToContact() throws Exception {
        RatingUtil.setInitialized(app, true);
        // A refusal of this kind shows the contact dialog and the expired notice together, and
        // Retry opens renewUrl, not url.
        serve("{\"status\":\"invalid\",\"mode\":2,\"url\":\"http://store.example/licence\",\"renewUrl\":\"http://store.example/renew\"}");
        Dialog dialog = check(false);
        assertEquals("[Upgrade, The licence of Launcher could not be confirmed. Please contact us., Close, Retry]",
                texts(dialog.getWindow().getDecorView()).toString());
        NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("The licence of Launcher has expired.", shadowOf(notices).getNotification(100).tickerText);
        tap(dialog, "Retry");
        assertEquals("http://store.example/renew", browsed());
        assertFalse(shutDownWithin(5));
    }
}
