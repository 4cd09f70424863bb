/*
 * Static helpers built on PackageManager and the Wi-Fi service. They compare a requested version
 * code with an installed one, read an installed package's version name, version code, APK size and
 * modification time, and produce an MD5 hex digest of the Wi-Fi MAC address.
 * getEncryptedMacAddress chains getMacAddress, md5 and toHex. Most lookup failures become a
 * fallback value (2, 0, null or the current time) instead of an exception.
 */
package cn.belrotor.theme.manager.appinfo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.File;
import java.security.MessageDigest;

public class AppUtils {

	private static final String TAG = "AppUtils";

	/**
	 * Returns 0 when the installed versionCode is equal to or higher than versionCode, and 1 when
	 * the given versionCode is higher. It returns 2 when an argument is null or the package lookup
	 * fails. For example, installed 5 with a requested 7 gives 1, and a requested 3 gives 0.
	 */
	public static final int compareVersion(Context context, String packName,
			int versionCode) {
		int result = 2;
		if (packName == null || context == null) {
			return result;
		}
		PackageManager manager = context.getPackageManager();
		if (manager != null) {
			try {
				PackageInfo info = manager.getPackageInfo(packName, 0);
				if (info != null) {
					if (info.versionCode == versionCode) {
						result = 0;
					} else if (versionCode > info.versionCode) {
						result = 1;
					} else {
						result = 0;
					}
				}
			} catch (Exception e) {
			}
		}
		return result;
	}

	/**
	 * Hashes the Wi-Fi MAC with md5 and logs each step; returns null when the context is null, no
	 * MAC is available or hashing fails.
	 */
	public static String getEncryptedMacAddress(Context context) {
		String encryptedMacAddress = null;
		if (context == null) {
			return encryptedMacAddress;
		}
		String macAddress = getMacAddress(context);
		if (macAddress == null) {
			Log.e(TAG, "get mac address error!");
		} else {
			Log.d(TAG, "Mac: " + macAddress);
			encryptedMacAddress = md5(macAddress);
			if (encryptedMacAddress == null) {
				Log.e(TAG, "encrypt mac address error!");
			} else {
				Log.d(TAG, "encrypt mac: " + encryptedMacAddress);
			}
		}
		return encryptedMacAddress;
	}

	/**
	 * Reads the MAC from the current Wi-Fi connection info; only the context is null-checked, so
	 * the service and connection info must be present.
	 */
	public static String getMacAddress(Context context) {
		String macAddress = null;
		if (context == null) {
			return macAddress;
		}
		WifiManager manager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = manager.getConnectionInfo();
		macAddress = info.getMacAddress();
		return macAddress;
	}

	/**
	 * Returns the lowercase 32-character hex MD5 of src's bytes in the platform default charset,
	 * or null if the digest fails; src must be non-null, since length() is called before the try.
	 */
	public static String md5(final String src) {
		String md5 = null;
		if (src.length() >= 0) {
			try {
				MessageDigest digest = MessageDigest.getInstance("MD5");
				byte[] bytes = digest.digest(src.getBytes());
				md5 = toHex(bytes);
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
		}
		return md5;
	}

	/**
	 * Returns the installed package's versionName, or null with a printed stack trace when the
	 * package is not installed.
	 */
	public static String getVersionName(Context context, String pkg) {
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packageInfo;
		String version = null;
		try {
			packageInfo = packageManager.getPackageInfo(pkg, 0);
			version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * Returns the installed versionCode, or 0 without logging when the package is not found.
	 */
	public static int getVersionCode(Context context, String pkg) {
		int version = 0;
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packageInfo;
		try {
			packageInfo = packageManager.getPackageInfo(pkg, 0);
			version = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return version;
	}
	/**
	 * apk文件大小
	 */
	public static long getApkSize(Context context, String pkg) {
		// The fallback 0 covers null arguments and any lookup exception; File.length also yields 0
		// when the file at sourceDir does not exist.
		long size =0;
		if (context == null || pkg == null) {
			return size;
		}
		PackageManager packageManager = context.getPackageManager();
		ApplicationInfo appinfor;
		try {
			appinfor = packageManager.getApplicationInfo(pkg, 0);
			// sourceDir is the path of the installed base APK.
			File file = new File(appinfor.sourceDir);
			size = file.length();
		} catch (Exception e) {
			e.printStackTrace();
			return size;
		}
		return size;
	}
	
	/**
	 * apk修改时间，取不到时返回当前时间
	 */
	public static long getApkModifiedTime(Context context, String pkg) {
		long time;
		if (context == null || pkg == null) {
			time = System.currentTimeMillis();
			return time;
		}
		PackageManager packageManager = context.getPackageManager();
		ApplicationInfo appinfor;
		try {
			appinfor = packageManager.getApplicationInfo(pkg, 0);
			File file = new File(appinfor.sourceDir);
			// File.lastModified returns 0 instead of throwing when the file is missing, so 0 can
			// come back from this path.
			time = file.lastModified();
		} catch (Exception e) {
			e.printStackTrace();
			time = System.currentTimeMillis();
		}
		return time;
	}

	/**
	 * Masks each byte with 0xFF to stop sign extension and pads it to two digits: byte -1 becomes
	 * 255, giving "ff", and byte 10 gives "a", padded to "0a".
	 */
	private static String toHex(byte[] bytes) {

		StringBuilder result = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			String hexString = Integer.toHexString(bytes[i] & 0xFF);
			if (hexString.length() == 1) {
				result.append("0" + hexString);
			} else {
				result.append(hexString);
			}
		}
		return result.toString();
	}

}
