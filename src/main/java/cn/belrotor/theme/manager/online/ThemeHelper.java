/*
 * Holds the host and theme configuration in static fields and supplies the process-restart,
 * launcher-start, theme-status and cache-path helpers that the other classes use. configure and
 * setRestartIntent set that state. restartProcess and startLauncher depend on it. Cache file names
 * are built from an AppInfo and a URI and refused when they resolve outside the external-storage
 * cache directory.
 */
package cn.belrotor.theme.manager.online;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;

import cn.belrotor.lib.Logger;
import cn.belrotor.theme.manager.appinfo.AppUtils;
import cn.belrotor.theme.manager.appinfo.ThemePrefs;
import cn.belrotor.theme2.ThemeScanner;

import java.io.File;
import java.io.IOException;

class ThemeHelper {

	/**
	 * Null means the host is this application's own package; see getHostPackage.
	 */
	private static String packageName = null;
	public static String launcherActivity = "cn.belrotor.launcher2.Launcher";
	private static String themePackage = "cn.belrotor.theme.ralvoto";
	private static PendingIntent restartIntent = null;

	static boolean isInstalledTheme(Context context, String themeName) {
		return ThemeScanner.isThemePackage(context, themeName);
	}

	static String getThemePackageName(Context context) {
		return ThemePrefs.getCurrentTheme(context, themePackage);
	}

	public static String getHostPackage(Context context) {
		return packageName == null ? context.getPackageName() : packageName;
	}

	/**
	 * Null arguments keep the current package, activity and theme values, but restartIntent is
	 * always replaced, so passing null clears it.
	 */
	static final void configure(String packageName, String launcherActivity,
			String themePackage, PendingIntent restartIntent) {
		if (packageName != null)
			ThemeHelper.packageName = packageName;
		if (launcherActivity != null)
			ThemeHelper.launcherActivity = launcherActivity;
		if (themePackage != null)
			ThemeHelper.themePackage = themePackage;
		ThemeHelper.restartIntent = restartIntent;
	}

	/**
	 * @param pendingIntent
	 *            Intent to restart this application;
	 */
	static void setRestartIntent(PendingIntent pendingIntent) {
		restartIntent = pendingIntent;
	}

	/**
	 * Without a restart intent nothing happens and false is returned. Otherwise an alarm fires the
	 * intent 100 ms later, unless changed is true, and the process is killed and exited in either
	 * case.
	 */
	static boolean restartProcess(Context context, boolean changed) {
		if (restartIntent != null) {
			if (!changed) {
				AlarmManager am = (AlarmManager) context
						.getSystemService(Context.ALARM_SERVICE);
				am.set(AlarmManager.RTC, System.currentTimeMillis() + 100,
						restartIntent);
			}
			Process.killProcess(Process.myPid());
			System.exit(0);
			return true;
		}
		return false;
	}

	/**
	 * Starts the configured launcher activity inside the host package as a new task; a failed
	 * start is only printed.
	 */
	static void startLauncher(Context context) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);

		intent.setComponent(new ComponentName(getHostPackage(context),
				launcherActivity));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Installed themes report 0; anything else is ranked by AppUtils.compareVersion, using
	 * defaultValue.
	 */
	static final int getThemeStatus(Context context, String pkg,
			int defaultValue) {
		return isInstalledTheme(context, pkg) ? 0
				: AppUtils.compareVersion(context, pkg, defaultValue);
	}

	static String getInstalledThemeName(Context context) {
		return AppUtils.getVersionName(context, getHostPackage(context));
	}

	static int getLauncherVersion(Context context) {
		return AppUtils.getVersionCode(context, getHostPackage(context));
	}

	/**
	 * An installed theme is measured by the host APK rather than its own package;
	 * getThemeModifiedTime chooses the same way.
	 */
	static long getThemeSize(Context context, String pkg) {
		return isInstalledTheme(context, pkg) ? AppUtils.getApkSize(
				context, getHostPackage(context)) : AppUtils
				.getApkSize(context, pkg);
	}

	static long getThemeModifiedTime(Context context, String pkg) {
		return isInstalledTheme(context, pkg) ? AppUtils
				.getApkModifiedTime(context, getHostPackage(context))
				: AppUtils.getApkModifiedTime(context, pkg);
	}

	/**
	 * The name is the cache path plus the URI hash plus ".png". For example, package "a.b" by
	 * maker "m" with hash 42 gives "<cache dir>a.b.m.42.png". Null info or URI yields null, and so
	 * does a name that resolves outside the cache directory.
	 */
	static String getCacheFileName(AppInfo info, Uri uri) {
		String fileName = getCachePath(info);
		fileName = fileName != null && uri != null ? fileName + "." + uri.hashCode() + ".png"
				: null;
		if (fileName != null && !isInCacheDir(fileName)) {
			Logger.error("ThemeHelper", "cache file outside cache dir: " + fileName);
			return null;
		}
		return fileName;
	}

	private static String getCacheDir() {
		File sdCard = Environment.getExternalStorageDirectory();
		if (sdCard != null) {
			return sdCard.toString() + "/.espierlauncher/cache/";
		}
		return "/sdcard" + "/.espierlauncher/cache/";
	}

	/**
	 * Both sides are canonicalized, so ".." segments or symlinks are resolved first. The added
	 * separator stops a sibling such as "cache2" from passing the prefix test.
	 */
	private static boolean isInCacheDir(String fileName) {
		try {
			String dir = new File(getCacheDir()).getCanonicalPath();
			String file = new File(fileName).getCanonicalPath();
			return file.startsWith(dir + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Builds a URI that has no scheme, so ImageLoadTask treats it as remote and tries the cache
	 * first.
	 */
	static Uri getIconUri(AppInfo info) {
		Uri uri = info != null && info.getPackageName() != null ? Uri.parse(info.getPackageName() + ".icon") : null;
		return uri;
	}

	private static String getCachePath(AppInfo info) {
		String path = null;
		if (info == null) {
			Logger.error("ThemeHelper", "app info is null !");
			return null;
		}
		path = getCacheDir() + info.getPackageName() + "." + info.getMaker();
		return path;
	}

}
