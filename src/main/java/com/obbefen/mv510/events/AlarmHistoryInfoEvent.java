/*
 * Bundles a server address, an alarm-history kind code and the history payload, so that a reader
 * can tell which server and which record kind the payload belongs to. All three values are set
 * once, in the constructor, and no setters exist.
 */
package com.obbefen.mv510.events;

import android.support.annotation.NonNull;

import com.ralrarel.sdk.app.ag300.AG300Response;
import com.obbefen.mv510.beans.AlarmHistoryType;

/**
 * 告警、维护、交互、HV Records 的历史告警信息的监听类
 */
public class AlarmHistoryInfoEvent {
    private String serverAddress;
    /**
     * The kind is a plain int, limited only at compile time by the AlarmHistoryType annotation, so
     * getAlarmHistoryType returns the raw code.
     */
    private @AlarmHistoryType
    int alarmRecordsType;
    private AG300Response.AlarmHistoryInfo alarmHistoryInfo;

    public AlarmHistoryInfoEvent(@NonNull String serverAddress, @AlarmHistoryType int type, @NonNull AG300Response.AlarmHistoryInfo alarmHistoryInfo) {
        this.serverAddress = serverAddress;
        this.alarmRecordsType = type;
        this.alarmHistoryInfo = alarmHistoryInfo;
    }

    public String getServerAddress() {
        return this.serverAddress;
    }

    public int getAlarmHistoryType() {
        return this.alarmRecordsType;
    }

    public AG300Response.AlarmHistoryInfo getAlarmHistoryInfo() {
        return this.alarmHistoryInfo;
    }
}
