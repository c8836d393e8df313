/*
 * Pairs a server address with a device's parameter-group info. ParamTableInfoEvent carries the
 * same two values, so only the type tells the two apart.
 */
package com.obbefen.mv510.events;

import android.support.annotation.NonNull;

import com.ralrarel.sdk.app.ag300.AG300Response;

/**
 * DevicList 每台设备的信息，不仅是解析了设备信息，而且将选择对应的参数组
 */
public class ParamGroupInfoEvent {

    private String serverAddress; //服务器地址
    /**
     * The object is stored as given, and getParamGroupInfo returns that same instance.
     */
    private AG300Response.ParamGroupInfo paramGroupInfo;

    public ParamGroupInfoEvent(@NonNull String serverAddress, @NonNull AG300Response.ParamGroupInfo paramGroupInfo) {
        this.serverAddress = serverAddress;
        this.paramGroupInfo = paramGroupInfo;
    }

    public String getServerAddress() {
        return this.serverAddress;
    }

    public AG300Response.ParamGroupInfo getParamGroupInfo() {
        return this.paramGroupInfo;
    }
}
