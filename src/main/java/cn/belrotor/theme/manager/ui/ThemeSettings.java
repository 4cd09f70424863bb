/*
 * Reads and writes the current theme in the private settings preferences file.
 */
package cn.belrotor.theme.manager.ui;

import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;

public class ThemeSettings {

	private static String TAG = ThemeSettings.class.getName();
	private static boolean changed = false;
	private static String cachedTheme = null;
	private static PendingIntent pendingIntent = null;

	public static String getCurrentTheme(Context context) {
		// Mode 0 is MODE_PRIVATE; the result is null when no theme has been saved.
		return context.getSharedPreferences("settings", 0).getString(
				"current_theme", null);
	}

	public static String getCachedTheme() {
		return cachedTheme;
	}

	/**
	 * Sets the static changed flag before writing, stores the package pattern, keeps the maker id
	 * only when it is positive and removes it otherwise, and sets both change flags; commit writes
	 * synchronously and returns whether it succeeded.
	 */
	protected static boolean saveTheme(Context context,
			String packagePattern, int makerId) {
		markChanged();
		
		SharedPreferences.Editor editor;
		(editor = context.getSharedPreferences("settings",
				0).edit()).putString(
				"current_theme", packagePattern);
		
		if (makerId > 0) {
			editor.putInt("current_maker", makerId);
		} else {
			editor.remove("current_maker");
		}
		
		editor.putBoolean("current_changed", true);
		editor.putBoolean("change_theme", true);

		return editor.commit();
	}

	public static void markChanged() {
		changed = true;

	}
}
