/*
 * Carries the one parameter-group item chosen in a sub-screen. Unlike the other events, it has no
 * server address.
 */
package com.obbefen.mv510.events;

import android.support.annotation.NonNull;

import com.ralrarel.sdk.app.ag300.AG300Response;

/**
 * 子界面中触发的参数表格事件，携带对应的参数组信息
 */
public class ParamTableActiveEvent {

    private AG300Response.ParamGroupInfoItem paramGroupInfo; //召测的事件

    public ParamTableActiveEvent(@NonNull AG300Response.ParamGroupInfoItem paramGroupInfo) {
        this.paramGroupInfo = paramGroupInfo;
    }

    public AG300Response.ParamGroupInfoItem getParamGroupInfo() {
        return this.paramGroupInfo;
    }
}
