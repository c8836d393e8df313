package com.ralrarel.sdk.utils;

import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.ralrarel.sdk.AbstractApplication;

/**
 * {@link CompatUtil} checks that work on every API level
 */
public class CompatUtil {

    /**
     * @return true when the application holds every one of the permissions
     */
    public static boolean hasPermissions(String... permissions) {
        // Needs the application to exist. With no permissions given, the loop is skipped and the
        // answer is true.
        AbstractApplication context = AbstractApplication.getContext();
        for (String permission : permissions) {
            // Stops at the first permission not granted.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }
}
