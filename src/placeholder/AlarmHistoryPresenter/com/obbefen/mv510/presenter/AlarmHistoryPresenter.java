package com.obbefen.mv510.presenter;

import com.obbefen.mv510.events.AlarmHistoryInfoEvent;
import com.obbefen.mv510.iview.AlarmHistoryView;

/**
 * PLACEHOLDER, built only while the real AlarmHistoryPresenter does not exist (pom.xml profile
 * "placeholder-AlarmHistoryPresenter"): lets EventBusIndex compile before the `alarms` helper's class lands.
 */
public class AlarmHistoryPresenter extends BasePresenter<AlarmHistoryView> {
    public AlarmHistoryPresenter(AlarmHistoryView view) {
        super(view);
    }

    public void onAcceptAlarmHistoryInfoEvent(AlarmHistoryInfoEvent event) {
    }
}
