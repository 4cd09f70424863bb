/*
 * Shared constants: response status words, a download subpath, numbered states and types, and the
 * keys under which APK URL, package, name, main class, icon and upgrade values are looked up.
 */
package mobi.ralvoto.guide.support;

public class GuideConstants {
	public static String statusError = "error";
	public static String statusOk = "ok";
	public static String statusKeep = "keep";
	public static String downloadPath = "/download";

	public static int stateZero = 0;
	public static int stateOne = 1;
	public static int stateTwo = 2;
	public static int stateThree = 3;

	public static String apkUrlKey = "url_APK";
	public static String apkPackageKey = "pkg_APK";
	public static String apkNameKey = "name_APK";
	public static String mainClassKey = "main_cls";

	public static String iconUrlKey = "url_icon";
	public static String selfUpgradeKey = "upgrade_my_self";

	public static String detailIconKey = "detail_icon_key";
	public static String typeOne = "1";
	public static String typeTwo = "2";
	public static String typeThree = "3";
}
