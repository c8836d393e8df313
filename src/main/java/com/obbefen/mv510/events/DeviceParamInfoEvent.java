/*
 * Holds the parameter index table for one device, identified by server address, device type and
 * device index. The constructor sets all four values and the getters return them unchanged.
 */
package com.obbefen.mv510.events;

import android.support.annotation.NonNull;

import com.obbefen.mv510.beans.ParaIndex;

import java.util.Map;

/**
 * 参数组的监听类
 */
public class DeviceParamInfoEvent {

    private String serverAddress; //服务器地址
    private int deviceType, deviceIndex;

    /**
     * Unlike serverAddress, this map has no NonNull mark and is stored unchecked, so
     * getParaIndexMap may return null.
     */
    private Map<String, ParaIndex> paraIndexMap;

    /**
     * 参数组的构建函数
     *
     * @param serverAddress 服务器地址
     * @param deviceType    设备的类型
     * @param deviceIndex   设备的索引
     * @param paraIndexMap  设备表格的索引
     */
    public DeviceParamInfoEvent(@NonNull String serverAddress, int deviceType, int deviceIndex, Map<String, ParaIndex> paraIndexMap) {
        this.serverAddress = serverAddress;
        this.deviceType = deviceType;
        this.deviceIndex = deviceIndex;
        this.paraIndexMap = paraIndexMap;
    }

    public String getServerAddress() {
        return serverAddress;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public int getDeviceIndex() {
        return deviceIndex;
    }

    public Map<String, ParaIndex> getParaIndexMap() {
        return paraIndexMap;
    }
}
