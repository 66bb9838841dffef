/*
 * Gates every write to the Android log on one shared flag, off until set, so w and both log
 * overloads print nothing otherwise.
 */
package gr.valnedor.fluentdb;

import android.util.Log;

/**
 * The mapper's log. It writes nothing until {@link DatabaseManager#enableLogs()} is called.
 */
public class Logger {
	/**
	 * Volatile so that a switch made on one thread is seen by later log calls on other threads.
	 */
	private static volatile boolean sLogsEnabled;

	private Logger() {
		// Static class.
	}

	static void setLogsEnabled(boolean enabled) {
		sLogsEnabled = enabled;
	}

	public static void w(String tag, String message) {
		if (sLogsEnabled) {
			Log.w(tag, message);
		}
	}

	public static void log(String tag, Throwable exception) {
		log(tag, exception != null ? exception.getMessage() : "", exception);
	}

	public static void log(String tag, String message, Throwable exception) {
		if (sLogsEnabled) {
			Log.e(tag, message, exception);
		}
	}
}
