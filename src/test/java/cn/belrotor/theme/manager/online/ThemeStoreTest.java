/*
 * Exercises the online theme flow against StubServer, which serves files from its data directory.
 * It covers the theme list activity, the store page, the parsing of a theme detail, the apply
 * broadcast, and downloads through DownloadService, HttpDownloader and DownloadController. That
 * work runs on other threads and posts back its results. So each step waits with idleUntil for
 * something visible, such as a row count, a status text, a notification or a message type.
 * Downloaded bytes are compared with served(), which reads the same file the server sends.
 */
package cn.belrotor.theme.manager.online;

import static cn.belrotor.launcher2.ThemeManagerTest.exits;
import static cn.belrotor.launcher2.ThemeManagerTest.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.belrotor.launcher2.Launcher;
import cn.belrotor.theme.manager.IdRes;
import cn.belrotor.theme.manager.service.DownloadService;
import cn.belrotor.theme.manager.service.HttpDownloader;
import cn.belrotor.theme2.IconThemeManagerTest;
import cn.belrotor.theme2.ThemeScanner;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

import mobi.ralvoto.download.DownloadController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.StubServer;

/**
 * The online theme list, the store page and the theme downloads, answered by the stand-in server
 * (stubs/server/data/theme).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ThemeStoreTest {
    /**
     * Shares the package name with IconThemeManagerTest, so installSampleTheme installs exactly
     * this theme.
     */
    static final String THEME = IconThemeManagerTest.THEME;
    static final String OCEAN = "mobi.ralvoto.launcher.theme.ocean";
    /**
     * Requests to this host are answered by the server that setUp starts.
     */
    static final String STORE = "http://3g.themes.example/";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The server is started before every test, because every URL the tests use points at it.
        StubServer.start();
        // With no default handler, an exception on a worker thread goes to the thread group's own
        // handling instead of a handler installed earlier.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    static byte[] served(String pkg) throws Exception {
        // The file read is data("theme")/<package>/theme.apk, which is the file the server sends
        // for that theme.
        return Files.readAllBytes(new File(StubServer.data("theme"), pkg + "/theme.apk").toPath());
    }

    /** Title, subtitle and action of each row of the list. */
    static ArrayList<String> rows(AppListActivity activity) {
        ListView list = (ListView) activity.findViewById(IdRes.appList);
        ArrayList<String> rows = new ArrayList<String>();
        // The adapter's count includes header views, so rows are read from the first position
        // after the headers.
        for (int i = 0; i < list.getAdapter().getCount() - list.getHeaderViewsCount(); i++) {
            // getView with no convert view builds each row fresh. Rows are read whether or not
            // they are laid out on screen.
            View row = list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
            // Each entry reads title/subtitle/action, for example "Default theme/Built in/In use".
            rows.add(text(row, IdRes.appTitle) + "/" + text(row, IdRes.appSubtitle) + "/" + text(row, IdRes.appAction));
        }
        return rows;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void listMarksTheThemeInUseOpensPreviewsStorePageAndAppliesATheme() throws Exception {
        IconThemeManagerTest.installSampleTheme(app);
        String base = ThemeScanner.getBaseThemePackage(app);
        final AppListActivity activity = Robolectric.buildActivity(AppListActivity.class,
                new Intent().putExtra("default_theme", base)).setup().get();
        // Two rows are expected: the built-in default theme, which is passed as default_theme, and
        // the installed sample theme.
        idleUntil(() -> rows(activity).size() == 2);
        assertEquals("[Default theme/Built in/In use, " + THEME + "/Tester/Apply]", rows(activity).toString());

        // pulled (here: its header tapped), the list loads again and its header is reset
        ListView list = (ListView) activity.findViewById(IdRes.appList);
        TextView status = (TextView) activity.findViewById(IdRes.refreshStatus);
        ((View) status.getParent()).performClick();
        assertEquals("Refreshing…", status.getText().toString());
        // The header shows "Refreshing…" while the list loads again, then goes back to "Tap to
        // refresh".
        idleUntil(() -> status.getText().toString().equals("Tap to refresh"));
        assertEquals(2, rows(activity).size());

        // a tap on a theme opens its own preview
        list.performItemClick(null, 2, 2);
        assertEquals(THEME + ".El_themeActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // the store button reports the installed themes, then opens the store page, which marks them
        activity.findViewById(IdRes.cancelButton).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertTrue(store.getDataString(), store.getDataString().startsWith(STORE + "index.php/tools/el_themes.php?clientID="));
        String page = new String(new URL(store.getDataString().replace(" ", "%20")).openStream().readAllBytes(), "UTF-8");
        // The installed sample theme is listed with an update from 2.0, while Ocean, which is not
        // installed, has no update mark.
        assertTrue(page, page.contains("Sample</a> by Ralvoto 3.0 [update from 2.0]"));
        assertTrue(page, page.contains("Ocean</a> by Sea Studio 1.0 <a"));

        // the apply button saves the theme and starts the launcher again
        View row = list.getAdapter().getView(2, null, list);
        row.findViewById(IdRes.appAction).performClick();
        // Applying saves the package as current_theme in the "settings" preferences, starts
        // Launcher and finishes the list.
        assertEquals(THEME, app.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("current_theme", null));
        assertEquals(Launcher.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void detailOfAThemeTheStoreLacksIsNull() throws Exception {
        assertEquals(STORE + "themes/" + OCEAN + "/theme.apk",
                ThemeJsonParser.parseThemePreview(STORE + "index.php/tools/el_theme_detail.php?package=" + OCEAN).detailUrl);
        assertNull(ThemeJsonParser.parseThemePreview(STORE + "index.php/tools/el_theme_detail.php?package=none"));
    }

    @Test
    public void applyBroadcastOfAThemeAppSavesItAndRestartsTheLauncher() {
        app.sendBroadcast(new Intent("mobi.ralvoto.launcher.APPLY_THEME").putExtra("theme_pakage", THEME));
        // A broadcast carrying only theme_pakage, spelled as it stands, is ignored. Only the one
        // that also carries theme_maker leads to an exit and saves the theme.
        assertFalse(exits(() -> shadowOf(Looper.getMainLooper()).idle()));
        app.sendBroadcast(new Intent("mobi.ralvoto.launcher.APPLY_THEME").putExtra("theme_pakage", THEME)
                .putExtra("theme_maker", 0));
        assertTrue(exits(() -> shadowOf(Looper.getMainLooper()).idle()));
        assertEquals(THEME, app.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("current_theme", null));
    }

    /** Starts the download service as a theme's store or preview does, and runs the download it starts. */
    Notification download(String url) throws Exception {
        // External storage is marked as mounted first, because the download is saved under its
        // download directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The name "ocean" is why the file later ends up as download/ocean.apk.
        Robolectric.buildService(DownloadService.class, new Intent().putExtra("url", url).putExtra("name", "ocean"))
                .create().startCommand(0, 1);
        final Intent[] fetch = new Intent[1];
        // Robolectric records started services but does not run them. So this loop takes the
        // HttpDownloader intent from the started services, skipping any others, and runs that
        // service by hand. The one-element array lets the lambda store what it found.
        idleUntil(() -> {
            Intent started = shadowOf(app).getNextStartedService();
            fetch[0] = started != null && started.getComponent().getClassName().equals(HttpDownloader.class.getName())
                    ? started : fetch[0];
            return fetch[0] != null;
        });
        assertEquals(url, fetch[0].getDataString());
        Robolectric.buildService(HttpDownloader.class, fetch[0]).create().startCommand(0, 2);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clearing notifications first means only a notification posted during this download can
        // end the wait.
        notifications.cancelAll();
        idleUntil(() -> {
            // Notification 101 only counts once it has a text, which is set when the download has
            // either finished or failed.
            Notification shown = shadowOf(notifications).getNotification(101);
            return shown != null && shown.extras.getCharSequence(Notification.EXTRA_TEXT) != null;
        });
        return shadowOf(notifications).getNotification(101);
    }

    @Test
    public void downloadSavesTheApkThatTheStoreSentAndItsNotificationOpensIt() throws Exception {
        Notification done = download(STORE + "themes/" + OCEAN + "/theme.apk");
        assertEquals("Download complete, tap to install", done.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent install = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The saved file is found through the install intent's data path and must match the served
        // APK byte for byte.
        assertArrayEquals(served(OCEAN), Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }

    @Test
    public void brokenOffDownloadGoesOnFromItsBytesUnlessTheApkChanged() throws Exception {
        String url = STORE + "themes/" + OCEAN + "/theme.apk";
        byte[] apk = served(OCEAN);
        File file = new File(Environment.getExternalStorageDirectory(), "download/ocean.apk");
        file.getParentFile().mkdirs();
        HttpURLConnection head = (HttpURLConnection) new URL(url).openConnection();
        Properties meta = new Properties();
        // The .meta file copies the server's Content-Length, Last-Modified and Etag, plus the Url,
        // just as an earlier interrupted try would have left them.
        for (String name : new String[] { "Content-Length", "Last-Modified", "Etag" }) {
            meta.setProperty(name, head.getHeaderField(name));
        }
        head.disconnect();
        meta.setProperty("Url", url);
        // The first pass keeps the server's Etag, so the download resumes after the 1000 zero
        // bytes and the file differs from the APK. The second pass uses a changed Etag, so the
        // download starts over and the file equals the APK.
        for (String etag : new String[] { meta.getProperty("Etag"), "\"changed\"" }) {
            // the first 1000 bytes of an earlier try, zeros here to tell them from the server's
            Files.write(file.toPath(), new byte[1000]);
            meta.setProperty("Etag", etag);
            meta.store(new FileOutputStream(file + ".meta"), null);
            download(url);
            byte[] saved = Files.readAllBytes(file.toPath());
            assertEquals(apk.length, saved.length);
            assertEquals(etag.equals("\"changed\""), Arrays.equals(apk, saved));
            // In both passes the bytes after the first 1000 come from the server, and the length
            // matches the APK.
            assertArrayEquals(Arrays.copyOfRange(apk, 1000, apk.length), Arrays.copyOfRange(saved, 1000, apk.length));
        }
    }

    @Test
    public void downloadWithTheServerStoppedIsReportedFailed() throws Exception {
        // nothing listens on port 81 of the server's address
        Notification failed = download("http://3g.themes.example:81/themes/" + OCEAN + "/theme.apk");
        assertEquals("Download failed", failed.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void downloadControllerFetchesToTheFileOrDropsAFailedOne() throws Exception {
        final ArrayList<Integer> types = new ArrayList<Integer>();
        // The handler records each message's what value in the order it arrives.
        Handler handler = new Handler(Looper.getMainLooper(), m -> types.add(m.what));
        File apk = new File(app.getCacheDir(), "download/ocean.apk");
        new DownloadController(app).startDownload(STORE + "themes/" + OCEAN + "/theme.apk", apk.getPath(), handler);
        idleUntil(() -> types.contains(3));
        // A successful fetch sends type 2 first and type 3 at the end, and the file then holds the
        // served APK.
        assertEquals(2, (int) types.get(0));
        assertArrayEquals(served(OCEAN), Files.readAllBytes(apk.toPath()));

        types.clear();
        File failed = new File(apk.getParent(), "failed.apk");
        new DownloadController(app).startDownload("http://3g.themes.example:81/x.apk", failed.getPath(), handler);
        // A failed fetch sends type 6 and leaves neither the file nor its .tmp behind.
        idleUntil(() -> types.contains(6));
        assertFalse(failed.exists() || new File(failed.getPath() + ".tmp").exists());
    }
}
