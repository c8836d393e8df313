/*
 * Carries the list of RMS parameter groups for one device, keyed by server address, device type
 * and device index, as set in the constructor.
 */
package com.obbefen.mv510.events;

import com.obbefen.mv510.beans.ParaGroup;

import java.util.List;

/**
 * RMS参数组的监听类
 */
public class DeviceRMSGroupEvent {

    private String serverAddress;
    private int deviceType, deviceIndex;

    private List<ParaGroup> paraGroupList;

    /**
     * No parameter here is marked NonNull or checked, so any getter may return null.
     */
    public DeviceRMSGroupEvent(String serverAddress, int deviceType, int deviceIndex, List<ParaGroup> paraGroupList) {
        this.serverAddress = serverAddress;
        this.deviceType = deviceType;
        this.deviceIndex = deviceIndex;
        this.paraGroupList = paraGroupList;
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

    public List<ParaGroup> getParaGroupList() {
        return paraGroupList;
    }
}
