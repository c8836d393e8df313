/*
 * Screen contract that redraws its device list from the given accounts.
 */
package com.obbefen.mv510.iview;

import com.ralrarel.sdk.beans.SimpleAccount;

import java.util.List;

/**
 * 刷新设备列表页面试图抽象类
 */
public interface DeviceListView extends BaseView {

    void updateDeviceList(List<SimpleAccount> simpleAccountList);
}
