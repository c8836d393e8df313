/*
 * Tracks activities in two static lists on the main thread: every pushed activity in push order,
 * and those now in the foreground, whose emptiness defines being in the background. LoginActivity
 * instances are never added to either list.
 */
package com.obbefen.mv510.utils;

import android.app.Activity;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;

import com.ralrarel.sdk.utils.LogUtil;
import com.obbefen.mv510.activity.LoginActivity;

import java.util.ArrayList;
import java.util.List;

public class ActivityStack {
    private static final String TAG = "ActivityStack";

    private static final List<Activity> aStack = new ArrayList<>();

    private static final List<Activity> foregroundStack = new ArrayList<>();

    private static boolean isManagerEnable(@NonNull Activity activity) {
        return !(activity instanceof LoginActivity);
    }

    @MainThread
    public static Activity obtainTopActivity() {
        if (!aStack.isEmpty()) {
            // The most recently pushed activity, or null when none is tracked.
            return aStack.get(aStack.size() - 1);
        }
        return null;
    }

    @MainThread
    public static void pushActivity(@NonNull Activity activity) {
        if (!isManagerEnable(activity))
            return;
        aStack.add(activity);
    }

    @MainThread
    public static void popActivity(@NonNull Activity activity) {
        if (!isManagerEnable(activity))
            return;
        aStack.remove(activity);
    }

    @MainThread
    public static void finishAllActivity() {
        // Finishes each tracked activity and then empties the list, so later pops find nothing to
        // remove.
        for (Activity a : aStack) {
            a.finish();
        }
        aStack.clear();
    }

    @MainThread
    public static boolean isExitActivity(@NonNull Class clazz) {
        for (Activity activity : aStack) {
            // isInstance also matches subclasses of clazz.
            if (clazz.isInstance(activity)) {
                return true;
            }
        }
        return false;
    }

    @MainThread
    public static void pushForegroundActivity(@NonNull Activity activity) {
        if (!isManagerEnable(activity))
            return;
        if (foregroundStack.isEmpty()) {
            LogUtil.i(TAG, "Application is in foreground!");
        }
        foregroundStack.add(activity);
    }

    @MainThread
    public static void popForegroundActivity(@NonNull Activity activity) {
        if (!isManagerEnable(activity))
            return;
        // remove returns false for an activity not in the list, so a stray pop does not log a
        // background transition.
        if (foregroundStack.remove(activity)) {
            if (foregroundStack.isEmpty()) {
                LogUtil.i(TAG, "Application is in background!");
            }
        }
    }

    @MainThread
    public static boolean isAppInBackground() {
        // Also true while only a LoginActivity is showing, since it is never tracked.
        return foregroundStack.isEmpty();
    }
}
