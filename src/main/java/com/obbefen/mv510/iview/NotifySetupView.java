/*
 * Contract for the notification setup screen. It can refresh the whole account list or a single
 * account.
 */
package com.obbefen.mv510.iview;

import android.support.annotation.NonNull;

import com.ralrarel.sdk.beans.SimpleAccount;

import java.util.List;

/**
 * 页面试图抽象类
 */

public interface NotifySetupView extends BaseView {

    void updateDeviceList(List<SimpleAccount> simpleAccountList);

    /**
     * Updates one account entry in place of a full list refresh.
     */
    void updateDevice(@NonNull SimpleAccount simpleAccount);
}
