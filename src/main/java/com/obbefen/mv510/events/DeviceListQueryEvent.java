/*
 * Pairs the server address that was queried with the wrapped device list it returned. Both values
 * are set by the constructor.
 */
package com.obbefen.mv510.events;

import android.support.annotation.NonNull;

import com.obbefen.mv510.data.model.DeviceListWrap;

/**
 * 每台控电装置的信息查询的监听类
 */
public class DeviceListQueryEvent {

    private String serverAddress; //服务器地址
    private DeviceListWrap deviceListWrap;

    public DeviceListQueryEvent(@NonNull String serverAddress, @NonNull DeviceListWrap deviceListWrap) {
        this.serverAddress = serverAddress;
        // The wrapper is stored by reference, so later changes to it show through
        // getDeviceListWrap.
        this.deviceListWrap = deviceListWrap;
    }

    public String getServerAddress() {
        return this.serverAddress;
    }

    public DeviceListWrap getDeviceListWrap() {
        return this.deviceListWrap;
    }
}
