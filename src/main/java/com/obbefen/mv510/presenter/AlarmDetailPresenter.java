package com.obbefen.mv510.presenter;

import android.content.Intent;

import com.ralrarel.sdk.app.ag300.AG300Response;
import com.obbefen.mv510.iview.AlarmDetailView;
import com.obbefen.mv510.utils.DataNames;

/**
 * Fills the detail of an inverter alarm (code and name, time, cause, solution) from the history
 * item passed in "KeyAlarmHistoryItem".
 */
public class AlarmDetailPresenter extends BasePresenter<AlarmDetailView> {

    public AlarmDetailPresenter(AlarmDetailView view, Intent intent) {
        super(view, intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A missing item leaves the view empty. For example, code 12 gives the title "12" followed
        // by its alarm name.
        AG300Response.AlarmHistoryInfoItem item = getParcelable("KeyAlarmHistoryItem");
        if (item != null) {
            getView().updateAlarmDetailInfo(item.code + " " + DataNames.getInverterAlarmName(item.code), item.time,
                    DataNames.getInverterAlarmCause(item.code), DataNames.getInverterAlarmSolution(item.code));
        }
    }
}
