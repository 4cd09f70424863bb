/*
 * Holds one recommend entry's values and decides whether the app it names counts as installed.
 */
package cn.belrotor.launcher2.recommend;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * A recommend entry as stored in recommend.db; the fields match RecommendInfo but stay writable.
 */
public class RecommendRecord {
	public String appUpdateType; // app_update_type
	public String packName; // pack_name
	public String title; // name
	public String shortDesc; // short_desc
	public String author; // author
	public String iconUrl; // icon_url
	public String eaiInfo; // eai_info
	public String verName; // ver_name
	public String verChange; // ver_change
	public String updatedRate; // 更新概率
	public String validPeriod; // 有效期.
	public String apkUrl; // apk_url

	/**
	 * An "upgrade" entry counts as installed only once the installed version is verName.
	 */
	public boolean isInstalled(PackageManager pm, Context context) {
		try {
			PackageInfo info = pm.getPackageInfo(packName, 0);
			// A non-upgrade entry counts as installed whenever the package exists. An upgrade
			// entry also needs versionName to equal verName, unless verName is null. For example,
			// an upgrade with verName "2.0" and installed "1.9" gives false.
			return !"upgrade".equals(appUpdateType) || verName == null || verName.equals(info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			// A package that is not present never counts as installed.
			return false;
		}
	}
}
