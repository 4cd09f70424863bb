/*
 * Checks that IconCache turns launcher intents into items and picks the right bitmap for each.
 * Every test installs activities with one-colour icons in Robolectric's package manager, asks the
 * cache for an item and its drawable, and then reads pixel colours. Colours are used instead of
 * sizes, so the checks still hold when the cache scales or frames an icon. setUp brings the theme
 * engine back to the default theme before each test. applySampleTheme registers the sample theme
 * package with the package manager before it is applied.
 */
package cn.belrotor.launcher2.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import cn.belrotor.launcher2.AppItemInfo;
import cn.belrotor.launcher2.AtomItemInfo;
import cn.belrotor.launcher2.ItemInfo;
import cn.belrotor.launcher2.LauncherApplication;
import cn.belrotor.launcher2.ui.ios.IconSchemeHelper;
import cn.belrotor.theme2.IconThemeManager;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Native graphics mode makes Robolectric draw real pixels, so getPixel returns the colours that
 * were actually painted.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IconCacheTest {
    /**
     * This one name is used three times: as the key for the theme's Resources, as the installed
     * package and as the theme that is applied.
     */
    static final String THEME = "mobi.ralvoto.launcher.theme.sample";
    private LauncherApplication app;
    private IconCache cache;

    @Before
    public void setUp() {
        app = (LauncherApplication) RuntimeEnvironment.getApplication();
        cache = IconCache.getInstance(null);
        // the theme engine is a process singleton: once the init thread has made one, start each
        // test from the default theme
        app.getIconThemeManager();
        IconThemeManager.create(app);
    }

    /** The theme package of the theme engine's tests (src/test/resources/sample_theme). */
    private void applySampleTheme() throws Exception {
        // getResource returns null when sample_theme.apk is not on the test classpath, and then
        // this line fails with a NullPointerException.
        File apk = new File(getClass().getClassLoader().getResource("sample_theme.apk").toURI());
        // The theme's Resources read the APK's assets but use the host's display metrics and
        // configuration. Theme images are therefore resolved for the same screen as the launcher.
        AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getPath());
        Resources host = app.getResources();
        // Entries in this map are what the shadow package manager returns as the resources of that
        // package.
        ShadowPackageManager.resources.put(THEME, new Resources(assets, host.getDisplayMetrics(), host.getConfiguration()));
        // installPackage needs applicationInfo to be filled in, and both package names must equal
        // THEME for the theme to be found.
        PackageInfo info = new PackageInfo();
        info.packageName = THEME;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = THEME;
        shadowOf(app.getPackageManager()).installPackage(info);
        app.getIconThemeManager().applyTheme(THEME, 0);
    }

    /** Installs a launcher activity whose icon is one solid colour. */
    private Intent install(String pkg, String label, int color) throws Exception {
        // Names the activity after its package. For example, "com.example.mail" becomes
        // "com.example.mail.Main".
        return install(new ComponentName(pkg, pkg + ".Main"), label, color);
    }

    private Intent install(ComponentName cn, String label, int color) throws Exception {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // A non-localized label lets item titles come straight from the label, with no string
        // resource.
        pm.addActivityIfNotPresent(cn).nonLocalizedLabel = label;
        // The MAIN action plus the LAUNCHER category is what makes the activity count as a
        // launcher entry.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(cn, filter);
        // The icon is 48x48 and filled edge to edge with one colour, so any pixel of it shows that
        // colour.
        Bitmap b = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        pm.addActivityIcon(cn, new BitmapDrawable(app.getResources(), b));
        return Intent.makeMainActivity(cn);
    }

    private static int centre(Bitmap b) {
        // Reads the middle pixel, which is (24, 24) for a 48x48 bitmap. The middle is still the
        // app's colour after a theme frames the icon.
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    @Test
    public void installedAppGetsItemAndItsIcon() throws Exception {
        Intent intent = install("com.example.mail", "Mail", Color.RED);
        ItemInfo item = cache.createItem(intent);
        assertTrue(item instanceof AppItemInfo);
        assertEquals("Mail", item.getTitle());
        // getAppInfo is only checked after the item is in the model's workspace items, and it must
        // return that same object rather than a new one.
        app.getModel().workspaceItems.add(item);
        assertSame(item, cache.getAppInfo(intent));
        assertTrue(cache.isAvailable(intent.getComponent()));
        Bitmap icon = cache.getDrawable((AtomItemInfo) item).getBitmap();
        assertEquals(Color.RED, centre(icon));
        // assertSame proves the bitmap from getDrawable is the very instance the cache keeps, not
        // just an equal copy.
        assertSame(icon, cache.getCachedIcon((AtomItemInfo) item));
    }

    @Test
    public void themeFramesAppIconsAndReplacesTheOnesItDraws() throws Exception {
        Intent mail = install("com.example.mail", "Mail", Color.GREEN);
        Intent browser = install(new ComponentName("com.android.browser", "com.android.browser.BrowserActivity"),
                "Browser", Color.GREEN);
        // without a theme the app's own icon fills the launcher icon
        Bitmap plain = cache.getDrawable((AtomItemInfo) cache.createItem(mail)).getBitmap();
        // (5, 5) is near the corner. Unframed, the app's icon covers it, so it is green.
        assertEquals(Color.GREEN, plain.getPixel(5, 5));

        applySampleTheme();
        // the theme puts an app it has no icon for on its (red) frame, and draws its own browser icon
        Bitmap framed = cache.getDrawable((AtomItemInfo) cache.createItem(mail)).getBitmap();
        // With the theme applied, the same corner pixel shows the theme's red frame instead of the
        // green icon.
        assertEquals(Color.RED, framed.getPixel(5, 5));
        // The browser icon is also green, yet its centre is yellow, because the theme supplies an
        // icon of its own for it.
        assertEquals(Color.YELLOW, centre(cache.getDrawable((AtomItemInfo) cache.createItem(browser)).getBitmap()));
    }

    @Test
    public void customIconPathWinsOverAppIcon() throws Exception {
        AtomItemInfo item = (AtomItemInfo) cache.createItem(install("com.example.mail", "Mail", Color.RED));
        Intent other = install("com.example.maps", "Maps", Color.BLUE);
        // flattenToString gives "com.example.maps/com.example.maps.Main". The scheme URI built
        // from it points the mail item at the maps icon, so blue wins over red.
        item.setCustomIconPath(IconSchemeHelper.toSchemeUri(other.getComponent().flattenToString(), 1));
        assertEquals(Color.BLUE, centre(cache.getDrawable(item).getBitmap()));
    }

    @Test
    public void iconChainFallsBackToAppIconThenDefault() throws Exception {
        AtomItemInfo item = (AtomItemInfo) cache.createItem(install("com.example.mail", "Mail", Color.RED));
        // This component is not installed, so the custom path cannot be resolved and the item
        // keeps its own red icon.
        item.setCustomIconPath(IconSchemeHelper.toSchemeUri("com.example.gone/.Main", 1));
        assertEquals(Color.RED, centre(cache.getDrawable(item).getBitmap()));

        AtomItemInfo missing = (AtomItemInfo) cache.createItem(
                Intent.makeMainActivity(new ComponentName("com.example.gone", "com.example.gone.Main")));
        Bitmap icon = cache.getDrawable(missing).getBitmap();
        // An item whose app is missing gets the default bitmap. That bitmap is keyed by
        // AppItemInfo's class name and is the same instance decodeBitmap returns.
        assertSame(cache.decodeBitmap(AppItemInfo.class.getName()), icon);
    }
}
