/*
 * Builds one process-wide launcher configuration from the resources of the first Context given:
 * optional resources are looked up by name in that context's package with fixed fallbacks, then
 * the display is measured to choose a phone or tablet layout. That choice sets grid and hotseat
 * counts, toolbar defaults and icon and cell sizes, with cell width and height finally taken from
 * DeviceMetrics.iconSize. The tablet decision comes from the stored pad_switch preference when
 * present, otherwise from device keyword matching or a screen diagonal above 6.5 inches.
 * searchHint, isPad and the bar heights are static and shared by all callers.
 */
package cn.belrotor.launcher2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.util.DisplayMetrics;

import cn.belrotor.launcher2.ui.ios.cb.SettingsHelper;
import cn.belrotor.launcher2.util.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mobi.ralvoto.launcher6i.R;

public class LauncherConfig {
    /**
     * Shared hint text; the layout init methods and initSearchHint fill it only while it is null,
     * and reloadDeviceName rebuilds it with a heading prefix.
     */
    public static String searchHint;

    /**
     * Created by the first getInstance call and not replaced afterwards, except by code outside
     * this class.
     */
    private static LauncherConfig instance;

    /**
     * Static tablet flag set during display measurement and read by initSearchHint and
     * reloadDeviceName.
     */
    public static boolean isPad = false;

    public int densityDpi;

    private Resources resources;
    /**
     * The private home_settings preferences; only the pad_switch key is read here.
     */
    private final SharedPreferences prefs;
    /**
     * Default used until the constructor replaces it with the context's package name; named
     * resource lookups search this package, and the toolbar rules compare it with the default.
     */
    private String packageName = "cn.belrotor.launcherAux";
    private Context appContext;

    // Cell dimensions on workspace
    public int cellWidth = 89;
    public int cellHeight = 89;

    // Cell count on workspace
    int cellColumns;
    int cellRows;
    // Desktop icon order
    final XmlResourceParser orderXml;
    /**
     * Ids of the alias and score attributes, in that order; a failed name lookup stores -1.
     */
    final int[] attrIds = new int[2];

    // Icon size and text height for workspace icons
    public int iconWidth = 89;
    public int iconHeight = 89;
    public int iconPaddingTop = 16;
    public int iconTextSize = 18;
    /**
     * Pixel height of the platform status bar dimension; left unchanged when the platform does not
     * define it.
     */
    public static int statusBarHeight;
    /**
     * Status bar height plus navigation bar height in pixels; reset to the status height before
     * the navigation height is added.
     */
    public static int systemBarHeight;

    // Cell count on hotseat
    int hotseatColumns;
    int hotseatRows;
    int hotseatSpanX;
    int hotseatSpanY;

    // Taskbar config
    final int taskbarItemsPerPage;
    final boolean hasMusicBar;
    final boolean hasSwitchBar;
    final String[] switchesArray;
    // Toolbar config
    final public TypedArray defaultIconMap;
    String[] defaultToolbar;
    int toolbarIconsNumber;

    // Settings config
    final String[] hiddenSettings;
    final String[] defaultOffSettings;
    final boolean supportApkInstaller;
    final String customDefaultThemePackage;

    public boolean supportLandscapeAndPortrait = false;

    public boolean supportLockScreen = false;

    final boolean hasSettingsPreference;
    final boolean doubleBackToShowTaskbar;
    final boolean showShadowOfToolbar;
    public final boolean disableVibration;
    final boolean setWallpaperInFirstTime;
    final boolean setupFolderFirst;

    // Pairs of manufacturer/model keyword and model keyword used to detect tablets
    String[] deviceKeywords = {"google",                      "^nexus (7|10)\\b",
                               "asus",                      "nexus|pad",
                               "htc",         "jetstream|twitter",
                               "samsung","tab|8000|8010|5110|5100|6200|3108|869|6800|1000|6210|3100|3110|739|7511|7510|5100",
                               "generic",                         "kindle",
                               "lenovo"  ,                      "pad|ideatab",
                               "moto"    ,                   "xoom",
                               "acer"    ,                   "a100",
                               "amazon"  ,                   "kindle"
                            };

    /**
     * Order matters: resources and packageName must be set before any named lookup, and
     * initDisplayMetrics runs last because the layout code reads defaultToolbar loaded above.
     */
    private LauncherConfig(Context context) {
        prefs = context.getSharedPreferences("home_settings", Context.MODE_PRIVATE);

        // Both fields are still null in a new instance, so the given context is captured here.
        if (resources == null || appContext == null) {
            resources = context.getResources();
            packageName = context.getPackageName();
            appContext = context;
        }

        orderXml = getXmlResource("desktop_icon_order");
        // With the captured context the compiled attribute ids are used directly; otherwise they
        // are resolved by name.
        if (appContext == context) {
            attrIds[0] = R.attr.alias;
            attrIds[1] = R.attr.score;
        }
        else {
            attrIds[0] = getAttrResource("alias");
            attrIds[1] = getAttrResource("score");
        }
        // Absent resources fall back: integers to -1, booleans to false unless another default is
        // passed, arrays and strings to null.
        taskbarItemsPerPage = getIntResource("taskbar_items_per_page");
        hasMusicBar = getBooleanResource("has_musicbar");
        hasSwitchBar = getBooleanResource("has_switchbar");
        switchesArray = getStringArrayResource("switches_array");
        defaultIconMap = getTypedArrayResource("default_icon_map");
        defaultToolbar = getStringArrayResource("default_toolbar");
        toolbarIconsNumber = getIntResource("toolbar_icons_number");
        hiddenSettings = getStringArrayResource("settings_preference_hidden_array");
        defaultOffSettings = getStringArrayResource("settings_preference_defaultoff_array");
        hasSettingsPreference = getBooleanResource("has_settings_preference");
        supportApkInstaller = getBooleanResource("support_apk_installer", false);
        setWallpaperInFirstTime = getBooleanResource("set_wallpaper_in_first_time");
        customDefaultThemePackage = getStringResource("custom_default_theme_package");
        doubleBackToShowTaskbar = getBooleanResource("double_back_to_show_taskbar");
        showShadowOfToolbar = getBooleanResource("show_shadow_of_toolbar");
        disableVibration = getBooleanResource("disable_vibration", false);
        supportLockScreen = getBooleanResource("support_lock_screen", false);
        setupFolderFirst = getBooleanResource("setup_folder_first", false);

        initDisplayMetrics(context);
    }

    /**
     * The first caller's context decides every value; contexts passed later are ignored.
     */
    public static LauncherConfig getInstance(Context context) {
        if (instance == null) {
            instance = new LauncherConfig(context);
        }
        return instance;
    }

    /**
     * Sets the hint only for a context other than the captured one and only while no hint exists,
     * choosing the pad or phone string by isPad.
     */
    public void initSearchHint(Context mContext){
        if(appContext!=mContext){
            if(searchHint == null){
                if(isPad){
                    searchHint =  mContext.getResources().getString(R.string.search_hint_pad);
                }else{
                    searchHint =  mContext.getResources().getString(R.string.search_hint);
                }
            }
        }

    }

    /**
     * getIdentifier returns 0 for an unknown name, so a nonzero id means the resource exists in
     * packageName.
     */
    private boolean hasResource(String resName, String resType) {
        return resources.getIdentifier(resName, resType, packageName)!=0;
    }

    private int getIntResource(String name){
        return getIntResource(name, -1);
    }

    private int getIntResource( String name, int  defaultValue) {
        int resId = resources.getIdentifier(name, "integer", packageName);
        if (resId != 0) {
            return resources.getInteger(resId);
        } else {
            return defaultValue;
        }
    }

    private boolean getBooleanResource(String name){
        return getBooleanResource(name, false);
    }

    private boolean getBooleanResource( String name,  boolean defaultValue) {
        int resId = resources.getIdentifier(name, "bool", packageName);
        if (resId != 0) {
            return resources.getBoolean(resId);
        } else {
            return defaultValue;
        }
    }

    private String[] getStringArrayResource(String name) {
        int resId = resources.getIdentifier(name, "array", packageName);
        if (resId != 0) {
            return resources.getStringArray(resId);
        } else {
            return null;
        }
    }

    private String getStringResource(String name) {
        int resId = resources.getIdentifier(name, "string", packageName);
        if (resId != 0) {
            return resources.getString(resId);
        } else {
            return null;
        }
    }

    /**
     * Unlike the other helpers, absence is signalled with -1 instead of a caller-chosen fallback.
     */
    private int getAttrResource( String name) {
        int resId = resources.getIdentifier(name, "attr", packageName);
        return resId != 0 ? resId : -1;
    }

    private XmlResourceParser getXmlResource( String name) {
        int resId = resources.getIdentifier(name, "xml", packageName);
        if (resId != 0) {
            return resources.getXml(resId);
        } else {
            return null;
        }
    }

    /**
     * The TypedArray returned here is kept in defaultIconMap for the life of the configuration.
     */
    private TypedArray getTypedArrayResource(String name) {
        int resId = resources.getIdentifier(name, "array", packageName);
        if (resId != 0)
            return resources.obtainTypedArray(resId);
        else
            return null;
    }

    /**
     * Estimates the diagonal in inches, reads the system bar heights, then picks and runs the
     * phone or pad layout.
     */
    private void initDisplayMetrics(Context context) {
        // Get display density
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float realScale = metrics.density;
        float scaledDensity = metrics.scaledDensity;
        densityDpi = metrics.densityDpi;
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        // Taking the larger of the reported axis dpi and the density bucket can only shrink the
        // estimated size.
        float newXdpi = metrics.xdpi > densityDpi ? metrics.xdpi : densityDpi;
        float newYdpi = metrics.ydpi > densityDpi ? metrics.ydpi : densityDpi;

        // Example: 1080 by 1920 pixels at 480 dpi gives 2.25 and 4 inches, so sqrt(5.06 + 16) is
        // about 4.59 inches, below the borderline range.
        double screenSize1 = Math.sqrt(Math.pow(metrics.widthPixels / newXdpi, 2) + Math.pow(metrics.heightPixels / newYdpi, 2));

        // Between 4.6 and 6.5 inches the raw xdpi and ydpi are used instead; when they are lower
        // than densityDpi the diagonal grows and can pass 6.5, which selects the pad layout.
        if (screenSize1 >= 4.6f && screenSize1 <= 6.5) {
            // Borderline size: recompute with the reported dpi values
            double screenSize2 = Math.sqrt(Math.pow(metrics.widthPixels / metrics.xdpi, 2) + Math.pow(metrics.heightPixels / metrics.ydpi, 2));
            screenSize1 = screenSize2;
        }

        // Looked up in the android package; a missing dimension leaves the static heights as they
        // were.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
            systemBarHeight = statusBarHeight;
        }
        resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if(resourceId > 0){
            systemBarHeight += context.getResources().getDimensionPixelSize(resourceId);
        }


        // A stored pad_switch value overrides detection in both directions.
        if(prefs.contains("pad_switch")){
            if(prefs.getBoolean("pad_switch", false)){
                isPad = true;
                initPadLayout(context, width, height, scaledDensity);
            }else{
                isPad = false;
                initPhoneLayout(context, width, height, scaledDensity);
            }
        }else{
            // Tablet when the manufacturer and model match a keyword pair, or when the diagonal
            // exceeds 6.5 inches.
            String model = Build.MODEL;
            isPad = matchesDevice(Build.MANUFACTURER, model);
            if(isPad || screenSize1 > 6.5){
                isPad = true;
                initPadLayout(context, width, height, scaledDensity);
            }else{
                isPad = false;
                initPhoneLayout(context, width, height, scaledDensity);
            }
        }
    }

    /**
     * deviceKeywords holds pairs: the even entry is searched case-insensitively anywhere in the
     * model or the manufacturer, and then the odd entry must be found in the model. Any matching
     * pair yields true; every pair is tested, and an unpaired last entry would be skipped by the
     * halving.
     */
    private boolean matchesDevice(String manufacturer, String model) {
        boolean modelSupport = false;
        Pattern pattern;
        Matcher matcher;
        Matcher matcher2;
        int deviceKeywordsLength = deviceKeywords.length >> 1;
        for(int i=0;i<deviceKeywordsLength;i++) {
            int keywordIndex = i<<1;
            pattern = Pattern.compile(deviceKeywords[keywordIndex], Pattern.CASE_INSENSITIVE);
            matcher = pattern.matcher(model);
            matcher2 = pattern.matcher(manufacturer);
            keywordIndex += 1;
            if(matcher.find() || matcher2.find()){
                Matcher matcher3 = Pattern.compile(deviceKeywords[keywordIndex], Pattern.CASE_INSENSITIVE).matcher(model);
                if(matcher3.find()){
                    modelSupport = true;
                }
            }
        }
        return modelSupport;
    }

    /**
     * Sets a 4 by 4 grid (5 rows on tall screens), a 4 by 3 hotseat and phone toolbar defaults,
     * then sizes icons; cell width and height end as DeviceMetrics.iconSize, replacing the values
     * computed here.
     */
    private void initPhoneLayout(Context context, int width, int height, float scaledDensity) {
        float minSize = width < height ? width : height;
        float maxSize = width < height ? height : width;
        // In the cn.belrotor.launcherAux package a toolbar read from resources is kept; otherwise
        // the phone defaults replace it.
        if (!packageName.equals("cn.belrotor.launcherAux") || (packageName.equals("cn.belrotor.launcherAux") && defaultToolbar == null)) {
            defaultToolbar = context.getResources().getStringArray(R.array.default_toolbar);
            toolbarIconsNumber = context.getResources().getInteger(R.integer.toolbar_icons_number);
        }
        // cell layout
        cellColumns = 4;
        cellRows = 4;

        // Example: 1080 by 1920 gives 1920 > 900, 1080 > 500 and a ratio of 1.78, so 5 rows; 720
        // by 1080 has a ratio of 1.5 and keeps 4.
        if (maxSize > 900 && minSize > 500 && (maxSize / minSize >= 1.7f)) {
            cellRows = 5;
        }


        // hotseat
        hotseatColumns = 4;
        hotseatRows = 3;
        hotseatSpanX = 4;
        hotseatSpanY = 3;

        if (searchHint == null) {
            searchHint = context.getResources().getString(R.string.search_phone_device_name);
        }

        // Scales 89 by the shorter side over 480 in integer arithmetic, e.g. 1080 * 89 / 480 =
        // 200.
        cellWidth = cellHeight = (int)minSize * 89 / 480;
        iconWidth = context.getResources().getDimensionPixelSize(R.dimen.icon_itemWidth);
        iconHeight = context.getResources().getDimensionPixelSize(R.dimen.icon_itemHeight);
        iconPaddingTop = context.getResources().getDimensionPixelSize(R.dimen.icon_paddingTop);
        iconTextSize = context.getResources().getDimensionPixelSize(R.dimen.icon_textSize_bubble);
        // Converts the pixel size to scale-independent units with truncation: 36 px at a scaled
        // density of 3 gives 12.
        iconTextSize /= scaledDensity;

        if (isTabletSize(width, height)) {
            // Example for a shorter side of 1080: 270 minus 270 >> 4 (16) gives iconWidth 254,
            // cells 185, iconHeight 185 + 92 = 277, and text (185 >> 2 = 46) / 3 = 15, used only
            // if smaller than the current size.
            int newWidth = ((int)minSize / cellColumns) - (((int)minSize / cellColumns) >> 4);
            iconWidth = newWidth;
            cellWidth = cellHeight = (int) (iconWidth * 0.73f);
            iconHeight = cellHeight + (cellWidth >> 1);
            int newTextSize = (int)((cellWidth >> 2) / scaledDensity);
            iconTextSize = newTextSize >= iconTextSize ? iconTextSize : newTextSize;
        }
        DeviceMetrics.initForPhone(context);
        cellWidth = DeviceMetrics.iconSize;
        cellHeight = cellWidth;
    }

    /**
     * True when the longer side is at least 900 pixels or the shorter side at least 580, so a 1080
     * by 1920 phone qualifies.
     */
    private boolean isTabletSize(int width, int height) {
        int w = (width >= height ? width : height);
        int h = (width >= height ? height : width);
        if (w >= 900 || h >= 580) {
            return true;
        }
        return false;
    }

    /**
     * Pad layout: both orientations count as supported when the resource is absent, pad toolbar
     * defaults apply, grid and hotseat are 4 by 5, and sizes come from computePadCells before
     * DeviceMetrics.iconSize sets the cells.
     */
    private void initPadLayout(Context context, int width, int height, float scaledDensity) {
        Logger.debug("tag", "====================================== init for pad");
        if (hasResource("support_landscape_and_portrait", "bool")) {
            supportLandscapeAndPortrait = getBooleanResource("support_landscape_and_portrait");
        } else {
            supportLandscapeAndPortrait = true;
        }
        if (!packageName.equals("cn.belrotor.launcherAux") || (packageName.equals("cn.belrotor.launcherAux") && defaultToolbar == null)) {
            defaultToolbar = context.getResources().getStringArray(R.array.default_toolbar_pad);
            toolbarIconsNumber = context.getResources().getInteger(R.integer.toolbar_icons_number_pad);
        }
        // cell layout
        cellColumns = 4;
        cellRows = 5;

        // hotseat
        hotseatColumns = 4;
        hotseatRows = 5;
        // The spans are rows and columns swapped: spanX 5, spanY 4.
        hotseatSpanX = hotseatRows;
        hotseatSpanY = hotseatColumns;

        if (searchHint == null) {
            searchHint = context.getResources().getString(R.string.search_pad_device_name);
        }

        computePadCells(context, width, height, scaledDensity);
        DeviceMetrics.initForPad(context);
        cellWidth = DeviceMetrics.iconSize;
        cellHeight = cellWidth;
    }

    /**
     * Splits the shorter side into 6.5 parts (half of 5 columns plus 4) for the icon width.
     * Example: 1200 gives 184, cells (int)(184 * 0.73) = 134, iconHeight 134 + 67 = 201, and text
     * 33 / 2.0 = 16.
     */
    private void computePadCells(Context context, int width, int height, float scaledDensity) {
        int otherSize = width < height ? width : height;

        int defCellWidth = width / cellColumns;
        int defCellHeight = height / cellRows;

        int newCols = cellColumns + 1;
        int newRows = cellRows + 1;
        iconPaddingTop = 0;
        int newWidth;
        newWidth = (int) (otherSize / (newCols / 2f + cellColumns));

        iconWidth = newWidth;
        cellWidth = cellHeight = (int) (iconWidth * 0.73f);
        iconHeight = cellHeight + (cellHeight >> 1);

        iconTextSize = cellWidth >> 2;
        iconTextSize /= scaledDensity;
    }

    /**
     * 重新加载用户设置的设备名称，如果获取失败尝试载入默认名称
     */
    public void reloadDeviceName(Context context){
        // Starting from null makes each call rebuild the hint from the preference, so the heading
        // prefix is never added twice.
        searchHint = null;
        SettingsHelper settings = SettingsHelper.getInstance(context);
        final SharedPreferences pref = settings.getPreferences();
        // With the just-cleared default, a missing key leaves the hint null.
        searchHint = pref.getString("search_page_devices_name", searchHint);
        // An empty or missing stored name falls back to the pad or phone default chosen by isPad.
        if(searchHint == null || searchHint.equals("")){
            if (isPad) {
                searchHint = context.getResources().getString(R.string.search_pad_device_name);
            }else{
                searchHint = context.getResources().getString(R.string.search_phone_device_name);
            }
        }
        searchHint = context.getResources().getString(R.string.corpus_selection_heading)
                + context.getResources().getString(R.string.general_colon_symbol) + searchHint;
    }
}
