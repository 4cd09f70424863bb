/*
 * Lists the installed theme packages through IconThemeManager.queryThemes and turns each into a
 * ThemeInfo. An entry is either filled from a temporary loader or left bare with the default
 * label. scanThemes fills a caller's list under that list's lock and reports progress as a
 * percentage, while notifyThemes filters by major version and hands each result to a listener
 * instead. Both depend on two lazily set statics, the manager and the default label, which
 * ensureInitialized fills before any loader is built.
 */
package cn.belrotor.theme2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import cn.belrotor.lib.IconSizes;
import cn.belrotor.lib.Logger;
import cn.belrotor.theme.ThemeIds;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the installed theme packages and loads their descriptions.
 */
public class ThemeScanner {
    /**
     * Set on first use by ensureInitialized; loadThemeInfo builds its temporary loaders through
     * it.
     */
    private static IconThemeManager themeManager = null;
    /**
     * Theme name used when a theme gives none, or when details are not loaded.
     */
    private static String defaultThemeLabel = null;

    /**
     * With loadInfo, the list is cleared first and each theme is loaded in full, and themes that
     * fail to load are left out. Without loadInfo, bare entries carrying the default label are
     * appended to whatever the list already holds.
     */
    public static boolean scanThemes(Context context, ArrayList infos,
            boolean loadInfo, ThemeLoadListener observer) {
        boolean ret = false;
        PackageManager pm = context.getPackageManager();
        if (pm != null) {
            ensureInitialized(context);
            String pkgName = null;
            boolean loadDetails;
            // Every change to the list is made while holding the list's own lock.
            synchronized (infos) {
                if (loadInfo && null != infos) {
                    infos.clear();
                    loadDetails = true;
                } else {
                    loadDetails = false;
                }
            }
            for (int index = 0; index < 1; ++index) {
                String pattern = IconThemeManager.themePackages[index];
                List list = IconThemeManager.queryThemes(context, pm, pattern);
                for (int i = 0; i < list.size(); i++) {
                    pkgName = (String) list.get(i);
                    Logger.info("ThemeScanner", "pkgName:  " + pkgName);
                    if (loadDetails) {
                        ThemeInfo themeInfo = loadThemeInfo(context, pkgName);
                        if (null != themeInfo) {
                            synchronized (infos) {
                                infos.add(themeInfo);
                            }
                        }
                    } else {
                        ThemeInfo themeInfo = new ThemeInfo();
                        themeInfo.packagePattern = pkgName;
                        themeInfo.themeName = defaultThemeLabel;
                        synchronized (infos) {
                            infos.add(themeInfo);
                        }
                    }
                    if (null != observer) {
                        // Progress is counted before the item is counted as done: 4 items report
                        // 0, 25, 50 and 75, never 100.
                        int progress = (int) ((float) i / list.size() * 100);
                        observer.onProgress(progress);
                    }

                }
            }
            // With a non-null list, this is true whenever a PackageManager is available.
            ret = (!loadInfo || loadDetails);
        }
        return ret;
    }

    /**
     * Works like scanThemes, but passes each result to observer.onResult instead of filling a
     * list. It keeps only packages whose major version is 2 or more, plus this app's base theme
     * path.
     */
    public static boolean notifyThemes(Context context, boolean loadInfo,
            ThemeLoadListener observer) {
        boolean ret = false;
        PackageManager pm = context.getPackageManager();
        if (pm != null) {
            ensureInitialized(context);
            String pkgName = null;
            for (int index = 0; index < 1; ++index) {
                String pattern = IconThemeManager.themePackages[index];
                List list = IconThemeManager.queryThemes(context, pm, pattern);
                for (int i = 0; i < list.size(); i++) {
                    pkgName = (String) list.get(i);
                    Logger.info("ThemeScanner", "pkgName:  " + pkgName);
                    int version = getThemeVersion(pm, pkgName);
                    // A name that getPackageInfo can't resolve, such as the base theme path
                    // app/base_theme, reads as version -1 and is kept only when it is that base
                    // path. Major versions 0 and 1 are skipped.
                    if (version == -1) {
                        pattern = ThemeScanner.getBaseThemePackage(context);
                        if (!pattern.equals(pkgName)) {
                            continue;
                        }
                    } else if (version < 2) {
                        continue;
                    }
                    ThemeInfo info = null;
                    if (loadInfo) {
                        info = loadThemeInfo(context, pkgName);
                    } else {
                        info = new ThemeInfo();
                        info.packagePattern = pkgName;
                        info.themeName = defaultThemeLabel;
                    }
                    if (null != observer && null != info) {
                        observer.onResult(info);
                    }
                }
            }
            ret = true;
        }
        return ret;
    }

    /**
     * Reads the major number from versionName up to its first '.', so 2.0.1 gives 2. A missing
     * package, a name with no '.' or a non-numeric part gives -1.
     */
    public static int getThemeVersion(PackageManager pm, String pkgName) {
        int version = -1;
        try {
            PackageInfo packageInfo = pm.getPackageInfo(pkgName,
                    PackageManager.GET_CONFIGURATIONS);
            String name = packageInfo.versionName;
            name = name.substring(0, name.indexOf('.'));
            version = Integer.valueOf(name);
        } catch (Exception e) {
        }
        return version;
    }

    public static ThemeInfo loadThemeInfo(Context context, String pkgName) {
        return loadThemeInfo(context, pkgName, IconSizes.getIconWidth(),
                IconSizes.getIconHeight(), IconSizes.getCardWidth(),
                IconSizes.getCardHeight());
    }

    /**
     * Builds a loader for the package only to read its config and previews, then releases it. It
     * returns null when the name is null, when getThemeIndex doesn't recognize it, or when the
     * loader isn't ready.
     */
    public static ThemeInfo loadThemeInfo(Context context, String pkgName,
            int iconWidth, int iconHeight, int cardWidth, int cardHeight) {
        ThemeInfo info = null;
        if (null != pkgName) {
            ensureInitialized(context);
            int version = IconThemeManager.getThemeIndex(context, pkgName);
            if (version > -1) {
                ThemeIconLoader loader = themeManager.createTheme(pkgName,
                        version);
                if (loader.isReady()) {
                    info = new ThemeInfo();
                    info.packagePattern = pkgName;
                    if (null != loader.themeConfig.themeName) {
                        info.themeName = loader.themeConfig.themeName;
                    } else {
                        info.themeName = defaultThemeLabel;
                    }
                    info.author = loader.themeConfig.authorName;
                    info.version = loader.themeConfig.themeVersion;
                    info.packageName = loader.themeConfig.themeDescription;
                    // One preview at icon size, then one card-size bitmap for each icon index,
                    // skipping any that are null.
                    info.preview = loader
                            .getIconBitmapAt(iconWidth, iconHeight);
                    for (int index = 0, total = loader.getIconCount(); index < total; ++index) {
                        Bitmap bitmap = loader.getBitmapByIndex(index,
                                cardWidth, cardHeight);
                        if (null != bitmap) {
                            info.previewBitmaps.add(bitmap);
                        }
                    }
                    // previewIndex gets the index returned by getThemeIndex.
                    info.previewIndex = version;
                    loader.release();
                }
            }
        }
        return info;
    }

    /**
     * True for this app's base theme path, or for a name containing the launcher4 prefix followed
     * by a slash.
     */
    public static boolean isThemePackage(Context context, String themePackage) {
        boolean ret = false;
        if (null != themePackage) {
            if (themePackage.equals(getBaseThemePackage(context))) {
                ret = true;
            } else {
                ret = isLauncherTheme(themePackage);
            }
        }
        return ret;
    }

    public static String getBaseThemePackage(Context context) {
        return context.getPackageName() + "/base_theme";
    }

    private static boolean isLauncherTheme(String themePackage) {
        return (null == themePackage) ? false : themePackage
                .contains("mobi.ralvoto.launcher4/");
    }

    /**
     * Sets the static manager and the default label once each; the label falls back to a fixed
     * string when the resource lookup throws.
     */
    private static void ensureInitialized(Context context) {
        if (null == themeManager) {
            themeManager = IconThemeManager.getInstance(context);
        }
        if (null == defaultThemeLabel) {
            try {
                defaultThemeLabel = context.getResources().getString(
                        ThemeIds.iconSizeLarge);
            } catch (Exception e) {
                defaultThemeLabel = "Ralvoto Theme";
            }
        }
    }
}
