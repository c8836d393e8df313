/*
 * Pairs a server address with parameter-group info for the parameter selection screen. It has the
 * same shape as ParamGroupInfoEvent, and only the type separates them.
 */
package com.obbefen.mv510.events;

import android.support.annotation.NonNull;

import com.ralrarel.sdk.app.ag300.AG300Response;

/**
 * 选择参数界面
 */
public class ParamTableInfoEvent {

    private String serverAddress; //服务器地址
    private AG300Response.ParamGroupInfo paramGroupInfo; //参数组Info

    public ParamTableInfoEvent(@NonNull String serverAddress, @NonNull AG300Response.ParamGroupInfo paramGroupInfo) {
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
