/*
 * Contract for a screen that lists alarm history records: it takes a title, a list of items and
 * the data needed to build its adapter.
 */
package com.obbefen.mv510.iview;

import android.support.annotation.NonNull;

import com.ralrarel.sdk.app.ag300.AG300Response;
import com.obbefen.mv510.beans.AlarmHistoryType;

import java.util.List;

/**
 * 表格历史告警页面试图抽象类
 */
public interface AlarmHistoryView extends BaseView {

    void updateAlarmHistoryTitle(String title);

    void updateAlarmHistory(List<AG300Response.AlarmHistoryInfoItem> historyInfoItems);

    /**
     * The server address and history kind passed here pick the records the adapter shows for the
     * given device.
     */
    void setupAlarmHistoryAdapter(@NonNull String serverAddress, @AlarmHistoryType int type, @NonNull AG300Response.DeviceDetailInfo deviceDetailInfo);
}
