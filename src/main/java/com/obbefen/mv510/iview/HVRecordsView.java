/*
 * Contract for the HV records screen. It selects the inverter or subscriber button, then shows
 * switch counts and history items.
 */
package com.obbefen.mv510.iview;

import com.ralrarel.sdk.app.ag300.AG300Response;

import java.util.List;

/**
 * 页面的試圖抽象類
 */
public interface HVRecordsView extends BaseView {

    void initInverterHVRBtnChecked();

    void initSubscriberHVRBtnChecked();

    /**
     * Both counts arrive already formatted as display strings.
     */
    void updateHVRecordsTimes(String closeTimes, String openTimes);

    void updateHVRecordsHistory(List<AG300Response.AlarmHistoryInfoItem> historyInfoItems);
}
