/*
 * Thin wrappers around Log.println for the debug, info and error priorities. println logs only at
 * Log.VERBOSE or above, and otherwise returns 0.
 */
package cn.belrotor.lib;

import android.util.Log;

public final class Logger {
	
	public static int debug(String tag, String msg) {
		return println(Log.DEBUG, tag, msg);
	}
	
	public static int info(String tag, String msg) {
		return println(Log.INFO, tag, msg);
	}
	
	public static int error(String tag, String msg) {
		return println(Log.ERROR, tag, msg);
	}
	
	public static int println(int priority, String tag, String msg) {
		if (priority >= Log.VERBOSE) {
			return Log.println(priority, tag, msg);
		}
		return 0;
	}
}
