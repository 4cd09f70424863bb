package cn.belrotor.launcher2;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;

import license.LicenseServer;
import mobi.ralvoto.utils.TaskServiceTest;
import mobi.ralvoto.utils.TaskUI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import mobi.ralvoto.launcher6i.R;
import stubserver.StubServer;

/**
 * The start: starts the stand-in server (stubs/server), installs a few apps in Robolectric's
 * package manager and a widget provider in its widget service, runs the Launcher through its
 * lifecycle until the loader is done, saves the window to target/start.png and prints the labels
 * on the screen; then shows the search page (target/search.png) and tries it, and lets the
 * scheduled licence check run. Run: mvn -B test -Dtest=LauncherStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LauncherStart {
    // the dock's apps (components of default_icon_map), then the others
    static final String[] APPS = { "com.android.dialer/.DialtactsActivity", "Phone",
            "com.android.mms/.ui.ConversationList", "Messages", "com.android.browser/.BrowserActivity", "Browser",
            "com.android.camera/.Camera", "Camera", "com.example.mail/.Main", "Mail",
            "com.android.calendar/.AllInOneActivity", "Calendar", "com.example.music/.Main", "Music",
            "com.example.maps/.Main", "Maps", "com.example.notes/.Main", "Notes" };

    /** Adds an app whose activity (a flattened component name) is MAIN/LAUNCHER. */
    static ComponentName installApp(String component, String label) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName cn = ComponentName.unflattenFromString(component);
        ActivityInfo info = pm.addActivityIfNotPresent(cn);
        info.nonLocalizedLabel = label;
        info.applicationInfo.nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(cn, filter);
        return cn;
    }

    /** Creates, starts and resumes the Launcher, then runs the main looper until loading ends. */
    static Launcher start() throws Exception {
        StubServer.start();
        return launch();
    }

    /** The Launcher as start() makes it, whether the stand-in server answers or not. */
    static Launcher launch() throws Exception {
        Launcher launcher = settle(Robolectric.buildActivity(Launcher.class).setup().windowFocusChanged(true).get());
        // the first run's guide (GuideTest) is no part of what the tests look at
        Intent guide = shadowOf(launcher).peekNextStartedActivity();
        if (guide != null && GuidedFollower.class.getName().equals(guide.getComponent().getClassName())) {
            shadowOf(launcher).getNextStartedActivity();
        }
        return launcher;
    }

    /** Runs the main looper until the launcher's loading ends. */
    static Launcher settle(Launcher launcher) throws InterruptedException {
        TestLauncherApplication.finishLoading(launcher);
        shadowOf(Looper.getMainLooper()).idle();
        return launcher;
    }

    /** Labels of the icons in group, in order. */
    static ArrayList<String> labels(ViewGroup group) {
        ArrayList<String> result = new ArrayList<String>();
        for (int i = 0; group != null && i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof BubbleTextView && v.getVisibility() == View.VISIBLE) {
                result.add(((BubbleTextView) v).getLabel());
            }
        }
        return result;
    }

    /** The hot words laid out on the search page (a 9th is added, not laid out). */
    static ArrayList<String> hotWords(Launcher launcher) {
        ViewGroup view = (ViewGroup) launcher.workspace.getSearchPage().findViewById(R.id.hot_words);
        ArrayList<String> words = new ArrayList<String>();
        for (int i = 0; i < view.getChildCount(); i++) {
            if (view.getChildAt(i).getWidth() > 0) {
                words.add(((TextView) view.getChildAt(i)).getText().toString());
            }
        }
        return words;
    }

    /** The page the browser would show for the last started intent: its title, from the server. */
    static String browse(Launcher launcher) throws Exception {
        Intent intent = shadowOf(launcher.getApplication()).getNextStartedActivity();
        String page = new String(new URL(intent.getDataString()).openStream().readAllBytes(), "UTF-8");
        return intent.getData().getQuery() + " -> " + page.replaceAll(".*<title>|</title>.*", "");
    }

    /** Draws the launcher's window and saves it as a PNG file. */
    static Bitmap savePicture(android.app.Activity activity, String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        new File(path).getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(path);
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return picture;
    }

    @Test
    public void startAndShow() throws Exception {
        for (int i = 0; i < APPS.length; i += 2) {
            installApp(APPS[i], APPS[i + 1]);
        }
        // a 2 by 1 clock, offered by a long press on the widget page, left of the desktop
        WidgetPageTest.installProvider("Clock", 300, 140, AppWidgetProviderInfo.RESIZE_BOTH);
        // two unread messages in the phone's SMS inbox: the Messages icon shows their badge
        BadgeTest.receiveSms("Hello", "Lunch?");
        // the licence stand-in answers the start's check of the app hub's removal
        TaskServiceTest.sign(RuntimeEnvironment.getApplication());
        HttpServer licence = LicenseServer.start(RuntimeEnvironment.getApplication().getString(R.string.license_server));
        Launcher launcher = start();
        Bitmap picture = savePicture(launcher, "target/start.png");

        int page = launcher.workspace.getCurrentScreen();
        System.out.println("pages: " + launcher.workspace.getScreenCount() + ", showing page " + (page + 1));
        System.out.println("page " + (page + 1) + ": " + labels(launcher.workspace.getScreenAt(page)));
        System.out.println("dock: " + labels(launcher.toolbar) + ", unread messages on the Messages badge: "
                + (BadgeTest.messagesIcon(launcher).badge != null ? SmsCounterHolder.unreadSmsCounter.getCount(launcher) : 0));
        WidgetScrollContainer widgets = launcher.workspace.widgetPage;
        System.out.println("widget page: " + widgets.getScreenCount() + " page(s), " + widgets.getPage(0).getChildCount()
                + " item(s), widget providers: " + AppWidgetManager.getInstance(launcher).getInstalledProviders().size());
        System.out.println("picture: target/start.png (" + picture.getWidth() + "x" + picture.getHeight() + ")");

        for (long end = System.currentTimeMillis() + 60000; hotWords(launcher).isEmpty() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        ArrayList<String> words = hotWords(launcher);
        launcher.workspace.showPage(launcher.workspace.indexOfScreen(launcher.workspace.getSearchPage()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        savePicture(launcher, "target/search.png");
        System.out.println("search page (target/search.png), hot words: " + words);
        View search = launcher.workspace.getSearchPage();
        if (!words.isEmpty()) {
            ((ViewGroup) search.findViewById(R.id.hot_words)).getChildAt(0).performClick();
            System.out.println("tap on '" + words.get(0) + "': " + browse(launcher));
        }
        TextView input = (TextView) search.findViewById(R.id.search_input);
        for (String typed : new String[] { "cheap flights", "" }) {
            input.setText(typed);
            input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            System.out.println("typed '" + typed + "': " + browse(launcher));
        }
        appHub(launcher);
        licence.stop(0);
        apkInstaller(launcher);
        licenceCheck();
    }

    /**
     * The app hub: the licence stand-in refused its removal, so message 25 puts the hub folder on
     * the home screen with the apps that the server lists (target/apphub.png); a tap downloads one.
     */
    static void appHub(Launcher launcher) throws Exception {
        for (long end = System.currentTimeMillis() + 60000; !launcher.getHandler().hasMessages(25) && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("app hub removal refused by the licence check: "
                + !mobi.ralvoto.utils.AlarmPrefs.getFlag(launcher, "remove_apphub_flag", false));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        AppHubTest.hubIcon(launcher).performClick();
        // the tap fetches the list again: the folder fills as the answers come
        ArrayList<String> apps = AppHubTest.hub(4);
        savePicture(launcher, "target/apphub.png");
        System.out.println("app hub folder (target/apphub.png): " + apps);
        // with the SD card in, a tap downloads the app there and hands it to the package installer
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        BubbleTextView app = AppHubTest.hubApp("Chess");
        app.performClick();
        System.out.println("tap on " + app.getLabel() + ": " + AppHubTest.awaitInstall(launcher));
        launcher.onHomeClick();
    }

    /** The APK installer from its desktop icon, over a folder with one APK file. */
    static void apkInstaller(Launcher launcher) throws Exception {
        cn.belrotor.launcher2.apkinstaller.ApkInstallActivity installer = ApkInstallerTest.open(launcher, "com.example.flashlight.apk");
        System.out.println("APK installer: " + ApkInstallerTest.rows(installer));
        savePicture(installer, "target/apkinstaller.png");
        android.widget.ListView list = (android.widget.ListView) installer.findViewById(R.id.app_list);
        ((cn.belrotor.launcher2.apkinstaller.AppViewHolder) list.getChildAt(1).getTag()).installButton.performClick();
        System.out.println("install of the second (target/apkinstaller.png): " + AppHubTest.awaitInstall(launcher));
    }

    /**
     * The licence check that the application's start scheduled: the clock reaches its alarm, the
     * licence stand-in refuses, TaskUI shows the refusal (saved to target/licence.png) and the
     * program shuts down, up to where TaskUI would end the process.
     */
    static void licenceCheck() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HttpServer licence = LicenseServer.start(app.getString(mobi.ralvoto.R.string.license_server));
        TaskServiceTest.sign(app);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        System.out.println("licence check due in " + (alarm.getTriggerAtMs() - System.currentTimeMillis()) / 1000 + " s");
        shadowOf(app).clearStartedServices();
        shadowOf(alarms).fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        TaskServiceTest.runStartedCheck(app);
        licence.stop(0);

        Robolectric.buildActivity(TaskUI.class, shadowOf(app).getNextStartedActivity()).setup();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        System.out.println("dialog: " + TaskServiceTest.texts(dialog));
        Bitmap picture = Bitmap.createBitmap(dialog.getWidth(), dialog.getHeight(), Bitmap.Config.ARGB_8888);
        dialog.draw(new Canvas(picture));
        FileOutputStream out = new FileOutputStream("target/licence.png");
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            System.out.println("broadcast: " + intent.getAction());
        }
        System.out.println("stopped: " + shadowOf(app).getNextStoppedService().getComponent().getShortClassName()
                + "; alarms left: " + shadowOf(alarms).getScheduledAlarms().size()
                + "; started: " + shadowOf(app).getNextStartedActivity().getComponent().getShortClassName()
                + " (there the process ends)");
    }
}
