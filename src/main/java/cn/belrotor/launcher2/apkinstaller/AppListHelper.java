package cn.belrotor.launcher2.apkinstaller;

/**
 * Remote app list helpers; the reload flag is set when the network comes back.
 */
public class AppListHelper {
	private static boolean reloadFlag = false;

	public static boolean getReloadFlag() {
		return reloadFlag;
	}

	public static void setReloadFlag(boolean flag) {
		reloadFlag = flag;
	}
}
