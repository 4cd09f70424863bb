/*
 * Checks that texts come from an installed language pack only when the device locale is one the
 * launcher does not hold itself. installPack fakes the pack: it loads language_pack.apk from the
 * test classpath into an AssetManager, registers Resources for it under the pack's name in
 * ShadowPackageManager and installs a matching PackageInfo, so LanguageManager finds it when the
 * launcher starts. clearButton reads the widget page's Clear button as drawn.
 */
package cn.belrotor.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.widget.TextView;

import java.io.File;

import cn.belrotor.ioslikeui.multilangsupport.LanguageManager;
import mobi.ralvoto.launcher6i.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Language packs: in a locale that the launcher does not hold itself, an installed package
 * mobi.ralvoto.launcher.language.<ll_CC> gives the texts it holds (here "Borrar" for the widget
 * page's Clear button, src/test/resources/language_pack), the launcher's own the rest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LanguagePackTest {

    /** Installs the test's Spanish pack under the name of the locale ll_CC. */
    static void installPack(String locale) throws Exception {
        String name = "mobi.ralvoto.launcher.language." + locale;
        AssetManager assets = new AssetManager();
        assets.addAssetPath(new File(LanguagePackTest.class.getClassLoader().getResource("language_pack.apk").toURI()).getPath());
        Resources host = RuntimeEnvironment.getApplication().getResources();
        // The pack's Resources take the host's display metrics and configuration, so they resolve
        // in the same locale as the launcher.
        ShadowPackageManager.resources.put(name, new Resources(assets, host.getDisplayMetrics(), host.getConfiguration()));
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    static String clearButton(Launcher launcher) {
        return ((TextView) launcher.findViewById(R.id.widget_search_clear)).getText().toString();
    }

    @Test
    @Config(qualifiers = "es-rES")
    public void anInstalledPackGivesItsTexts() throws Exception {
        installPack("es_ES");
        Launcher launcher = LauncherStart.start();
        assertTrue(LanguageManager.getInstance().hasLanguagePackage());
        // The pack's text reaches both the drawn button and getString for the same id.
        assertEquals("Borrar", clearButton(launcher));
        assertEquals("Borrar", launcher.getString(R.string.widget_search_clear));
        // theme_apply is not in the pack, so the launcher's own text shows.
        assertEquals("Apply", launcher.getString(R.string.theme_apply));
    }

    /** Without a pack, and in a locale that the launcher holds itself even with one, its own texts show. */
    @Test
    public void otherwiseTheLauncherKeepsItsOwnTexts() throws Exception {
        RuntimeEnvironment.setQualifiers("fr-rCA");
        assertEquals("Clear", clearButton(LauncherStart.start()));
        assertFalse(LanguageManager.getInstance().hasLanguagePackage());
        // Without a pack the launcher keeps "Clear" and logs, under the "multi-language" tag, the
        // package name it looked for.
        assertTrue(ShadowLog.getLogsForTag("multi-language").get(0).msg.contains("mobi.ralvoto.launcher.language.fr_CA"));

        // A German pack is installed, yet the launcher holds de-rDE itself, so its own text still
        // shows and no pack counts as loaded.
        installPack("de_DE");
        RuntimeEnvironment.setQualifiers("de-rDE");
        assertEquals("Clear", clearButton(LauncherStart.start()));
        assertFalse(LanguageManager.getInstance().hasLanguagePackage());
    }
}
