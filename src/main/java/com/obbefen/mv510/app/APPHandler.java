/*
 * Appends the stack trace of each uncaught exception to the file at Constants.LOG_FILE_PATH, on a
 * separate thread. It then passes the exception on to the default handler that was registered
 * before this one.
 */
package com.obbefen.mv510.app;

import com.obbefen.mv510.utils.Constants;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

public class APPHandler implements Thread.UncaughtExceptionHandler {

	private APPHandler() {
	}

	public static void installDefault() {
		// mDefaultHandler is set while this constructor runs, which is before the setter, so it
		// holds the previous default handler rather than this one.
		Thread.setDefaultUncaughtExceptionHandler(new APPHandler());
	}

	@Override
	public void uncaughtException(final Thread thread, final Throwable throwable) {
		new Thread(() -> {
			String error = getStackTrace(throwable);
			File log = new File(Constants.LOG_FILE_PATH);
			try (FileOutputStream fos = new FileOutputStream(log, true)) {
				fos.write(error.getBytes());
				fos.flush();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// This is in finally, so the previous handler runs even when the log write fails.
				executeDefaultHandler(thread, throwable);
			}
		}).start();
	}

	private static String getStackTrace(Throwable t) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		t.printStackTrace(pw);
		return sw.toString();
	}

	private Thread.UncaughtExceptionHandler mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();

	private void executeDefaultHandler(Thread thread, Throwable throwable) {
		if (mDefaultHandler != null && throwable != null) {
			mDefaultHandler.uncaughtException(thread, throwable);
		}
	}
}
