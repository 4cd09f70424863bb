/*
 * Keeps the launcher's icon theme state: a default loader built from this app's own resources, and
 * an optional current loader set by applyTheme. Nearly every query asks the current loader first
 * and the default one otherwise. applyTheme releases the old loader, drops the cached masks,
 * builds a loader by version and keeps it only if it reports ready, then tells the listener. Masks
 * for indexes 0 to 10 are cached through weak references, and a per-index flag decides whether a
 * missing themed mask falls back to the default. Static state shared by all instances holds the
 * last manager built, the 33 resource ids and the density suffix.
 */
package cn.belrotor.theme2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;

import cn.belrotor.lib.BitmapUtils;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.WeakHashMap;

public class IconThemeManager {
    static final String TAG = IconThemeManager.class.getName();

    /**
     * Icon dimensions built from the size given to the constructor; applyTheme and applyMask size
     * their bitmaps from its width and height.
     */
    protected IconMetrics sizeInfo;

    private Context context;

    /**
     * The manager built most recently; each constructor call replaces it, and getInstance builds a
     * new one only while it is null.
     */
    private static IconThemeManager instance = null;

    /**
     * Weak slots for mask indexes 0 to 10, filled by getIcon and emptied by clearBitmapCache; the
     * garbage collector may clear any slot at any time.
     */
    private WeakReference[] bitmapCache;
    /**
     * A component that is a key here makes hasIcon answer true, whatever theme is active.
     */
    private WeakHashMap componentCache;

    /**
     * Set in init and never set back to null, so the methods below use it without a null check as
     * the fallback loader.
     */
    private ThemeIconLoader defaultTheme;
    /**
     * Null while the default theme is active; applyTheme keeps a new loader here only when it
     * reports ready.
     */
    private ThemeIconLoader currentTheme;

    /**
     * Told about applied and unloaded themes when it is non-null.
     */
    private ThemeListener listener;

    /**
     * Returns the shared manager, or builds one from the context; the constructor stores it, so
     * later calls return that same object.
     */
    public static IconThemeManager getInstance(Context context) {
        return null != instance ? instance : create(context);
    }

    /**
     * Copies the ids of a typed array resource into the static resourceIds table, cut to its 33
     * slots and zero-filling the rest. A 5-entry array fills slots 0 to 4 and clears 5 to 32; a
     * 40-entry array keeps only its first 33. If the resource is missing, the table keeps its old
     * contents.
     */
    public static void loadResourceIds(Resources resources, int resId) {
        try {
            TypedArray array = null;
            int count = 0;
            int len = resourceIds.length;
            array = resources.obtainTypedArray(resId);
            count = array.length();
            if (count > len) {
                count = len;
            }
            for (int i = 0; i < count; ++i) {
                resourceIds[i] = array.getResourceId(i, 0);
            }
            for (int i = count; i < len; ++i) {
                resourceIds[i] = 0;
            }
            array.recycle();
        } catch (Resources.NotFoundException e) {
        }
    }

    /**
     * Sizes icons at 60 density-independent pixels: density 2.0 gives 120 px and suffix _xhdpi,
     * density 1.0 gives 60 px and _mdpi.
     */
    public static IconThemeManager create(Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        int size = (int) (metrics.density * 60.0f);
        return new IconThemeManager(context, size);
    }

    public IconThemeManager(Context context, int size) {
        init(context, size);
        // Registering here means that a direct construction also becomes the instance that
        // getInstance returns.
        instance = this;
    }

    /**
     * Sets the static density suffix from the size before the default theme is built. It then
     * gives that loader a shape override and creates the empty caches.
     */
    private void init(Context context, int size) {
        this.context = context;
        sizeInfo = new IconMetrics(size);
        updateDensitySuffix(size);
        defaultTheme = loadDefaultTheme(context);
        defaultTheme.setShapeOverride(true);
        componentCache = new WeakHashMap();
        bitmapCache = new WeakReference[11];
    }

    private ThemeIconLoader loadDefaultTheme(Context context) {
        ThemeIconLoader loader = null;
        String packageName = context.getPackageName();
        Resources resources = context.getResources();
        // A theme is taken from the first entry of this app's ralvoto_theme array, as
        // "package/theme"; if the array is missing or the loader is invalid, the plain default
        // loader is used.
        int resId = resources.getIdentifier("ralvoto_theme", "array",
                packageName);
        if (resId != 0) {
            String[] themes = resources.getStringArray(resId);
            if (themes != null && themes.length > 0) {
                // Only the first entry of the array is used here; later entries are ignored.
                loader = new ThemeIconLoader(this, context, packageName + "/"
                        + themes[0]);
            }
        }
        if (null == loader || !loader.isReady()) {
            loader = new ThemeIconLoader(this, context);
        }
        return loader;
    }

    /**
     * Switches the active theme. Passing null, the default theme's own path or this app's package
     * name releases any current theme and leaves the default active.
     */
    public void applyTheme(String packageName, int version) {
        releaseTheme();
        // Cached masks belong to the previous theme, so they are dropped before the new loader is
        // asked for any mask.
        clearBitmapCache();
        if (packageName != null) {
            // && binds tighter than ||, so the own-package test still applies when defaultTheme or
            // its path is null.
            if (null != defaultTheme && null != defaultTheme.themePath
                    && packageName.equals(defaultTheme.themePath)
                    || packageName.equals(context.getPackageName())) {
                return;
            }
            // An unknown version gives null from createTheme, which leaves the default theme active.
            currentTheme = createTheme(packageName, version);
            if (null == currentTheme) {
                return;
            }
            // currentTheme is already set here, so getIcon(21) asks the new loader first.
            // fallbackFlags[21] is false, so a missing mask stays null and is not taken from the
            // default. Index 21 lies above the cached range and is read fresh.
            if (currentTheme.isShapeSupportedByDefault()) {
                Bitmap overlay = getIcon(21);
                Bitmap bg = BitmapUtils.scaleBitmap(overlay, sizeInfo.width, sizeInfo.height);
                currentTheme.setShadow(-1, bg);
            }
            // A loader that isn't ready is dropped without a listener call, which leaves the
            // default theme active.
            if (!currentTheme.isReady()) {
                currentTheme = null;
            } else {
                if (null != listener) {
                    listener.onThemeApplied(this, packageName, version);
                }
            }
        }
    }

    /**
     * Returns the current loader's path, or the default's path when there is no current theme or
     * its path is null.
     */
    public String getThemePackage() {
        String name = null;
        if (null != currentTheme) {
            name = currentTheme.themePath;
        }
        if (null == name && null != defaultTheme) {
            name = defaultTheme.themePath;
        }
        return name;
    }

    /**
     * Only a current loader that is ready is released and reported; the listener gets its path
     * after the release.
     */
    public void releaseTheme() {
        if (null != currentTheme && currentTheme.isReady()) {
            // The path is read before release, so it can still be handed to the listener.
            String prefix = currentTheme.themePath;
            currentTheme.release();
            currentTheme = null;
            if (null != listener) {
                listener.onThemeUnloaded(this, prefix);
            }
        }
    }

    /**
     * Clears only the references; the bitmaps themselves are not recycled here.
     */
    public void clearBitmapCache() {
        WeakReference[] references = bitmapCache;
        for (int i = 0, len = references.length; i < len; ++i) {
            if (null != references[i]) {
                references[i] = null;
            }
        }
    }

    /**
     * Returns the mask bitmap for indexes 0 to 21; 22 and above give null. Indexes 0 to 10 come
     * from the weak cache while the referent is alive. With a current theme, a missing mask comes
     * from the default only where fallbackFlags allows: index 3 (flag true) falls back, index 1
     * (flag false) stays null.
     */
    public Bitmap getIcon(int index) {
        Bitmap ret = null;
        if (index >= 22) {
            return ret;
        }
        if (index <= 10 && null != bitmapCache[index]) {
            ret = (Bitmap) bitmapCache[index].get();
            if (null != ret) {
                return ret;
            }
        }
        if (null != currentTheme) {
            ret = currentTheme.loadMask(index);
            if (null == ret && fallbackFlags[index]) {
                ret = defaultTheme.loadMask(index);
            }
        } else {
            ret = defaultTheme.loadMask(index);
        }
        // A null result is cached too; its reference yields null, so the next call loads the mask
        // again.
        if (index <= 10) {
            bitmapCache[index] = new WeakReference<Bitmap>(ret);
        }
        return ret;
    }

    /**
     * Parses the flattened component name stored at that index of IconRenderer.themeActivities;
     * indexes from 33 up give null.
     */
    public static ComponentName getComponentName(int index) {
        if (index < 33) {
            String flatten = IconRenderer.themeActivities[index];
            return ComponentName.unflattenFromString(flatten);
        } else {
            return null;
        }
    }

    /**
     * Resolves a slot filled by loadResourceIds. An id of 0 marks an empty slot and gives null, as
     * does an id the resources can't find.
     */
    public Drawable getDrawable(int index) {
        Drawable d = null;
        if (resourceIds != null && resourceIds.length > index) {
            int id = resourceIds[index];
            if (id != 0) {
                try {
                    d = context.getResources().getDrawable(id);
                } catch (Resources.NotFoundException e) {
                }
            }
        }
        return d;
    }

    /**
     * Renders the slot's drawable through the active loader, with color 0 and that loader's own
     * scale mode.
     */
    public Bitmap getDrawableBitmap(int index) {
        Drawable d = getDrawable(index);
        Bitmap b = null;
        if (null != d) {
            if (null != currentTheme) {
                b = currentTheme.composeDrawable(d, 0, currentTheme.themeConfig.scaleMode);
            } else {
                b = defaultTheme.composeDrawable(d, 0, defaultTheme.themeConfig.scaleMode);
            }
        }
        return b;
    }

    /**
     * Frame bitmaps come from the active loader only, with no fallback to the default.
     */
    public Bitmap getIconBitmap(int index) {
        Bitmap b = null;
        if (null != currentTheme) {
            b = currentTheme.loadFrame(index);
        } else {
            b = defaultTheme.loadFrame(index);
        }
        return b;
    }

    /**
     * Tries, in order, an explicit mapping for the component in the current theme, then one in the
     * default theme, then the active loader's generic rendering with id and format 0.
     */
    public Bitmap getAppIcon(int index) {
        Bitmap b = null;
        if (index < 33) {
            ComponentName cm = ComponentName.unflattenFromString(IconRenderer.themeActivities[index]);
            if (null != currentTheme) {
                if (currentTheme.hasComponent(cm))
                    b = currentTheme.getComponentIcon(cm, 0, 0);
            }
            if (null == b && defaultTheme.hasComponent(cm)) {
                b = defaultTheme.getComponentIcon(cm, 0, 0);
            }
            if (null == b) {
                b = getBitmap(cm, 0, 0);
            }
        }
        return b;
    }

    public Bitmap getBitmap(ComponentName cn, int id, int format) {
        Bitmap b = null;
        if (null != currentTheme) {
            b = currentTheme.getComponentIcon(cn, id, format);
        } else {
            b = defaultTheme.getComponentIcon(cn, id, format);
        }
        return b;
    }

    public Bitmap getBitmap(ComponentName cn) {
        // The component's hash code serves as the id, so cn must not be null.
        return getBitmap(cn, cn.hashCode(), 0);
    }

    /**
     * @param cm
     * @return True if the component is cached or the active theme has an icon
     *         for it
     */
    public boolean hasIcon(ComponentName cm) {
        if (componentCache.containsKey(cm)) {
            return true;
        }
        if (null != currentTheme) {
            return currentTheme.hasComponent(cm);
        } else {
            return defaultTheme.hasComponent(cm);
        }
    }

    /**
     * Delegates to the active loader's composeIcon; nothing here scales the bitmap itself.
     */
    public Bitmap scaleBitmap(Bitmap bitmap, int resultWidth, int resultHeight) {
        Bitmap b = null;
        if (null != currentTheme) {
            b = currentTheme.composeIcon(bitmap, resultWidth, resultHeight);
        } else {
            b = defaultTheme.composeIcon(bitmap, resultWidth, resultHeight);
        }
        return b;
    }

    /**
     * Composes the drawable through the active loader with the given color and scale mode.
     */
    public Bitmap toBitmap(Drawable drawable, int color, int scaleMode) {
        Bitmap b = null;
        if (null != currentTheme) {
            b = currentTheme.composeDrawable(drawable, color, scaleMode);
        } else {
            b = defaultTheme.composeDrawable(drawable, color, scaleMode);
        }
        return b;
    }

    public InputStream openIconStream(int index) {
        InputStream stream = null;
        if (null != currentTheme) {
            stream = currentTheme.openStream(index);
        } else {
            stream = defaultTheme.openStream(index);
        }
        return stream;
    }

    public Context getContext() {
        return context;
    }

    /** The size the icons are made at. */
    public IconMetrics getSizeInfo() {
        return sizeInfo;
    }

    /**
     * Adds the active loader's names to the list and returns that loader's result.
     */
    public boolean loadIconList(ArrayList list) {
        if (null != currentTheme) {
            return currentTheme.collectNames(list);
        } else {
            return defaultTheme.collectNames(list);
        }
    }

    public Bitmap getNamedIcon(String index) {
        Bitmap b = null;
        if (null != currentTheme) {
            b = currentTheme.loadBitmapByName(index);
        } else {
            b = defaultTheme.loadBitmapByName(index);
        }
        return b;
    }

    /**
     * The getters from here to getIconShape each read one themeConfig field of the active loader;
     * this one returns calendarEnabled.
     */
    public boolean isMaskEnabled() {
        if (null != currentTheme) {
            return currentTheme.themeConfig.calendarEnabled;
        } else {
            return defaultTheme.themeConfig.calendarEnabled;
        }
    }

    /**
     * Returns the reflection flag.
     */
    public boolean isWrapEnabled() {
        if (null != currentTheme) {
            return currentTheme.themeConfig.reflection;
        } else {
            return defaultTheme.themeConfig.reflection;
        }
    }

    /**
     * Returns themeConfig.textShadowColor.
     */
    public int getIconCount() {
        if (null != currentTheme) {
            return currentTheme.themeConfig.textShadowColor;
        } else {
            return defaultTheme.themeConfig.textShadowColor;
        }
    }

    /**
     * Returns textShadowDx; getIconRatio returns textShadowDy and getIconSpacing returns
     * textShadowRadius.
     */
    public float getIconScale() {
        if (null != currentTheme) {
            return currentTheme.themeConfig.textShadowDx;
        } else {
            return defaultTheme.themeConfig.textShadowDx;
        }
    }

    public float getIconRatio() {
        if (null != currentTheme) {
            return currentTheme.themeConfig.textShadowDy;
        } else {
            return defaultTheme.themeConfig.textShadowDy;
        }
    }

    public float getIconSpacing() {
        if (null != currentTheme) {
            return currentTheme.themeConfig.textShadowRadius;
        } else {
            return defaultTheme.themeConfig.textShadowRadius;
        }
    }

    /**
     * Returns clickColor.
     */
    public int getIconStyle() {
        if (null != currentTheme) {
            return currentTheme.themeConfig.clickColor;
        } else {
            return defaultTheme.themeConfig.clickColor;
        }
    }

    /**
     * Returns weekSize; getIconOpacity returns weekBottom and getIconLayer returns weekColor.
     */
    public float getIconAlpha() {
        if (null != currentTheme) {
            return currentTheme.themeConfig.weekSize;
        } else {
            return defaultTheme.themeConfig.weekSize;
        }
    }

    public float getIconOpacity() {
        if (null != currentTheme) {
            return currentTheme.themeConfig.weekBottom;
        } else {
            return defaultTheme.themeConfig.weekBottom;
        }
    }

    public int getIconLayer() {
        if (null != currentTheme) {
            return currentTheme.themeConfig.weekColor;
        } else {
            return defaultTheme.themeConfig.weekColor;
        }
    }

    /**
     * Returns daysSize; getIconOffsetY returns daysBottom and getIconShape returns daysColor.
     */
    public float getIconOffsetX() {
        if (null != currentTheme) {
            return currentTheme.themeConfig.daysSize;
        } else {
            return defaultTheme.themeConfig.daysSize;
        }
    }

    public float getIconOffsetY() {
        if (null != currentTheme) {
            return currentTheme.themeConfig.daysBottom;
        } else {
            return defaultTheme.themeConfig.daysBottom;
        }
    }

    public int getIconShape() {
        if (null != currentTheme) {
            return currentTheme.themeConfig.daysColor;
        } else {
            return defaultTheme.themeConfig.daysColor;
        }
    }

    /**
     * Loads the font named by the active config's daysFont. A current theme with no font gets a
     * fixed fallback font from the default theme's assets, not from its own. A font that fails to
     * load gives null.
     */
    public Typeface getTypeface() {
        String font = null;
        AssetManager assets = null;
        if (null != currentTheme) {
            font = currentTheme.themeConfig.daysFont;
            if (null == font) {
                font = "fonts/HelveticaNeueLTStd_Bd.otf";
                assets = defaultTheme.resources.getAssets();
            } else {
                assets = currentTheme.resources.getAssets();
            }
        } else {
            font = defaultTheme.themeConfig.daysFont;
            if (null == font) {
                font = "fonts/HelveticaNeueLTStd_Bd.otf";
            }
            assets = defaultTheme.resources.getAssets();
        }
        Typeface tf = null;
        try {
            if (null != font && null != assets) {
                tf = Typeface.createFromAsset(assets, font);
            }
        } catch (Exception e) {
        }
        return tf;
    }

    /**
     * Calendar icon values, read by CalendarItemInfo when it draws the date on the themed icon.
     */
    public boolean isThemeEnabled() {
        // The same as isMaskEnabled, so it reads the active config's calendarEnabled.
        return isMaskEnabled();
    }

    /**
     * Composes the bitmap through the active loader, passing a width and height of 0.
     */
    public Bitmap applyTheme(Bitmap bitmap) {
        return scaleBitmap(bitmap, 0, 0);
    }

    public Typeface getDateTypeface() {
        return getTypeface();
    }

    /**
     * The date getters read the days values (daysColor, daysSize, daysBottom) and the week getters
     * read the week values (weekColor, weekSize, weekBottom), each through a getter above.
     */
    public int getDateColor() {
        return getIconShape();
    }

    public float getDateTextScale() {
        return getIconOffsetX();
    }

    public float getDateBaseline() {
        return getIconOffsetY();
    }

    public int getWeekColor() {
        return getIconLayer();
    }

    public float getWeekTextScale() {
        return getIconAlpha();
    }

    public float getWeekBaseline() {
        return getIconOpacity();
    }

    /**
     * Collects the packages answering the given intent action. For the Ralvoto
     * action, only packages holding theme resources are listed, either as the
     * package name or as "package/theme" for every entry of its ralvoto_theme
     * array.
     * 
     * @param context
     * @param manager
     * @param pattern
     */
    public static List queryThemes(Context context, PackageManager manager,
            String pattern) {
        // A set lists a package that answers with several activities only once; the returned list
        // follows the set's iteration order, not the query order.
        HashSet set = new HashSet();
        // Name checks apply only when the action is a suffix of the first themePackages entry, for
        // example that exact action. For any other action, every package is listed by its bare
        // name.
        boolean checkNames = themePackages[0].endsWith(pattern);
        Intent intent = new Intent(pattern);
        List<ResolveInfo> infos = manager.queryIntentActivities(intent, 0);
        for (ResolveInfo info : infos) {
            // Prefers resolvePackageName, then the activity's package and, when there is no
            // activity, the service's package.
            String pkgName = info.resolvePackageName;
            if (null == pkgName) {
                ComponentInfo ai = info.activityInfo;
                if (null == ai) {
                    ai = info.serviceInfo;
                }
                pkgName = ai.applicationInfo.packageName;
            }
            // matches() tests the whole name: mobi.ralvoto.launcher4 matches, while
            // mobi.ralvoto.launcher.x does not, because the letter class after the prefix admits
            // no dot.
            if (checkNames && null != pkgName) {
                // Other launcher builds under the ralvoto launcher prefix are skipped, but never
                // this app itself.
                if (!pkgName.equals(context.getPackageName())
                        && pkgName.matches("mobi.ralvoto.launcher[a-zA-Z0-9]*")) {
                    Log.d(TAG, "queryThemeListEx skip pak:" + pkgName);
                    continue;
                }
                // A package whose resources can't be opened is logged and left out.
                try {
                    Resources resources = manager
                            .getResourcesForApplication(pkgName);
                    int resId = resources.getIdentifier("ralvoto_theme",
                            "array", pkgName);
                    String[] themes = null;
                    if (resId != 0) {
                        themes = resources.getStringArray(resId);
                    }
                    // A package with no ralvoto_theme array is listed under its bare name only if
                    // it has a base_theme or ralvoto_theme raw resource.
                    if (null == themes || themes.length == 0) {
                        resId = resources.getIdentifier("base_theme", "raw",
                                pkgName);
                        if (resId == 0) {
                            resId = resources.getIdentifier("ralvoto_theme",
                                    "raw", pkgName);
                        }
                        if (resId != 0) {
                            set.add(pkgName);
                        }
                    } else {
                        // Each array entry names a raw resource, possibly written as @type/name;
                        // only entries that resolve are listed, as package/entry.
                        for (int i = 0; i < themes.length; ++i) {
                            resId = getResourceId(resources, pkgName,
                                    themes[i], "raw");
                            if (resId != 0) {
                                set.add(pkgName + "/" + themes[i]);
                            }
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                set.add(pkgName);
            }
        }

        List list = new ArrayList();
        for (Object object : set) {
            list.add((String) object);
        }
        return list;
    }

    public static int getResourceId(Resources resources, String packageName,
            String name, String defType) {
        int result = 0;
        if (name.charAt(0) == '@') {
            final int pos = name.indexOf('/', 1);
            if (pos > 1 && pos < name.length()) {
                defType = name.substring(1, pos);
                name = name.substring(pos + 1);
            } else {
                return result;
            }
        }
        result = resources.getIdentifier(name, defType, packageName);
        return result;
    }

    /**
     * Returns 0 for this app's base theme path or for any name containing the lower-cased first
     * themePackages entry. It returns -1 otherwise and for null. The loop checks only that first
     * entry, so 0 is the only index it can find.
     */
    public static final int getThemeIndex(Context context, String pkg) {
        int ret = -1;
        if (null != pkg) {
            String basePackage = ThemeScanner.getBaseThemePackage(context);
            if (basePackage.equals(pkg)) {
                ret = 0;
            } else {
                for (int i = 0; i < 1; ++i) {
                    if (pkg.contains(themePackages[i].toLowerCase())) {
                        ret = i;
                        break;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * The version picks the loader class: 0, 2 and 3 build a ThemeIconLoader with that version, 1
     * builds a ThemeView, and any other value gives null.
     */
    public ThemeIconLoader createTheme(String path, int version) {
        ThemeIconLoader theme = null;
        switch (version) {
        case 0:
            theme = new ThemeIconLoader(this, context, path, version);
            break;
        case 1:
            theme = new ThemeView(this, context, path);
            break;
        case 2:
        case 3:
            theme = new ThemeIconLoader(this, context, path, version);
            break;
        }
        return theme;
    }

    /**
     * Picks the density suffix matching the icon size; sizes above 132 keep
     * the previous suffix.
     * 
     * @param size
     *            : width of the app's icons on launcher
     * @return the current density suffix
     */
    public static String updateDensitySuffix(int size) {
        // Each bound is an inclusive upper limit: 60 gives _mdpi, 90 gives _hdpi and 120 gives
        // _xhdpi. The suffix is static, so the latest call holds for every manager.
        if (size <= 42) {
            densitySuffix = "_tdpi";
        } else if (size <= 57) {
            densitySuffix = "_ldpi";
        } else if (size <= 72) {
            densitySuffix = "_mdpi";
        } else if (size <= 89) {
            densitySuffix = "_mhdpi";
        } else if (size <= 114) {
            densitySuffix = "_hdpi";
        } else if (size <= 132) {
            densitySuffix = "_xhdpi";
        }
        return densitySuffix;
    }

    public static String getDensitySuffix() {
        return densitySuffix;
    }

    /**
     * Also true when a current loader exists but isn't ready.
     */
    public boolean isDefaultTheme() {
        return null == currentTheme || !currentTheme.isReady();
    }

    public String getThemeName() {
        if (null != currentTheme) {
            // The name lies between the last '.' and the first '/', e.g. "a.b.pack/x" → "pack". A
            // path with no '/' ends at its end; one whose last '.' comes after the '/' throws.
            int end = currentTheme.themePath.indexOf('/');
            return currentTheme.themePath.substring(
                    1 + currentTheme.themePath.lastIndexOf('.'),
                    end < 0 ? currentTheme.themePath.length() : end);
        } else {
            // Takes the text between the default path's last '.' and its first '/', so that path
            // must hold a '/' after its last '.'.
            return defaultTheme.themePath.substring(
                    1 + defaultTheme.themePath.lastIndexOf('.'),
                    defaultTheme.themePath.indexOf('/'));
        }
    }

    /**
     * Reports the active loader's shouldScale.
     */
    public boolean isBackgroundEnabled() {
        if (null != currentTheme) {
            return currentTheme.shouldScale();
        } else {
            return defaultTheme.shouldScale();
        }
    }

    /**
     * Reports the active loader's shouldClip.
     */
    public boolean isFrameEnabled() {
        boolean enabled = true;
        if (null != currentTheme) {
            enabled = currentTheme.shouldClip();
        } else {
            enabled = defaultTheme.shouldClip();
        }
        return enabled;
    }

    /**
     * True with no current theme; otherwise, whether the current loader has a cover.
     */
    public boolean isRounded() {
        boolean ret = true;
        if (null != currentTheme) {
            ret = currentTheme.hasCover();
        }
        return ret;
    }

    // true when no theme is applied
    public boolean isCustomized() {
        // With a theme applied, this is that loader's isShapeSupportedByDefault.
        return currentTheme != null ? currentTheme.isShapeSupportedByDefault()
                : true;
    }

    /**
     * Non-zero only when the active config's scaleMode is 4, in which case the loader's getScale
     * is returned; any other mode gives 0.
     */
    public float getScaleFactor() {
        float factor = 0.0f;
        if (null != currentTheme) {
            if (currentTheme.themeConfig.scaleMode == 4) {
                factor = currentTheme.getScale();
            }
        } else {
            if (defaultTheme.themeConfig.scaleMode == 4) {
                factor = defaultTheme.getScale();
            }
        }
        return factor;
    }

    /**
     * The current theme's iconCount, plus one when it supports shapes by default, so 5 becomes 6.
     * The default theme's count is returned unchanged.
     */
    public int getIconOffset() {
        int offset = 0;
        if (null != currentTheme) {
            offset = currentTheme.iconCount;
            if (isCustomized()) {
                ++offset;
            }
        } else {
            offset = defaultTheme.iconCount;
        }
        return offset;
    }

    /**
     * Returns the active loader's getShadowIndex.
     */
    public int getIconPadding() {
        int padding = 0;
        if (null != currentTheme) {
            padding = currentTheme.getShadowIndex();
        } else {
            padding = defaultTheme.getShadowIndex();
        }
        return padding;
    }

    /**
     * Clips the bitmap to a mask's alpha. The mask is the default overlay, or the current theme's
     * cover when that theme supports shapes by default. The result has sizeInfo's dimensions, with
     * the bitmap drawn at the origin. If either bitmap is null, the input is returned as it is.
     */
    public Bitmap applyMask(Bitmap bitmap) {
        Bitmap ret = bitmap;
        Bitmap bg = defaultTheme.overlayBitmap;
        if (isCustomized() && null != currentTheme) {
            bg = currentTheme.coverBitmap;
        }
        if (null != ret && null != bg) {
            Bitmap b = Bitmap.createBitmap(sizeInfo.width, sizeInfo.height,
                    bitmap.getConfig());
            if (null != b) {
                Canvas c = new Canvas();
                c.setBitmap(b);
                Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
                c.drawBitmap(bitmap, 0, 0, p);
                // DST_IN keeps the icon's pixels only where the mask is opaque and scales their
                // alpha by the mask's alpha.
                p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                c.drawBitmap(bg, 0, 0, p);
                ret = b;
            }
        }
        return ret;
    }

    /**
     * Always resolves against the default theme, whatever theme is active.
     */
    public int getThemeIdentifier(String name) {
        return defaultTheme.getResourceId(name);
    }

    /**
     * One flag for each mask index from 0 to 21, matching getIcon's limit; true lets getIcon take
     * the default mask when the current theme has none.
     */
    protected static final boolean[] fallbackFlags = { true, false, false,
            true, true, true, false, false, false, false, true, true, true,
            true, true, true, true, true, true, false, true, false };

    /**
     * Intent actions for theme packages. The loops in getThemeIndex and ThemeScanner read only the
     * first entry, and queryThemes compares its action against it.
     */
    public static final String[] themePackages = { "mobi.ralvoto.launcher.THEME",
            "com.gau.go.launcherex.theme",
            "mobi.bbase.aimoxiu.THEME",
            "com.tencent.qqlauncher.THEME"
    };

    /**
     * Ids for slots 0 to 32, shared by all managers; 0 marks an empty slot.
     */
    private static final int[] resourceIds = new int[33];

    /**
     * Starts as _hdpi, and sizes above 132 keep this or the last value set.
     */
    private static String densitySuffix = "_hdpi";
}
