/*
 * Persists the chosen theme package and maker in the "settings" preferences and reloads them into
 * an IconThemeManager. loadCurrentTheme also moves a pending "iconchangeds" value in
 * "iconsizesettting" to "isChangedwallpaper", which updateChangedState later clears.
 * saveCurrentTheme sets a process-wide static lock that turns updateChangedState into a no-op;
 * nothing in this class clears the lock.
 */
package cn.belrotor.theme.manager.appinfo;

import android.content.Context;
import android.content.SharedPreferences;

import cn.belrotor.theme2.IconThemeManager;

public class ThemePrefs {

    /**
     * Theme package the manager reports after the last loadCurrentTheme.
     */
    private static String cachedThemePackage = null;

    private static boolean changeLocked = false;

    /**
     * A missing current_maker yields 0, matching saveCurrentTheme, which removes the key for a
     * maker of 0 or less. Returns the stored current_changed flag, or false when it is absent.
     */
    public static boolean loadCurrentTheme(Context context, IconThemeManager m, String defTheme) {
        SharedPreferences pre = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        String packageName = pre.getString("current_theme", defTheme);
        int maker = pre.getInt("current_maker", 0);
        m.applyTheme(packageName, maker);
        cachedThemePackage = m.getThemePackage();
        SharedPreferences iconPre = context.getSharedPreferences("iconsizesettting", Context.MODE_PRIVATE);
        int isW = iconPre.getInt("iconchangeds", 0);
        // The key is removed on every load so that a value is forwarded only once; 0 counts as
        // nothing to forward.
        iconPre.edit().remove("iconchangeds").commit();
        if (0 != isW) {
            iconPre.edit().putInt("isChangedwallpaper", isW).commit();
        }
        return pre.getBoolean("current_changed", false);
    }

    public static boolean saveCurrentTheme(Context context, String packName, int maker) {
        // Locking before the write keeps later updateChangedState calls from clearing the
        // current_changed flag set below.
        lockChangedState();
        SharedPreferences preferences = context
                .getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("current_theme", packName);
        if (maker > 0) {
            editor.putInt("current_maker", maker);
        } else {
            editor.remove("current_maker");
        }
        editor.putBoolean("current_changed", true);
        editor.putBoolean("change_theme", true);
        // commit writes synchronously and returns whether the write succeeded.
        return editor.commit();
    }

    public static void updateChangedState(Context context, boolean changed) {
        if (!changeLocked) {
            SharedPreferences pre = context.getSharedPreferences("iconsizesettting", Context.MODE_PRIVATE);
            pre.edit().remove("isChangedwallpaper").commit();
            pre = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pre.edit();
            if (changed) {
                editor.putBoolean("current_changed", true);
            } else {
                // Removing the key instead of storing false makes loadCurrentTheme fall back to
                // its false default.
                editor.remove("current_changed");
            }
            editor.commit();
        }
    }

    public static String getCurrentTheme(Context context, String defTheme) {
        SharedPreferences preferences = context.getSharedPreferences("settings",
                Context.MODE_PRIVATE);
        return preferences.getString("current_theme", defTheme);
    }

    public static void lockChangedState() {
        changeLocked = true;
    }
}
