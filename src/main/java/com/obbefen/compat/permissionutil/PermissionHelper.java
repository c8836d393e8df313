/*
 * Checks a set of runtime permissions for an Activity and reports success or failure through a
 * PermissionInterface. requestPermissions reports success at once when nothing is missing.
 * Otherwise it remembers the interface and asks the system only for the missing permissions. The
 * Activity must then pass its permission result to requestPermissionsResult, or its activity
 * result to onActivityResult. Each of these matches the request code against the pending
 * interface, clears it, and fires one callback. Only one request is held at a time, and a new one
 * replaces the previous interface.
 */
package com.obbefen.compat.permissionutil;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限请求：已全部授予时直接回调成功，否则向系统请求缺少的权限，结果由Activity转交。
 */
public class PermissionHelper {

    private Activity mActivity;
    /**
     * The pending request. It is non-null only between asking the system and getting a result
     * whose code matches.
     */
    private PermissionInterface mPermissionInterface;

    public PermissionHelper(@NonNull Activity activity) {
        mActivity = activity;
    }

    public void requestPermissions(@NonNull PermissionInterface permissionInterface) {
        List<String> missing = getMissingPermissions(permissionInterface.getPermissions());
        if (missing.isEmpty()) {
            permissionInterface.requestPermissionsSuccess();
            return;
        }
        mPermissionInterface = permissionInterface;
        ActivityCompat.requestPermissions(mActivity, missing.toArray(new String[0]),
                permissionInterface.getPermissionsRequestCode());
    }

    public boolean requestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionInterface permissionInterface = mPermissionInterface;
        // False tells the Activity the result belongs to another request, for example code 2
        // arriving while code 1 is pending.
        if (permissionInterface == null || requestCode != permissionInterface.getPermissionsRequestCode()) {
            return false;
        }
        // Cleared before any callback runs, so a callback may start a new request.
        mPermissionInterface = null;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                permissionInterface.requestPermissionsFail();
                return true;
            }
        }
        // An empty grant array, as from an interrupted request, counts as failure and not as
        // success.
        if (grantResults.length == 0) {
            permissionInterface.requestPermissionsFail();
        } else {
            permissionInterface.requestPermissionsSuccess();
        }
        return true;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        PermissionInterface permissionInterface = mPermissionInterface;
        if (permissionInterface == null || requestCode != permissionInterface.getPermissionsRequestCode()) {
            return false;
        }
        mPermissionInterface = null;
        // Checks the real permission state again instead of reading resultCode, so permissions
        // granted elsewhere, such as in settings, still count.
        if (getMissingPermissions(permissionInterface.getPermissions()).isEmpty()) {
            permissionInterface.requestPermissionsSuccess();
        } else {
            permissionInterface.requestPermissionsFail();
        }
        return true;
    }

    private List<String> getMissingPermissions(String[] permissions) {
        List<String> missing = new ArrayList<>();
        // Below M, permissions are granted at install, so nothing is missing. A null array also
        // gives an empty list, and requestPermissions treats that as success.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || permissions == null) {
            return missing;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }
}
