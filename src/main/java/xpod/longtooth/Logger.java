/*
 * Writes tagged, timestamped lines both to a log4j file logger and to the console, gated by a
 * static integer level from ERROR (0) to VERBOSE (4). Each logging method is synchronized, checks
 * the current level, and configures log4j on first use. It then writes the message and, when a
 * Throwable is given, that Throwable's stack trace as a JSON array string. configure sets the
 * log4j threshold once from the level at that moment; later setLevel calls only change which calls
 * pass the level check.
 */
package xpod.longtooth;

import android.os.Environment;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Level;
import org.json.JSONArray;

public class Logger {
	public static int ERROR = 0;
	public static int WARN = ERROR + 1;
	public static int INFORM = WARN + 1;
	public static int DEBUG = INFORM + 1;
	public static int VERBOSE = DEBUG + 1;
	private static int level = WARN;
	// Not thread-safe: only the synchronized logging methods use it.
	private static SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss.SSS");

	/**
	 * Maps the integer level to a log4j Level. INFORM (2) and any unknown value fall through to
	 * INFO, and VERBOSE maps to ALL.
	 */
	private static Level getLevel() {
		switch (level) {
		case 0:
			return Level.ERROR;
		case 1:
			return Level.WARN;
		case 3:
			return Level.DEBUG;
		case 4:
			return Level.ALL;
		case 2:

		default:
			return Level.INFO;
		}
	}

	/**
	 * Sends output to longtooth.log under Android's external storage directory, and names the
	 * logger after the LogConfigurator class.
	 */
	public static void configure() {
		final LogConfigurator logConfigurator = new LogConfigurator();
		logConfigurator.setFileName(Environment.getExternalStorageDirectory()
				+ File.separator + "longtooth.log");
		logConfigurator.setRootLevel(getLevel());
		logConfigurator.setLevel("org.apache", getLevel());
		logConfigurator.configure();
		gLogger = org.apache.log4j.Logger.getLogger(logConfigurator.getClass());
	}

	protected static org.apache.log4j.Logger gLogger = null;

	/**
	 * Also copies the level into the longtooth.log.level system property. log4j is not
	 * reconfigured, so a level raised after the first logging call can pass the check here while
	 * log4j still filters the line.
	 */
	public static void setLevel(int loglevel) {
		level = loglevel;
		System.setProperty("longtooth.log.level", String.valueOf(loglevel));
	}

	public static synchronized void debug(String tag, String msg) {
		// Each line goes to both outputs, and the timestamp is formatted separately for each, so
		// the two copies can differ slightly.
		if (level >= DEBUG) {
			if (gLogger == null)
				configure();
			gLogger.debug(sdf.format(new Date()) + "[DEBUG][" + tag + "] "
					+ msg);
			System.out.println(sdf.format(new Date()) + "[DEBUG][" + tag + "] "
					+ msg);
		}
	}

	public static synchronized void debug(String tag, String msg, Throwable tx) {
		if (level >= DEBUG) {
			if (gLogger == null)
				configure();
			gLogger.debug(sdf.format(new Date()) + "[DEBUG][" + tag + "] "
					+ msg);
			gLogger.debug(stackTraceToArray(tx.getStackTrace()).toString());

			System.out.println(sdf.format(new Date()) + "[DEBUG][" + tag + "] "
					+ msg);
			System.out
					.println(stackTraceToArray(tx.getStackTrace()).toString());
		}
	}

	public static synchronized void inform(String tag, String msg) {
		if (level >= INFORM) {
			if (gLogger == null)
				configure();
			gLogger.info(sdf.format(new Date()) + "[INFORM][" + tag + "] "
					+ msg);
			System.out.println(sdf.format(new Date()) + "[INFORM][" + tag
					+ "] " + msg);
		}
	}

	public static synchronized void inform(String tag, String msg, Throwable tx) {
		if (level >= INFORM) {
			if (gLogger == null)
				configure();
			gLogger.info(sdf.format(new Date()) + "[INFORM][" + tag + "] "
					+ msg);
			gLogger.info(stackTraceToArray(tx.getStackTrace()).toString());
			System.out.println(sdf.format(new Date()) + "[INFORM][" + tag
					+ "] " + msg);
			System.out
					.println(stackTraceToArray(tx.getStackTrace()).toString());
		}
	}

	public static synchronized void error(String tag, String msg) {
		// With the levels shown, this check passes for any level of 0 or above, so errors are
		// written unless the level is set negative. Errors go to System.err rather than
		// System.out.
		if (level >= ERROR) {
			if (gLogger == null)
				configure();
			gLogger.error(sdf.format(new Date()) + "[ERROR][" + tag + "] "
					+ msg);
			System.err.println(sdf.format(new Date()) + "[ERROR][" + tag + "] "
					+ msg);
		}
	}

	public static synchronized void error(String tag, String msg, Throwable tx) {
		if (level >= ERROR) {
			if (gLogger == null)
				configure();
			gLogger.error(sdf.format(new Date()) + "[ERROR][" + tag + "] "
					+ msg);
			gLogger.error(stackTraceToArray(tx.getStackTrace()).toString());
			System.err.println(sdf.format(new Date()) + "[ERROR][" + tag + "] "
					+ msg);
			System.err.println(stackTraceToArray(tx.getStackTrace()).toString());
		}
	}

	public static synchronized void warn(String tag, String msg) {
		if (level >= WARN) {
			if (gLogger == null)
				configure();
			gLogger.warn(sdf.format(new Date()) + "[WARN][" + tag + "] " + msg);
			System.out.println(sdf.format(new Date()) + "[WARN][" + tag + "] "
					+ msg);
		}
	}

	public static synchronized void warn(String tag, String msg, Throwable tx) {
		if (level >= WARN) {
			if (gLogger == null)
				configure();
			gLogger.warn(sdf.format(new Date()) + "[WARN][" + tag + "] " + msg);
			gLogger.warn(stackTraceToArray(tx.getStackTrace()).toString());
			System.out.println(sdf.format(new Date()) + "[WARN][" + tag + "] "
					+ msg);
			System.out
					.println(stackTraceToArray(tx.getStackTrace()).toString());
		}
	}

	/**
	 * log4j has no verbose level, so these lines go out at debug, which the ALL threshold mapped
	 * from VERBOSE lets through.
	 */
	public static synchronized void verbose(String tag, String msg) {
		if (level >= VERBOSE) {
			if (gLogger == null)
				configure();
			gLogger.debug(sdf.format(new Date()) + "[VERBOSE][" + tag + "] "
					+ msg);
			System.out.println(sdf.format(new Date()) + "[VERBOSE][" + tag
					+ "] " + msg);
		}
	}

	public static synchronized void verbose(String tag, String msg, Throwable tx) {
		if (level >= VERBOSE) {
			if (gLogger == null)
				configure();
			gLogger.debug(sdf.format(new Date()) + "[VERBOSE][" + tag + "] "
					+ msg);
			gLogger.debug(stackTraceToArray(tx.getStackTrace()).toString());
			System.out.println(sdf.format(new Date()) + "[VERBOSE][" + tag
					+ "] " + msg);
			System.out
					.println(stackTraceToArray(tx.getStackTrace()).toString());
		}
	}

	/**
	 * Each frame becomes one string element, and callers print the array's toString as a single
	 * JSON text.
	 */
	private static JSONArray stackTraceToArray(StackTraceElement[] traces) {
		JSONArray jo = new JSONArray();
		for (StackTraceElement trace : traces) {
			jo.put(trace.toString());
		}

		return jo;
	}
}
