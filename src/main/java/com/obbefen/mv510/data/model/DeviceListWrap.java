/*
 * Carries a server's device list together with a motor entry, an inverter entry and a status code,
 * and can cross process boundaries as a Parcelable. The status may only move forward along the
 * order in Holder.Status, and the motor and inverter entries keep only their first non-null value.
 * Only the address, status and the two entries are parcelled; the device list is left null on a
 * recreated copy.
 */
package com.obbefen.mv510.data.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.ralrarel.sdk.app.ag300.AG300Response;

import java.util.Arrays;
import java.util.List;

/**
 * 设备列表合包
 */
public class DeviceListWrap implements Parcelable {

    private String serverAddress = "";

    private int deviceListStatus = 0;
    private AG300Response.DeviceDetailInfo deviceMotor, deviceInverter;
    private List<AG300Response.DeviceDetailInfo> deviceList;

    public DeviceListWrap(@NonNull String serverAddress) {
        this.serverAddress = serverAddress;
    }

    /**
     * Reads fields in the exact order writeToParcel writes them. It assigns directly, bypassing
     * the set-once and forward-only checks.
     */
    private DeviceListWrap(Parcel source) {
        this.serverAddress = source.readString();
        this.deviceListStatus = source.readInt();
        this.deviceMotor = source.readParcelable(AG300Response.DeviceDetailInfo.class.getClassLoader());
        this.deviceInverter = source.readParcelable(AG300Response.DeviceDetailInfo.class.getClassLoader());
    }

    public String getServerAddress() {
        return serverAddress;
    }

    public int getDeviceListStatus() {
        return deviceListStatus;
    }

    /**
     * 状态更新, 按 {@link Holder#Status} 顺序只能前进不能回退
     */
    public void setDeviceListStatus(int deviceListStatus) {
        // The rank order is 0,2,4,3,1,5,6. Moving from 4 (rank 2) to 3 (rank 3) is accepted, while
        // moving from 1 (rank 4) back to 2 (rank 1) is ignored. A code outside the list has rank
        // -1, so it is rejected unless the current code is also outside the list.
        if (Holder.Status.indexOf(this.deviceListStatus) > Holder.Status.indexOf(deviceListStatus)) {
            return;
        }
        this.deviceListStatus = deviceListStatus;
    }

    public AG300Response.DeviceDetailInfo getDeviceMotor() {
        return deviceMotor;
    }

    public void setDeviceMotor(AG300Response.DeviceDetailInfo deviceMotor) {
        // A null argument while the field is unset leaves it null, so a later call can still set
        // it.
        if (this.deviceMotor != null) {
            return; // 只设置一次
        }
        this.deviceMotor = deviceMotor;
    }

    public AG300Response.DeviceDetailInfo getDeviceInverter() {
        return deviceInverter;
    }

    public void setDeviceInverter(AG300Response.DeviceDetailInfo deviceInverter) {
        if (this.deviceInverter != null) {
            return; // 只设置一次
        }
        this.deviceInverter = deviceInverter;
    }

    public List<AG300Response.DeviceDetailInfo> getDeviceList() {
        return deviceList;
    }

    public void setDeviceList(List<AG300Response.DeviceDetailInfo> deviceList) {
        this.deviceList = deviceList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.serverAddress);
        dest.writeInt(this.deviceListStatus);
        dest.writeParcelable(this.deviceMotor, flags);
        dest.writeParcelable(this.deviceInverter, flags);
    }

    public static final Creator<DeviceListWrap> CREATOR = new Creator<DeviceListWrap>() {
        @Override
        public DeviceListWrap createFromParcel(Parcel source) {
            return new DeviceListWrap(source);
        }

        @Override
        public DeviceListWrap[] newArray(int size) {
            return new DeviceListWrap[size];
        }
    };

    /**
     * Because the list sits in a nested class, it is created only when Holder.Status is first
     * used.
     */
    private static class Holder {
        /**
         * 设备列表状态的先后顺序
         */
        static final List<Integer> Status = Arrays.asList(0, 2, 4, 3, 1, 5, 6);
    }
}
