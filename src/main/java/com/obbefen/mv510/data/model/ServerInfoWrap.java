/*
 * Bundles one server's results in a single mutable holder: its DeviceListWrap, a status update, an
 * alarm notification status and a two-level table of DeviceInfoWrap objects. All fields start null
 * and are stored and returned by reference.
 */
package com.obbefen.mv510.data.model;

import android.util.SparseArray;

import com.ralrarel.sdk.app.ag300.AG300Response;

/**
 * 返回值合包：设备列表、状态更新、告警通知状态及各设备信息
 */
public class ServerInfoWrap {

    private DeviceListWrap deviceList;

    private AG300Response.StatusUpdateInfo statusUpdateInfo;

    private AG300Response.AlarmNotifyStatusInfo notifyStatus;

    /**
     * Two int lookups reach one DeviceInfoWrap: the outer SparseArray yields an inner SparseArray,
     * and the inner one yields the entry.
     */
    private SparseArray<SparseArray<DeviceInfoWrap>> deviceTypeMap;

    public DeviceListWrap getDeviceList() {
        return deviceList;
    }

    public void setDeviceList(DeviceListWrap deviceList) {
        this.deviceList = deviceList;
    }

    public AG300Response.StatusUpdateInfo getStatusUpdateInfo() {
        return statusUpdateInfo;
    }

    public void setStatusUpdateInfo(AG300Response.StatusUpdateInfo statusUpdateInfo) {
        this.statusUpdateInfo = statusUpdateInfo;
    }

    public AG300Response.AlarmNotifyStatusInfo getNotifyStatus() {
        return notifyStatus;
    }

    public void setNotifyStatus(AG300Response.AlarmNotifyStatusInfo notifyStatus) {
        this.notifyStatus = notifyStatus;
    }

    public SparseArray<SparseArray<DeviceInfoWrap>> getDeviceTypeMap() {
        return deviceTypeMap;
    }

    public void setDeviceTypeMap(SparseArray<SparseArray<DeviceInfoWrap>> deviceTypeMap) {
        this.deviceTypeMap = deviceTypeMap;
    }
}
