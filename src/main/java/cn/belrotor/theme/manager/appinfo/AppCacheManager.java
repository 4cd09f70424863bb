/*
 * Rebuilds the launcher's icons after a theme switch. IconCache is refreshed first, and ThemePrefs
 * records the change flag only after that, so the flag is written once the icons were rebuilt.
 */
package cn.belrotor.theme.manager.appinfo;

import cn.belrotor.launcher2.LauncherApplication;
import cn.belrotor.launcher2.cache.IconCache;

/**
 * Brings the launcher's cached app icons in step with the theme in force.
 */
public class AppCacheManager {

    /**
     * Makes every cached icon again, then records the saved theme change as handled (changed
     * false) or still pending.
     */
    public static void updateAll(LauncherApplication app, boolean changed) {
        IconCache.getInstance(app).refresh();
        ThemePrefs.updateChangedState(app, changed);
    }
}
