/*
 * Exercises the launcher's app hub against a local HTTP licence server started from the URL in
 * R.string.license_server before each test and stopped after it. Setup clears the hub's static
 * singletons and the settings preferences, so every test's Launcher builds its hub afresh. The
 * fetches answer on other threads, so each helper loops: it sleeps 10 ms so those threads can post
 * back, then idles the main looper, and gives up after 60 s of real time so a hang fails an
 * assertion instead of blocking. The tests cover a refused removal, a licensed removal, a start
 * without network and icons that load while the folder reopens.
 */
package cn.belrotor.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import license.LicenseServer;
import mobi.ralvoto.launcher6i.R;
import mobi.ralvoto.utils.AlarmPrefs;
import mobi.ralvoto.utils.TaskServiceTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import cn.belrotor.launcher2.cache.IconCache;
import cn.belrotor.launcher2.cache.TaskBitmap;
import cn.belrotor.launcher2.recommend.ActivityCollector;
import cn.belrotor.launcher2.recommend.AppHubManager;
import cn.belrotor.launcher2.ui.ios.cb.SettingsHelper;

/**
 * The app hub: the start's licence check refuses the hub's removal, message 25 puts the hub folder
 * on the home screen and fetches the apps that the stand-in server lists; a tap downloads one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppHubTest {
    /**
     * The Robolectric application of the current test, used for its strings and preferences.
     */
    Application app = RuntimeEnvironment.getApplication();
    HttpServer licence;

    @Before
    public void startServers() throws Exception {
        // the hub's singletons hold the application of the test before
        ActivityCollector.release();
        // Nulling the static instance makes the next AppHubManager.getInstance build a manager for
        // this test's launcher instead of returning the previous test's.
        Field manager = AppHubManager.class.getDeclaredField("instance");
        manager.setAccessible(true);
        manager.set(null, null);
        // commit() writes synchronously, so flags left by an earlier test are gone before the
        // Launcher reads them.
        SettingsHelper.getInstance(app).getPreferences().edit().clear().commit();
        TaskServiceTest.sign(app);
        // Started before the Launcher so the licence check at start finds a server answering.
        licence = LicenseServer.start(app.getString(R.string.license_server));
    }

    @After
    public void stopLicence() {
        // A delay of 0 closes the server at once, without waiting for open exchanges.
        licence.stop(0);
    }

    /** Starts the Launcher and runs its looper until the licence check answered and message 25 came. */
    Launcher startUntilHub() throws Exception {
        Launcher launcher = LauncherStart.start();
        // The loop ends while message 25 is still queued, because hasMessages only sees pending
        // messages.
        for (long end = System.currentTimeMillis() + 60000; !launcher.getHandler().hasMessages(25) && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("message 25 after the refusal", launcher.getHandler().hasMessages(25));
        // Advancing the looper's clock by 20 s delivers message 25 even when it was posted with a
        // delay, along with whatever it posts in turn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        return launcher;
    }

    /** Runs the looper until the hub folder holds count items; returns their titles. */
    static ArrayList<String> hub(int count) throws InterruptedException {
        ArrayList<String> titles = new ArrayList<String>();
        // Titles are rebuilt from scratch each round, so the loop ends only on an exact count;
        // after 60 s it returns the last list seen, which an assertion then rejects.
        for (long end = System.currentTimeMillis() + 60000; titles.size() != count && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            titles.clear();
            FolderInfo hub = IconCache.getInstance(null).getRecommendFolder();
            // A hub that does not exist yet counts as an empty folder rather than throwing.
            for (Object o : hub != null ? hub.getSortedContents() : new ArrayList()) {
                titles.add(((ItemInfo) o).getTitle());
            }
        }
        return titles;
    }

    /** Runs the looper until an activity is started: the package installer of a download. */
    static Intent awaitInstall(android.app.Activity activity) throws InterruptedException {
        Intent install = null;
        for (long end = System.currentTimeMillis() + 60000; install == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity takes the intent off the queue, so it returns null until an
            // activity has started and cannot return the same one twice.
            install = shadowOf(activity.getApplication()).getNextStartedActivity();
        }
        return install;
    }

    /** The icon of the hub's app in the open folder. */
    static BubbleTextView hubApp(String title) {
        for (Object o : IconCache.getInstance(null).getRecommendFolder().getSortedContents()) {
            if (title.equals(((ItemInfo) o).getTitle())) {
                // Relies on the folder being open: an item has an attached view only after the
                // folder has created it.
                return (BubbleTextView) ((ItemInfo) o).getAttachedViews().get(0);
            }
        }
        return null;
    }

    static BubbleTextView hubIcon(Launcher launcher) {
        // The folder's first attached view is its icon on the home screen, which onClick and
        // performClick open.
        return (BubbleTextView) IconCache.getInstance(null).getRecommendFolder().getAttachedViews().get(0);
    }

    @Test
    public void refusedRemovalKeepsTheHubWhichShowsTheServersAppsAndDownloadsOne() throws Exception {
        // Presetting the flag to true asks for the hub's removal; reading it back with a default
        // of true proves that the start wrote false.
        AlarmPrefs.putFlag(app, "remove_apphub_flag", true);
        // The downloaded file is checked on disk at the end, so external storage is reported as
        // mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Launcher launcher = startUntilHub();
        assertFalse(AlarmPrefs.getFlag(app, "remove_apphub_flag", true));

        // the server's apps and "More apps", in the order the fetches answered
        ArrayList<String> shown = hub(4);
        // Sorted because the fetches may answer in any order.
        Collections.sort(shown);
        assertEquals("[Chess, More apps, Recipes, Weather]", shown.toString());
        assertEquals("App Hub", hubIcon(launcher).getLabel());
        // Opening the folder creates the icon views that hubApp reads.
        launcher.onClick(hubIcon(launcher));
        shadowOf(Looper.getMainLooper()).idle();
        hubApp("Chess").performClick();
        Intent install = awaitInstall(launcher);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // An ACTION_VIEW intent with the APK MIME type is how a package file is handed to
        // Android's installer.
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The intent's data path must point at a downloaded file that is not empty.
        assertTrue(new File(install.getData().getPath()).length() > 0);

        // the emblem of edit mode takes an app out of the hub, and the next list keeps it out
        launcher.deleteItem(hubApp("Weather"));
        // A fresh fetch, after which hub(3) waits until the folder has dropped Weather.
        launcher.updateAppHub();
        shown = hub(3);
        Collections.sort(shown);
        assertEquals("[Chess, More apps, Recipes]", shown.toString());
    }

    @Test
    public void aLicensedRemovalTakesTheHubAway() throws Exception {
        Launcher launcher = startUntilHub();
        // Waiting for the first list ensures the start's fetches are done before the server is
        // replaced.
        assertEquals(4, hub(4).size());
        // a test's own licence server, in the place of the stand-in, finds the removal bought
        licence.stop(0);
        URL url = new URL(app.getString(R.string.license_server));
        // Same port and path as the configured URL, so the launcher's next requests reach this
        // server; a backlog of 0 means the system default.
        licence = HttpServer.create(new InetSocketAddress("localhost", url.getPort()), 0);
        licence.createContext(url.getPath(), exchange -> {
            // Every request gets the same valid status, whatever it asks.
            byte[] body = "{\"status\":\"valid\"}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        licence.start();
        // The removal request makes the launcher ask the licence server again, and this time the
        // answer is valid.
        AppHubManager.getInstance(launcher).removeFlag(Launcher.REMOVE_APP_HUB);
        // Waits for message 33 to be queued, then the 2 s idle delivers it and lets the removal
        // finish.
        for (long end = System.currentTimeMillis() + 60000; !launcher.getHandler().hasMessages(33) && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(AlarmPrefs.getFlag(app, "remove_apphub_flag", false));
        assertEquals(null, IconCache.getInstance(null).getRecommendFolder());
    }

    @Test
    public void withoutNetworkTheHubPromptsAndItsRetryFetches() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the connection can be restored later in the test.
        NetworkInfo connected = cm.getActiveNetworkInfo();
        // A Wi-Fi network that is available but disconnected, so the launcher sees no active
        // connection.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        Launcher launcher = startUntilHub();
        // Without a network no fetch succeeds, and only the fixed "More apps" entry is in the
        // folder.
        assertEquals("[More apps]", hub(1).toString());
        hubIcon(launcher).performClick();
        assertEquals(app.getString(R.string.no_network_connect), ShadowToast.getTextOfLatestToast());

        // Once the connection is restored, the folder is closed so that the next tap opens it
        // again and fetches.
        shadowOf(cm).setActiveNetworkInfo(connected);
        shadowOf(Looper.getMainLooper()).idle();
        launcher.folderLayout.closeFolder();
        hubIcon(launcher).performClick();
        // Unsorted on purpose: "More apps" comes first and the server's apps follow in the order
        // they are listed.
        assertEquals("[More apps, Weather, Chess, Recipes]", hub(4).toString());
    }

    @Test
    public void iconsThatLoadWhileTheFetchesReopenTheHubReachTheShownViews() throws Exception {
        Launcher launcher = startUntilHub();
        FolderInfo hub = IconCache.getInstance(null).getRecommendFolder();
        assertEquals(4, hub(4).size());
        // the loads wait until the tap's two fetch answers have opened the folder again
        IconCache.getInstance(null).setPaused(true);
        // The static flag is set so that the tap may fetch again, which the two fetch answers
        // above depend on.
        Launcher.sAppHubRequestAllowed = true;
        launcher.onClick(hubIcon(launcher));
        ArrayList<View> pages = new ArrayList<View>();
        // runOneTask advances one task at a time, so every page view that a reopening creates is
        // seen before it is replaced; it sleeps only while idle so the fetch threads can post
        // back. Three distinct pages are the tap's opening plus the two reopenings.
        for (long end = System.currentTimeMillis() + 60000; pages.size() < 3 && System.currentTimeMillis() < end; ) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(10);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            View page = launcher.folderLayout != null ? launcher.folderLayout.getPageAt(0) : null;
            if (page != null && !pages.contains(page)) {
                pages.add(page);
            }
        }
        assertEquals(3, pages.size());
        IconCache.getInstance(null).setPaused(false);
        // Loads resume; the loop waits until loading reports that every item holds its final icon.
        for (long end = System.currentTimeMillis() + 60000; loading(hub) && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ViewGroup shown = (ViewGroup) launcher.folderLayout.getPageAt(0);
        assertEquals(4, shown.getChildCount());
        for (int i = 0; i < shown.getChildCount(); i++) {
            BubbleTextView icon = (BubbleTextView) shown.getChildAt(i);
            // Identity, not equality: the top compound drawable (index 1) of the view now shown
            // must be the item's own drawable, so a load that finished after a reopening reached
            // the current page rather than one already thrown away.
            assertTrue(icon.getLabel(), ((ItemInfo) icon.getTag()).getIconDrawable() == icon.getCompoundDrawables()[1]);
        }
    }

    /**
     * True while any item's icon is not yet a ListenableBitmapDrawable or is still a TaskBitmap;
     * an empty folder counts as loaded.
     */
    static boolean loading(FolderInfo hub) {
        for (Object o : hub.getSortedContents()) {
            if (!(((ItemInfo) o).getIconDrawable() instanceof ListenableBitmapDrawable)
                    || ((ItemInfo) o).getIconDrawable() instanceof TaskBitmap) {
                return true;
            }
        }
        return false;
    }
}
