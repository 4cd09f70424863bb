/*
 * Finds string resources for a locale. en_US and zh_CN return null, meaning the app's own
 * resources are used, while any other locale loads the resources of a matching language package
 * and wraps them in LocaleResources over the launcher's resources. The last locale tag and wrapped
 * resources are cached in static fields, so repeated calls for the same locale reuse one wrapper.
 */
package mobi.ralvoto.dialog.locale;

import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.view.LayoutInflater;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * 本地化管理
 */
public class LocaleManager {
    private static LocaleManager INSTANCE;
    private static LayoutInflater.Factory factory = new TextViewFactory();
    private static final Set supportedLocales = new HashSet(Arrays.asList("en_US", "zh_CN"));
    private static Resources localeResources;
    private static String currentLocale;

    private LocaleManager() {
        this.localeResources = null;
        this.currentLocale = null;
    }

    /**
     * Creates the instance lazily; its constructor clears the static cache fields.
     */
    public static LocaleManager getInstance(){
        if(INSTANCE == null) {
            INSTANCE = new LocaleManager();
        }
        return INSTANCE;
    }

    private static String getLocalePackage(Locale locale) {
        String localeTag = locale.getLanguage() + "_" + locale.getCountry();
        // Built-in locales such as en_US and zh_CN return null, meaning the app's own resources
        // are used. Any other locale maps to a separate package, for example fr_FR to
        // mobi.ralvoto.launcher.language.fr_FR.
        return supportedLocales.contains(localeTag) ? null : "mobi.ralvoto.launcher.language." + localeTag;
    }

    public Resources getLocalizedResources(Locale locale, PackageManager packageManager, Resources launcherResources) {
        if (locale == null) {
            return null;
        }
        String packageName = getLocalePackage(locale);
        if (packageName == null) {
            localeResources = null;
            return null;
        }
        // The first call records the locale and loads. Later calls return the cached wrapper for
        // the same tag, for example fr_FR twice, and reload when the tag changes or the earlier
        // load failed.
        if (currentLocale == null) {
            currentLocale = locale.toString();
        } else {
            String tag = locale.toString();
            if (tag.equals(currentLocale) && localeResources != null) {
                return localeResources;
            }
            currentLocale = tag;
        }
        try {
            Resources res = packageManager.getResourcesForApplication(packageName);
            if (res != null) {
                localeResources = new LocaleResources(launcherResources, res, packageName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            localeResources = null;
        }
        return localeResources;
    }
}
