/*
 * Robolectric tests that drive the theme manager grid, the theme chooser, the icon size change
 * screen and two wallpaper choosers, and check what each one stores under "current_theme" in the
 * "settings" preferences, what it sets as the system wallpaper, and whether it ends the process
 * and schedules a restart of Launcher. exits() installs a SecurityManager that turns System.exit
 * into an exception the test can see, so a step that ends the process can be run and observed.
 * idleUntil() pumps the main looper while the loaders finish on their own threads. titles, icon,
 * centre and pictures read the results back from views as text or pixel colours. Where a test
 * needs the launcher, it starts it through LauncherStart.start().
 */
package cn.belrotor.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.belrotor.ioslikeui.IosLikeDialogBuilder;
import cn.belrotor.theme.manager.DimenRes;
import cn.belrotor.theme.manager.IdRes;
import cn.belrotor.theme.manager.online.ChangedIconSizeActivity;
import cn.belrotor.theme.manager.ui.ThemeManagerActivity;
import cn.belrotor.theme.manager.ui.ThemeSelectActivity;
import cn.belrotor.theme2.IconThemeManagerTest;
import cn.belrotor.theme2.ThemeEntry;

import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowProcess;

/**
 * The theme manager, the theme chooser, the icon size change and the wallpaper choosers, with the
 * sample theme package (src/test/resources/sample_theme) installed or, as for a new user, none.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ThemeManagerTest {
    /**
     * This is the value that "current_theme" must hold after the manager applies the sample theme;
     * the chooser stores the same value followed by "/ralvoto_theme".
     */
    static final String THEME = IconThemeManagerTest.THEME;
    /**
     * A flattened component, installed with LauncherStart.installApp and later found in the dock
     * by its label "Browser".
     */
    static final String BROWSER = "com.android.browser/.BrowserActivity";
    /**
     * The cast requires the test application to be a LauncherApplication; the first test calls its
     * onCreate again to stand for a new process.
     */
    private LauncherApplication app;
    /**
     * Every screen under test writes its theme choice to this file under "current_theme", so the
     * asserts read it from here.
     */
    private SharedPreferences settings;

    @Before
    public void setUp() {
        app = (LauncherApplication) RuntimeEnvironment.getApplication();
        settings = app.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // The static flag lives as long as the JVM, so it is reset here to keep one test's icon
        // size change from showing up in the next.
        ChangedIconSizeActivity.changed = false;
        // The progress dialogs that theme changes show from their own threads cannot add a window
        // off the main thread here; the app's crash handler would then end the test process.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /** Runs a step that ends the process with System.exit: the exit is refused, and true if it came. */
    public static boolean exits(Runnable step) {
        // checkPermission is overridden to allow everything, so checkExit is the only check that
        // changes behaviour while the step runs.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // The message "exit" is the marker the catch below looks for, which tells a
                // refused exit apart from any other SecurityException.
                throw new SecurityException("exit");
            }
        });
        try {
            step.run();
            return false;
        } catch (RuntimeException e) {
            // Framework code may wrap the exit's exception before it reaches here, so the whole
            // cause chain is walked; any other failure is thrown on unchanged.
            for (Throwable t = e; t != null; t = t.getCause()) {
                if (t instanceof SecurityException && "exit".equals(t.getMessage())) {
                    return true;
                }
            }
            throw e;
        } finally {
            // The manager is removed whether the step returned, exited or failed, so later code
            // and later tests can exit normally again.
            System.setSecurityManager(null);
        }
    }

    /** Runs the main looper until the condition holds (the loaders work on their own threads). */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        // The loop gives up after 60 s of wall-clock time; each turn idles the main looper so
        // results posted by loader threads get delivered, then sleeps so those threads can make
        // progress.
        for (long end = System.currentTimeMillis() + 60000; !condition.call() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The condition is checked once more after the loop, so a timeout fails here with "timed
        // out" and the test does not go on with half-loaded views.
        assertTrue("timed out", condition.call());
    }

    /** The titles in the theme manager's grid. */
    static ArrayList<String> titles(AdapterView grid) {
        ArrayList<String> titles = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Passing a null convertView makes the adapter build a fresh view for each position,
            // so the titles of items that are not laid out are read as well.
            View item = grid.getAdapter().getView(i, null, grid);
            titles.add(((TextView) item.findViewById(IdRes.previewTitle)).getText().toString());
        }
        return titles;
    }

    static Bitmap icon(View view) {
        // The icon is the top compound drawable (index 1 of left, top, right, bottom); the cast
        // expects the launcher's ListenableBitmapDrawable.
        return ((ListenableBitmapDrawable) ((TextView) view).getCompoundDrawables()[1]).getBitmap();
    }

    static int centre(View view) {
        // The centre pixel is enough to tell the themed browser icon (yellow in the middle) apart
        // from the unthemed one.
        Bitmap b = icon(view);
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /** The middle colour of each picture that the gallery shows, 0 where it shows none. */
    static ArrayList<Integer> pictures(ViewGroup gallery) {
        ArrayList<Integer> colours = new ArrayList<Integer>();
        for (int i = 0; i < gallery.getChildCount(); i++) {
            Drawable picture = ((ImageView) gallery.getChildAt(i)).getDrawable();
            // Drawables that are not bitmaps, and empty slots, give 0, so the list stays aligned
            // with the child positions.
            Bitmap b = picture instanceof BitmapDrawable ? ((BitmapDrawable) picture).getBitmap() : null;
            colours.add(b == null ? 0 : b.getPixel(b.getWidth() / 2, b.getHeight() / 2));
        }
        return colours;
    }

    /** The alarm that restarts the process, with the activity it starts. */
    static Intent restartAlarm(Context context) {
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // getNextScheduledAlarm also removes the alarm from the shadow's list; the PendingIntent's
        // saved intent names the activity the restart would open.
        PendingIntent operation = shadowOf(alarms).getNextScheduledAlarm().operation;
        return shadowOf(operation).getSavedIntent();
    }

    @Test
    public void managerListsThemesAndApplyingOneRestartsTheLauncherWithItsIcons() throws Exception {
        IconThemeManagerTest.installSampleTheme(app);
        LauncherStart.installApp(BROWSER, "Browser");
        LauncherStart.installApp("com.example.mail/.Main", "Mail");
        final Launcher launcher = LauncherStart.start();
        View browser = launcher.toolbar.getChildAt(LauncherStart.labels(launcher.toolbar).indexOf("Browser"));
        // Before any theme is applied, the browser icon's centre is not yellow; the end of the
        // test checks that it turns yellow.
        assertFalse(centre(browser) == Color.YELLOW);

        // the hub's theme entry
        launcher.openThemes(launcher);
        // openThemes starts the manager for a result; the captured request is replayed later
        // through receiveResult, once cancelled and once with the manager's own result code.
        final ShadowActivity.IntentForResult opened = shadowOf(launcher).getNextStartedActivityForResult();
        final ThemeManagerActivity manager = Robolectric.buildActivity(ThemeManagerActivity.class, opened.intent)
                .setup().get();
        final AdapterView grid = (AdapterView) manager.findViewById(IdRes.gridView);
        // Two entries are expected: "Default" and the installed "Sample" theme.
        idleUntil(() -> grid.getAdapter().getCount() == 2);
        ArrayList<String> titles = titles(grid);
        assertTrue(titles.toString(), titles.contains("Default"));
        int sample = titles.indexOf("Sample");

        // a tap shows the theme's previews, Apply saves it and closes the manager
        grid.performItemClick(null, sample, sample);
        assertEquals(View.VISIBLE, manager.findViewById(IdRes.galleryContainer).getVisibility());
        ViewGroup gallery = (ViewGroup) manager.findViewById(IdRes.galleryView);
        assertEquals(2, gallery.getChildCount());
        // it opens on the second; dragged on past the first, it springs back there and lights its dot
        shadowOf(Looper.getMainLooper()).idle();
        float y = gallery.getHeight() / 2f;
        // The drag starts at x = 10 and moves 1.25 gallery widths to the right, which is past the
        // first preview; the gallery is expected to spring back to the first preview.
        WidgetPageTest.drag(gallery, 10, y, 10 + gallery.getWidth() * 5 / 4, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Bitmap shown = LauncherStart.savePicture(manager, "target/themepreviews.png");
        int[] at = new int[2];
        gallery.getLocationInWindow(at);
        int r = manager.getResources().getDimensionPixelSize(DimenRes.dotRadius);
        // The dots row is centred inside a strip that is pageHeight tall at the gallery's bottom,
        // and it is taken to be 10 dot radii wide. The first dot's centre lies 2r in from the
        // row's left edge, and the second lies 4r further on. For example, with r = 5 and a 720 px
        // gallery at x = 0, first = (720 - 50) / 2 + 10 = 345 and the second dot is at 365.
        int dots = at[1] + gallery.getHeight() - manager.getResources().getDimensionPixelSize(DimenRes.pageHeight) / 2;
        int first = at[0] + (gallery.getWidth() - 10 * r) / 2 + 2 * r;
        // The first dot is lit (white) and the second keeps the other colour.
        assertEquals(Arrays.asList(Color.WHITE, 0xff8e8e93),
                Arrays.asList(shown.getPixel(first, dots), shown.getPixel(first + 4 * r, dots)));
        manager.findViewById(IdRes.applyButton).performClick();
        assertTrue(manager.isFinishing());
        assertEquals(THEME, settings.getString("current_theme", null));

        // a manager left with Back changes nothing; one that applied restarts the launcher
        assertFalse(exits(() -> shadowOf(launcher).receiveResult(opened.intent, Activity.RESULT_CANCELED, null)));
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        // Only the result code that the manager set after Apply makes the launcher exit, kill its
        // own pid and schedule the restart alarm checked below.
        assertTrue(exits(() -> shadowOf(launcher).receiveResult(opened.intent, shadowOf(manager).getResultCode(), null)));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertEquals(Launcher.class.getName(), restartAlarm(app).getComponent().getClassName());

        // the new process: the saved theme is put in force and draws the icons, cached ones too:
        // its own browser icon, and the other apps on its red frame
        app.onCreate();
        Launcher restarted = LauncherStart.start();
        final View themed = restarted.toolbar.getChildAt(LauncherStart.labels(restarted.toolbar).indexOf("Browser"));
        ViewGroup page = restarted.workspace.getScreenAt(0);
        final View framed = page.getChildAt(LauncherStart.labels(page).indexOf("Mail"));
        // The themed browser icon has a yellow centre, and Mail keeps its own picture inside the
        // theme's frame, which is red at pixel (5, 5); both are polled because icons are redrawn
        // off the main thread.
        idleUntil(() -> centre(themed) == Color.YELLOW && icon(framed).getPixel(5, 5) == Color.RED);
        LauncherStart.savePicture(restarted, "target/theme.png");
    }

    @Test
    public void newUserSeesTheDefaultThemeAndApplyWaitsForAChoice() throws Exception {
        final ThemeManagerActivity manager = Robolectric.buildActivity(ThemeManagerActivity.class).setup().get();
        final AdapterView grid = (AdapterView) manager.findViewById(IdRes.gridView);
        idleUntil(() -> grid.getAdapter().getCount() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Default", titles(grid).get(0));
        // With nothing selected, Apply neither closes the manager nor stores a theme.
        manager.findViewById(IdRes.applyButton).performClick();
        assertFalse(manager.isFinishing());
        assertEquals(null, settings.getString("current_theme", null));
    }

    @Test
    public void chooserAppliesTheSelectedThemeAndRestartsItsHost() throws Exception {
        IconThemeManagerTest.installSampleTheme(app);
        // The chooser restarts through this host PendingIntent; the last asserts check that the
        // restart alarm opens Launcher.
        PendingIntent host = PendingIntent.getActivity(app, 0, new Intent(app, Launcher.class), 0);
        final ThemeSelectActivity select = Robolectric
                .buildActivity(ThemeSelectActivity.class, new Intent().putExtra("host", host)).setup().get();
        final AdapterView themes = (AdapterView) select.findViewById(IdRes.themeGallery);
        idleUntil(() -> themes.getAdapter().getCount() == 2);
        int sample = 0;
        // The order of the two entries is not fixed, so the sample theme's index is searched for;
        // the loop relies on the count of 2 checked above.
        while (!"Sample".equals(((ThemeEntry) themes.getAdapter().getItem(sample)).getConfig().themeName)) {
            sample++;
        }
        // the base theme has no previews; the sample theme shows its two
        ViewGroup previews = (ViewGroup) select.findViewById(IdRes.previewGallery);
        // With two entries, 1 - sample picks the other one: 0 becomes 1 and 1 becomes 0.
        themes.setSelection(1 - sample);
        // The clock is moved on 600 ms so any delayed update of the preview gallery runs before
        // its children are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(0, previews.getChildCount());
        themes.setSelection(sample);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(Arrays.asList(0xff9c27b0, 0xff009688), pictures(previews));

        // Apply in the chooser exits the process itself, with no result passed back to a caller,
        // and stores the theme with the "/ralvoto_theme" suffix.
        assertTrue(exits(() -> select.findViewById(IdRes.applyButton).performClick()));
        assertEquals(THEME + "/ralvoto_theme", settings.getString("current_theme", null));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertEquals(Launcher.class.getName(), restartAlarm(app).getComponent().getClassName());
    }

    @Test
    public void iconSizeChangeReappliesTheThemeAndStartsTheLauncher() {
        // The screen reads the package and class to start, and a PendingIntent, from these extras.
        Intent intent = new Intent(app, ChangedIconSizeActivity.class).putExtra("pkg", app.getPackageName())
                .putExtra("cls", Launcher.class.getName()).putExtra("pending_intent",
                        PendingIntent.getActivity(app, 0, new Intent(app, Launcher.class), 0));
        final ActivityController<ChangedIconSizeActivity> controller = Robolectric
                .buildActivity(ChangedIconSizeActivity.class, intent);
        // started before the process ends, so no alarm
        assertTrue(exits(() -> controller.setup()));
        // The Launcher start is recorded on the activity's shadow, because it happened before the
        // refused exit.
        assertEquals(Launcher.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        // no theme saved: the base theme
        assertEquals(app.getPackageName() + "/base_theme", settings.getString("current_theme", null));
    }

    /**
     * The launcher's menu (menu key), its Wallpaper button, and in the system's chooser of
     * SET_WALLPAPER the wallpaper chooser of that label, as started from there.
     */
    static Intent chooseWallpaperChooser(Launcher launcher, String label) {
        // Only a key-up of the menu key is sent; that is the event the launcher handles to open
        // its menu dialog.
        launcher.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        IosLikeDialogBuilder.getCurrentDialog().findViewById(4097).performClick();
        Intent chooser = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The system chooser wraps the real pick intent in EXTRA_INTENT; that inner intent is
        // resolved against the package manager.
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        for (ResolveInfo info : launcher.getPackageManager().queryIntentActivities(pick, 0)) {
            if (label.equals(info.loadLabel(launcher.getPackageManager()).toString())) {
                // The result is a copy of the pick intent aimed at the matched activity, as the
                // system chooser would start it.
                return new Intent(pick).setClassName(info.activityInfo.packageName, info.activityInfo.name);
            }
        }
        // The test fails here if no activity resolving the pick intent carries that label.
        throw new AssertionError(label + " is not offered");
    }

    @Test
    public void theLaunchersMenuSetsAWallpaperOfAnInstalledTheme() throws Exception {
        IconThemeManagerTest.installSampleTheme(app);
        Launcher launcher = LauncherStart.start();
        final cn.belrotor.theme.manager.ui.WallpaperChooser chooser = Robolectric.buildActivity(
                cn.belrotor.theme.manager.ui.WallpaperChooser.class, chooseWallpaperChooser(launcher, "Theme wallpapers"))
                .setup().get();
        final AdapterView gallery = (AdapterView) chooser.findViewById(IdRes.wallpaperGallery);
        // the app's own and the sample theme's two
        idleUntil(() -> gallery.getAdapter().getCount() == 3);
        // Position 1 is the first of the sample theme's pictures, after the app's own picture at
        // 0.
        gallery.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(0xff3f51b5, 0xffe91e63), pictures(gallery).subList(1, 3));
        chooser.findViewById(IdRes.setWallpaperButton).performClick();
        assertTrue(chooser.isFinishing());
        Bitmap set = shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        // The wallpaper that was set has, at its corner, the colour of the selected sample
        // picture.
        assertEquals(0xff3f51b5, set.getPixel(0, 0));
    }

    @Test
    public void launcherWallpaperPickerSetsTheAppsWallpaper() throws Exception {
        Launcher launcher = LauncherStart.start();
        WallpaperChooser chooser = Robolectric
                .buildActivity(WallpaperChooser.class, chooseWallpaperChooser(launcher, "Launcher")).setup().get();
        // The picture is loaded off the main thread, so the test waits until currentBitmap is set
        // before tapping the button.
        idleUntil(() -> chooser.currentBitmap != null);
        chooser.findViewById(IdRes.setWallpaperButton).performClick();
        assertTrue(chooser.isFinishing());
        Bitmap set = shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertEquals(0xff1e6b52, set.getPixel(0, 0));
    }
}
