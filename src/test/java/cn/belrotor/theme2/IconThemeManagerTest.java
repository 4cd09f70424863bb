/*
 * Robolectric tests that make a theme package visible to the package manager and then drive
 * ThemeScanner and IconThemeManager against it. installTheme runs before each test: it maps the
 * bundled sample_theme.apk's resources to THEME, installs a PackageInfo and an activity that
 * answers the first theme action, and gives APP a plain blue activity icon. The tests scan for
 * themes, apply THEME or a path inside it, and read pixels of icons drawn at 60 pixels to tell
 * which theme images were used. installSampleTheme is public and static, so it can also be called
 * from outside this class.
 */
package cn.belrotor.theme2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Installs the sample theme package (src/test/resources/sample_theme) and draws icons from it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IconThemeManagerTest {
    /**
     * THEME is both the package name and the packagePattern the scanner reports; applyTheme also
     * takes it with a "/designer_theme" suffix.
     */
    public static final String THEME = "mobi.ralvoto.launcher.theme.sample";
    /**
     * APP has no icon of its own in the theme, so its icon goes through the frame and mask path.
     */
    static final ComponentName APP = new ComponentName("com.example.app", "com.example.app.Main");

    private Application context;

    @Before
    public void installTheme() throws Exception {
        context = RuntimeEnvironment.getApplication();
        installSampleTheme(context);
        // A solid blue icon lets the pixel checks tell the app's own pixels from those that come
        // from theme images.
        shadowOf(context.getPackageManager()).addActivityIcon(APP, new ColorDrawable(Color.BLUE));
    }

    /** Installs the sample theme package in the package manager, as a theme app is installed. */
    public static void installSampleTheme(Context context) throws Exception {
        // The apk is read from the test classpath; File(URI) needs a "file:" URI, so the resource
        // must sit on disk and not inside a jar.
        File apk = new File(IconThemeManagerTest.class.getClassLoader().getResource("sample_theme.apk")
                .toURI());
        // The theme's resources come from their own AssetManager over the apk, not from the host's
        // assets.
        AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getPath());
        Resources host = context.getResources();
        // The Resources share the host's display metrics and configuration, so theme drawables
        // decode at the same density as the app's own.
        ShadowPackageManager.resources.put(THEME,
                new Resources(assets, host.getDisplayMetrics(), host.getConfiguration()));

        PackageInfo info = new PackageInfo();
        info.packageName = THEME;
        info.versionName = "2.0";
        // The ApplicationInfo carries the same package name as the PackageInfo, so lookups through
        // either agree.
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = THEME;
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        pm.installPackage(info);
        ComponentName activity = new ComponentName(THEME, THEME + ".El_themeActivity");
        pm.addActivityIfNotPresent(activity);
        // Without this filter the activity would not answer the action in
        // IconThemeManager.themePackages[0], and a scan for that action would not list the theme.
        pm.addIntentFilterForActivity(activity, new IntentFilter(IconThemeManager.themePackages[0]));
    }

    @Test
    public void themeIsFoundParsedAndDrawsAppIcons() {
        final List<ThemeInfo> found = new ArrayList<ThemeInfo>();
        // The assertions that follow run right after this call, so the test depends on every
        // onResult arriving before notifyThemes returns.
        ThemeScanner.notifyThemes(context, true, new ThemeLoadListener() {
            public void onProgress(int progress) {
            }

            public void onResult(Object result) {
                // the app's built-in theme is listed too
                if (THEME.equals(((ThemeInfo) result).packagePattern)) {
                    found.add((ThemeInfo) result);
                }
            }
        });
        // Exactly one match: the theme reported twice would fail here just as the theme not found
        // would.
        assertEquals(1, found.size());
        assertEquals(THEME, found.get(0).packagePattern);
        assertEquals("Sample", found.get(0).themeName);
        assertEquals("Tester", found.get(0).author);

        // 60 is the icon size in pixels; the pixel checks below use 30 as the centre.
        IconThemeManager manager = new IconThemeManager(context, 60);
        manager.applyTheme(THEME, 0);
        assertFalse(manager.isDefaultTheme());

        // The theme's own icon for the browser, decoded at icon size.
        Bitmap browser = manager.getBitmap(
                new ComponentName("com.android.browser", "com.android.browser.BrowserActivity"));
        assertEquals(60, browser.getWidth());
        assertEquals(Color.YELLOW, browser.getPixel(30, 30));

        // Any other app: its icon at half size on frame1 (frame2 is the shadow frame), cut by the
        // mask whose right half is clear.
        Bitmap app = manager.getBitmap(APP);
        assertEquals(60, app.getHeight());
        // A half-size icon centred in 60 pixels covers 15 to 44, so (5,5) lies outside it, (20,30)
        // falls in its left half and shows blue, and (45,30) lies outside it as well.
        assertEquals(Color.RED, app.getPixel(5, 5));
        assertEquals(Color.BLUE, app.getPixel(20, 30));
        assertEquals(Color.RED, app.getPixel(45, 30));

        // A bitmap themed the same way, as the calendar icon is.
        Bitmap plain = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        plain.eraseColor(Color.BLUE);
        // The Bitmap overload runs the same frame and mask steps, so the same three pixels must
        // give the same colours as for APP.
        Bitmap themed = manager.applyTheme(plain);
        assertEquals(Color.RED, themed.getPixel(5, 5));
        assertEquals(Color.BLUE, themed.getPixel(20, 30));
        assertEquals(Color.RED, themed.getPixel(45, 30));
    }

    @Test
    public void parserErrorPathsLeaveTheThemeUsable() {
        IconThemeManager manager = new IconThemeManager(context, 60);
        // icon_designer without icbk_transparent: applying looks up image 21, which it lacks.
        manager.applyTheme(THEME + "/designer_theme", 0);
        assertFalse(manager.isDefaultTheme());
        // The mask's text is padded with spaces and an unknown slot name is skipped: no images of
        // its own; the folder's ground (3), the mask (5), the badge backgrounds (10, 11) and the task
        // bar's tile (18) fall back to the default theme's.
        for (int i = 0; i < 22; i++) {
            // All 22 slots, 0 to 21, are checked against exactly that set, so an image in any
            // other slot fails, and the message names the slot.
            assertEquals("image " + i, i == 3 || i == 5 || i == 10 || i == 11 || i == 18, manager.getIcon(i) != null);
        }
        // scale_mode "middle" without a padding attribute draws with no padding.
        Bitmap app = manager.getBitmap(APP);
        assertNotNull(app);
        // With no padding the app's blue icon covers the centre, so no theme colour shows there.
        assertEquals(Color.BLUE, app.getPixel(30, 30));
    }
}
