package com.obbefen.logger;

import android.support.annotation.NonNull;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Static logging front end: each call goes to logcat and is also queued for the log file.
 */
public class Logger {

    /**
     * Send a {@link android.util.Log#DEBUG} log message.
     *
     * @param tag Used to identify the source of a log message.  It usually identifies
     *            the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
        // Only the message is queued; the tag goes to logcat but formatLog does not put it on the
        // message.
        LoggerSender.Instance().formatLog(tag, msg);
    }

    public static void d(String tag, Throwable throwable) {
        // A null throwable gives a null message, which the platform log would refuse with an
        // exception, so it is dropped here, as the file handler drops a null obj.
        String datas = getThrowableMsg(throwable);
        if (datas == null) {
            return;
        }
        Log.d(tag, datas);
        LoggerSender.Instance().formatLog(tag, datas);
    }

    /**
     * Send a {@link android.util.Log#VERBOSE} log message.
     *
     * @param tag Used to identify the source of a log message.  It usually identifies
     *            the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static void v(String tag, String msg) {
        Log.v(tag, msg);
        LoggerSender.Instance().formatLog(tag, msg);
    }

    public static void v(String tag, Throwable throwable) {
        String datas = getThrowableMsg(throwable);
        if (datas == null) {
            return;
        }
        Log.v(tag, datas);
        LoggerSender.Instance().formatLog(tag, datas);
    }

    /**
     * Send an {@link android.util.Log#INFO} log message.
     *
     * @param tag Used to identify the source of a log message.  It usually identifies
     *            the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
        LoggerSender.Instance().formatLog(tag, msg);
    }

    public static void i(String tag, Throwable throwable) {
        String datas = getThrowableMsg(throwable);
        if (datas == null) {
            return;
        }
        Log.i(tag, datas);
        LoggerSender.Instance().formatLog(tag, datas);
    }

    /**
     * Send a {@link android.util.Log#WARN} log message.
     *
     * @param tag Used to identify the source of a log message.  It usually identifies
     *            the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static void w(String tag, String msg) {
        Log.w(tag, msg);
        LoggerSender.Instance().formatLog(tag, msg);
    }

    public static void w(String tag, Throwable throwable) {
        String datas = getThrowableMsg(throwable);
        if (datas == null) {
            return;
        }
        Log.w(tag, datas);
        LoggerSender.Instance().formatLog(tag, datas);
    }

    /**
     * Send an {@link android.util.Log#ERROR} log message.
     *
     * @param tag Used to identify the source of a log message.  It usually identifies
     *            the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
        LoggerSender.Instance().formatLog(tag, msg);
    }

    public static void e(String tag, Throwable throwable) {
        String datas = getThrowableMsg(throwable);
        if (datas == null) {
            return;
        }
        Log.e(tag, datas);
        LoggerSender.Instance().formatLog(tag, datas);
    }

    /**
     * Turns the full stack trace, including causes, into one string; the starting capacity of 50
     * only sizes the buffer.
     */
    private static String getThrowableMsg(Throwable throwable) {
        if(throwable != null) {
            StringWriter mStringWriter = new StringWriter(50);
            throwable.printStackTrace(new PrintWriter(mStringWriter));
            return mStringWriter.toString();
        }
        return null;
    }

    public static boolean zipLogFile(@NonNull final String zipFilePath) {
        // Zips only the single file at LOG_FILE_PATH; a missing path setting leads to the varargs
        // array holding a null entry.
        return ZipFileUtil.zip(zipFilePath, Settings.getString(Settings.LOG_FILE_PATH));
    }

    public static boolean zipLogFile() {
        // Uses LOG_ZIP_FILE_PATH, which must be set before this is called.
        return zipLogFile(Settings.getString(Settings.LOG_ZIP_FILE_PATH));
    }
}
