/*
 * Screen contract that redraws maintenance records from history items.
 */
package com.obbefen.mv510.iview;

import com.ralrarel.sdk.app.ag300.AG300Response;

import java.util.List;

/**
 * 维护信息的页面显示，刷新数据处理类
 */
public interface MaintenanceView extends BaseView {

    void updateMaintenanceInfo(List<AG300Response.AlarmHistoryInfoItem> historyInfoItems);
}
