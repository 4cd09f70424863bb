/*
 * Offers three ways to fill a caller's ThemeData. parseStream runs one ThemeParser pass over any
 * XML stream. applyDefaults builds a theme from a fixed list of drawable names inside a package.
 * applyTheme and applyConfig hand off to ThemeDrawableLoader and ThemeAssetLoader. Drawable
 * references are stored as "@drawable/name" strings rather than resolved ids.
 */
package cn.belrotor.theme2;

import android.content.ComponentName;
import android.content.res.Resources;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * Fills a ThemeData from an XML stream, from built-in drawable names, or through the newer
 * loaders.
 */
class ThemeDataLoader {

    static final String TAG = ThemeDataLoader.class.getName();

    static final String[] SCALE_MODE_NAMES = {
        "default",
        "full",
        "middle",
        "ralvoto",
        "custom",
        "ralvoto_no_ratio"
    };

    /**
     * Entry i maps RESOURCE_NAMES[i] to IconRenderer.themeActivities[entry], covering the first 13
     * names.
     */
    private final static int[] ICON_COMPONENT_INDEXES = {
        12, 11, 6, 4, 0, 15, 8, 3, 1, 7, 10, 9, 5
    };

    /**
     * Slots in ThemeData.images that take the last named drawables in applyDefaults.
     */
    private final static int[] BG_INDEXES = {
        20, 3, 19
    };

    /**
     * Order matters: applyDefaults reaches the last entries by offset from the end of the array.
     */
    private final static String[] RESOURCE_NAMES = {
        "music",
        "moxiu_sms",
        "moxiu_phone",
        "contacts",
        "moxiu_browser",
        "settings",
        "gallery",
        "camera",
        "calculator",
        "gmail",
        "market",
        "google_maps",
        "alarm_clock",
        "filemanager",
        "moxiu_sense",
        "qq",
        "weibo",
        "weixin",
        "moxiu_preview",
        "wallpaper",
        "moxiu_preview_thumb",

        "moxiu_pressed_background",
        "moxiu_all_apps_layout_bg",
        "moxiu_mainmenu_icon_background"
    };

    /**
     * Returns false on any parse error after printing the trace; d may already be partly filled.
     */
    protected static boolean parseStream(InputStream is, ThemeData d) {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // ThemeParser matches elements by localName, which only a namespace-aware parser fills
        // (Android's is by default, the JVM's is not).
        factory.setNamespaceAware(true);

        try {
            SAXParser parser = factory.newSAXParser();
            ThemeParser loader = new ThemeParser(d);
            parser.parse(is, loader);
            // validate runs only after a complete parse; a parse that throws skips it.
            d.validate();
            return true;
        } catch(Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Default layout with fixed drawable names. With 24 names and 3 bg slots, base is 21. Images
     * 20, 3 and 19 get names 20, 21 and 22. The background gets name 23, the wallpaper name 19 and
     * the preview name 18.
     */
    protected static void applyDefaults(String packageName, Resources resources, ThemeData d) {
        // RD and RS are the resource type names passed to getIdentifier, and RD also forms the
        // "@drawable/" prefix.
        String RD = "drawable";
        String RS = "string";
        if (resources != null) {
            // Without resources the theme name is left as it was, but the drawable paths below are
            // still filled.
            int id = resources.getIdentifier("moxiu_theme_name", RS, packageName);
            if (id != 0) {
                d.config.themeName = resources.getString(id);
            }
        }
        final String[] names = RESOURCE_NAMES;
        final int N = names.length;
        // names[23], the last entry, is the only background.
        d.backgrounds.add("@" + RD + "/" + names[N - 1]);
        final int[] bgIndexes = BG_INDEXES;
        final int base = N - bgIndexes.length;
        for (int i = 0, n = bgIndexes.length; i < n; i++) {
            // The extra minus one keeps the last name, already used as the background, out of the
            // image slots.
            int index = base + i - 1;
            d.images[bgIndexes[i]] = "@" + RD + "/" + names[index];
        }
        // index is 20 here, so the wallpaper is names[19] and the preview names[18], while
        // names[20] is the thumbnail checked next.
        int index = base - 1;
        d.wallpapers.add("@" + RD + "/" + names[index - 1]);
        String validGallery = "@" + RD + "/" + names[index - 2];
        d.previews.add(validGallery);
        // without a thumbnail drawable, fall back to the preview image if that one exists
        if (resources != null && d.images[20] != null && resources.getIdentifier(names[index], RD, packageName) == 0) {
            // index drops from 20 to 18, the preview name.
            index -= 2;
            // Image 20 becomes the preview path only when a drawable for names[18] exists;
            // otherwise it becomes null.
            String validThumb = resources.getIdentifier(names[index], RD, packageName) == 0 ? null : validGallery;
            d.images[20] = validThumb;
        }
        final int[] indexes = ICON_COMPONENT_INDEXES;
        for (int i = 0, n = indexes.length; i < n; i++) {
            // Only the first 13 names get icons, since the loop is bounded by the index table, not
            // by names.
            String name = "@" + RD + "/" + names[i];
            // The table reaches index 15, so IconRenderer.themeActivities needs at least 16
            // entries, each a flattened "package/class" string; unflattenFromString returns null
            // for one without a slash.
            String activity = IconRenderer.themeActivities[indexes[i]];
            ArrayList<ComponentName> components = new ArrayList<ComponentName>(1);
            // Each icon path maps to a one-element list holding the parsed activity component.
            components.add(ComponentName.unflattenFromString(activity));
            // The map is keyed by path, so a repeated path would replace its list rather than add
            // to it.
            d.icons.put(name, components);
        }
        d.validate();
    }

    /**
     * Reads the "theme_name" string first, then lets loadThemeXml fill the rest.
     */
    protected static void applyTheme(String packageName, Resources resources, ThemeData d) {
        String RS = "string";
        if (resources != null) {
            int id = resources.getIdentifier("theme_name", RS, packageName);
            if (id != 0) {
                d.config.themeName = resources.getString(id);
            }
        }
        // The name is set before loadThemeXml runs, so anything that method writes to the name
        // replaces it.
        ThemeDrawableLoader.loadThemeXml(packageName, resources, d);
    }

    protected static void applyConfig(String packageName, Resources resources, ThemeData d) {
        // No name lookup happens here first; the package's asset XMLs and strings drive
        // everything.
        ThemeAssetLoader.loadTheme(packageName, resources, d);
    }
}
