/*
 * Wraps android.util.Log behind level-named methods that all funnel into println, where the
 * priority filter sits.
 */
package cn.belrotor.launcher2.util;

import android.util.Log;

/**
 * Central class to provide an easy way for logging. Only messages with
 * priority ERROR or higher are written.
 * 
 */
public final class Logger {

	/**
	 * Sends a debug log message.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 */
	public static int debug(String tag, String msg) {
		// Log.DEBUG is below Log.ERROR, so this call never writes and always returns 0; the same
		// holds for info and warn.
		return println(Log.DEBUG, tag, msg);
	}

	/**
	 * Sends an information log message.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 */
	public static int info(String tag, String msg) {
		return println(Log.INFO, tag, msg);
	}

	/**
	 * Sends a warning log message
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 */
	public static int warn(String tag, String msg) {
		return println(Log.WARN, tag, msg);
	}
	
	public static int warnWithTrace( String tag, String msg, Throwable t ) {
		// The trace is formatted and joined into the message before println applies the filter, so
		// the text is built even though the warning is dropped.
		return println(Log.WARN, tag, msg + "\n" + getStackTraceString(t) );
	}

	/**
	 * Sends an error log message.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 */
	public static int error(String tag, String msg) {
		return println(Log.ERROR, tag, msg);
	}
	
	public static int errorWithTrace( String tag, String msg, Throwable t ) {
		// Error priority passes the filter, so the message and its formatted trace are written as
		// one log entry.
		return println(Log.ERROR, tag, msg + "\n" + getStackTraceString(t) );
	}
	
	public static String getStackTraceString( Throwable t ) {
		return Log.getStackTraceString(t);
	}

	/**
	 * Low-level logging call.
	 * 
	 * @param priority
	 *            The priority/type of this log message.
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 * @return The number of bytes written, or 0 if the message was dropped.
	 */
	public static int println(int priority, String tag, String msg) {
		int bytes = 0;

		// Log.ASSERT also passes because it ranks above ERROR. For a dropped message bytes stays
		// 0, so debug returns 0 while error returns whatever Log.println reports.
		if( priority >= Log.ERROR )
			bytes = Log.println(priority, tag, msg);

		return bytes;
	}
}
