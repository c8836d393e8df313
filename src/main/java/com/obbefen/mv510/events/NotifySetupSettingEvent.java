/*
 * Pairs a server address with the alarm-notification status read from it, for the alarm dialog's
 * notification settings.
 */
package com.obbefen.mv510.events;

import android.support.annotation.NonNull;

import com.ralrarel.sdk.app.ag300.AG300Response;

/**
 * 警告 Dialog 会显示的WEB设置的监听类
 */
public class NotifySetupSettingEvent {

    private String serverAddress; //服务器地址
    /**
     * Stored as the same object that was passed in, with no copy made.
     */
    private AG300Response.AlarmNotifyStatusInfo notifyStatus; //推送的信息

    public NotifySetupSettingEvent(@NonNull String serverAddress, @NonNull AG300Response.AlarmNotifyStatusInfo notifyStatus) {
        this.serverAddress = serverAddress;
        this.notifyStatus = notifyStatus;
    }

    public String getServerAddress() {
        return this.serverAddress;
    }

    public AG300Response.AlarmNotifyStatusInfo getNotifyStatus() {
        return this.notifyStatus;
    }

}
