/*
 * Screen contract that receives an alarm's contents, time, cause and solution as four display
 * strings.
 */
package com.obbefen.mv510.iview;

/**
 * 显示告警详情页面
 */
public interface AlarmDetailView extends BaseView {

    void updateAlarmDetailInfo(String alarmContents, String alarmTime, String alarmCause, String alarmSolution);

}
