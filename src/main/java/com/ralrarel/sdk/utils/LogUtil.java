/*
 * Forwards log calls to the Logger library only when the application reports debug mode, joining
 * the varargs into one message. Each level method follows the same path: check the flag, join the
 * pieces, and skip empty results.
 */
package com.ralrarel.sdk.utils;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ralrarel.sdk.AbstractApplication;
import com.obbefen.logger.Logger;

/**
 * {@link LogUtil} 打印日志
 */
public class LogUtil {
    /**
     * Read once when the class loads, so later changes to the application's debug setting are not
     * seen.
     */
    private static final boolean DEBUG = AbstractApplication.getContext().DEBUG();

    public static void d(@NonNull String tag, @NonNull Object... msgs) {
        if (!DEBUG)
            return;
        String contact = contactMsgs(msgs);
        if (!TextUtils.isEmpty(contact))
            Logger.d(tag, contact);
    }

    public static void v(@NonNull String tag, @NonNull Object... msgs) {
        if (!DEBUG)
            return;
        String contact = contactMsgs(msgs);
        if (!TextUtils.isEmpty(contact))
            Logger.v(tag, contact);
    }

    public static void i(@NonNull String tag, @NonNull Object... msgs) {
        if (!DEBUG)
            return;
        String contact = contactMsgs(msgs);
        if (!TextUtils.isEmpty(contact))
            Logger.i(tag, contact);
    }

    public static void w(@NonNull String tag, @NonNull Object... msgs) {
        if (!DEBUG)
            return;
        String contact = contactMsgs(msgs);
        if (!TextUtils.isEmpty(contact))
            Logger.w(tag, contact);
    }

    public static void e(@NonNull String tag, @NonNull Object... msgs) {
        if (!DEBUG)
            return;
        String contact = contactMsgs(msgs);
        if (!TextUtils.isEmpty(contact))
            Logger.e(tag, contact);
    }

    private static String contactMsgs(@NonNull Object... msgs) {
        // Pieces are joined with no separator: d(TAG, "count=", 3) logs count=3.
        if (msgs.length > 1) {
            StringBuilder mBuilder = new StringBuilder();
            for (Object msg : msgs) {
                mBuilder.append(msg.toString());
            }
            return mBuilder.toString();
        } else if (msgs.length == 1) {
            return msgs[0].toString();
        }
        // No arguments yield null, which the callers treat as empty and skip.
        return null;
    }

}
