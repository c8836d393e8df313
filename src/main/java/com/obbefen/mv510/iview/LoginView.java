/*
 * Contract for the login screen: it shows loading, opens the main screen and asks for permissions.
 */
package com.obbefen.mv510.iview;

import android.support.annotation.NonNull;

import com.obbefen.compat.permissionutil.PermissionInterface;

/**
 * 页面的試圖抽象類
 * <p>
 * LoginView中定义了Login Activity中要显示的视图
 * 比如显示Loading界面，显示权限的请求等等
 */
public interface LoginView extends BaseView {

    void showLoadingDialog();

    /**
     * Pairs with showLoadingDialog and hides the dialog it shows.
     */
    void dismissLoadingDialog();

    // 主要用来开启主界面
    void startMainActivity();

    // 请求权限
    void requestPermission(@NonNull PermissionInterface permissionListener);

}
