/*
 * Pairs a server address with a pushed alarm event and stamps that address into the event object
 * itself.
 */
package com.obbefen.mv510.events;

import android.support.annotation.NonNull;

import com.ralrarel.sdk.app.ag300.AG300Response;

/**
 * 警告 Dialog 会显示的监听类
 */
public class AlarmNotifyDialogEvent {

    private String serverAddress; //服务器地址
    private AG300Response.AlarmEventInfo alarmEventInfo; //推送的信息

    public AlarmNotifyDialogEvent(@NonNull String serverAddress, @NonNull AG300Response.AlarmEventInfo alarmEventInfo) {
        this.serverAddress = serverAddress;
        this.alarmEventInfo = alarmEventInfo;
        // This writes into the caller's AlarmEventInfo, because no copy is made. A null
        // alarmEventInfo throws NullPointerException here.
        this.alarmEventInfo.address = serverAddress;
    }

    public String getServerAddress() {
        return this.serverAddress;
    }

    public AG300Response.AlarmEventInfo getAlarmEventInfo() {
        return this.alarmEventInfo;
    }
}
