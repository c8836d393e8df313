/*
 * Supplies the permissions and request code that PermissionHelper uses, and receives its outcome.
 */
package com.obbefen.compat.permissionutil;

/**
 * 运行时权限请求的参数与结果回调
 */
public interface PermissionInterface {

    String[] getPermissions();

    void requestPermissionsFail();

    void requestPermissionsSuccess();

    int getPermissionsRequestCode();
}
