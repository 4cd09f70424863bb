/*
 * Fetches the remote app list and the channel filter as JSON text and turns them into
 * RemoteApkInfo objects or a pair. It also keeps a process-wide reload flag that other code sets
 * and reads. Every failure comes back as null or an empty list, never as an exception, so callers
 * must check.
 */
package cn.belrotor.launcher2.apkinstaller;

import android.content.Context;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.belrotor.launcher2.util.NetworkUtils;
import mobi.ralvoto.rating.DeviceInfo;

/**
 * Remote app list helpers; the reload flag is set when the network comes back.
 *
 * The list is a JSON object {"apps": [{"package", "label", "url", "description", "category"}]};
 * the filter {"exclude": true|false, "packages": [...]}: exclude drops the listed packages,
 * otherwise only they are kept.
 */
public class AppListHelper {
	/**
	 * Static, so one value is shared by every caller in the process.
	 */
	private static boolean reloadFlag = false;

	public static boolean getReloadFlag() {
		return reloadFlag;
	}

	public static void setReloadFlag(boolean flag) {
		reloadFlag = flag;
	}

	/** The body at url, or null when it cannot be had. */
	public static String download(String url) {
		try {
			// Any exception from the fetch is swallowed, so null stands for every kind of failure.
			return DeviceInfo.httpGet(url, null);
		} catch (Exception e) {
			return null;
		}
	}

	/** The channel's filter: first, whether the listed packages are dropped; null without one. */
	public static Pair<Boolean, ArrayList<String>> loadFilter(String url) {
		try {
			// A null body from download makes this constructor throw, and the catch turns that
			// into null as well.
			JSONObject filter = new JSONObject(download(url));
			ArrayList<String> packages = new ArrayList<String>();
			JSONArray list = filter.getJSONArray("packages");
			for (int i = 0; i < list.length(); i++) {
				packages.add(list.getString(i));
			}
			// A missing "exclude" or "packages" key also throws, so a partial filter gives null
			// and no default is used.
			return new Pair<Boolean, ArrayList<String>>(filter.getBoolean("exclude"), packages);
		} catch (Exception e) {
			return null;
		}
	}

	/** The apps of the list text in category (all of them for -1); none for a missing list. */
	public static List<RemoteApkInfo> parseAppList(String text, long category) {
		List<RemoteApkInfo> infos = new ArrayList<RemoteApkInfo>();
		try {
			JSONArray apps = new JSONObject(text).getJSONArray("apps");
			for (int i = 0; i < apps.length(); i++) {
				JSONObject app = apps.getJSONObject(i);
				// optLong gives -1 for an app without a category, so such an app is kept only when
				// every app is asked for; with category 3, only the apps having "category":3 are
				// kept.
				if (category == -1 || app.optLong("category", -1) == category) {
					// A missing url, package or label throws and ends the loop, so the result
					// keeps the apps added before the bad entry.
					RemoteApkInfo info = new RemoteApkInfo(app.getString("url"), app.optString("description"));
					info.setPackageName(app.getString("package"));
					info.setLabel(app.getString("label"));
					infos.add(info);
				}
			}
		} catch (Exception e) {
			// no list, or not one: nothing remote to show
		}
		return infos;
	}

	public static boolean isNetworkAvailable(Context context) {
		return NetworkUtils.isNetworkConnected(context);
	}
}
