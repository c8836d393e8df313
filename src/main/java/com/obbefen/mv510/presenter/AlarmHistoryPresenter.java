/*
 * Loads the alarm history of one device for the type passed in "KeyAlarmHistoryType". While the
 * presenter is started, it subscribes to EventBus and sends a query for that device and type every
 * 5 seconds, starting at once. Replies arrive as AlarmHistoryInfoEvent and update the view only
 * when type, server, device type and index all match and the history object is new. On first focus
 * it also asks DataManager for a cached history if none has arrived yet. Without "KeyDeviceInfo",
 * the view gets a null history and no queries are sent.
 */
package com.obbefen.mv510.presenter;

import android.content.Intent;

import com.ralrarel.sdk.app.ag300.AG300Command;
import com.ralrarel.sdk.app.ag300.AG300Response;
import com.ralrarel.sdk.publisher.EventBusPublisher;
import com.obbefen.mv510.data.DataManager;
import com.obbefen.mv510.events.AlarmHistoryInfoEvent;
import com.obbefen.mv510.iview.AlarmHistoryView;
import com.obbefen.mv510.utils.TimerUtils;

import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows the alarm history of one device for the type in "KeyAlarmHistoryType" (0 motor, 1 inverter
 * fault, 2 inverter alert), polled every 5 seconds while the presenter is started.
 */
public class AlarmHistoryPresenter extends BasePresenter<AlarmHistoryView> {
    private AG300Response.DeviceDetailInfo deviceDetailInfo;
    private AG300Response.AlarmHistoryInfo alarmHistoryInfo;
    /**
     * 0 when the intent carries no type.
     */
    private int alarmHistoryType;

    /**
     * Non-null only while a poll is scheduled.
     */
    private TimerTask timerTask;

    public AlarmHistoryPresenter(AlarmHistoryView view, Intent intent) {
        super(view, intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        deviceDetailInfo = getParcelable("KeyDeviceInfo");
        alarmHistoryType = getInt("KeyAlarmHistoryType", 0);
        if (deviceDetailInfo == null) {
            // Shows an empty result and skips the adapter setup, because there is no device to
            // query.
            getView().updateAlarmHistory(null);
            return;
        }
        getView().setupAlarmHistoryAdapter(deviceDetailInfo.address, alarmHistoryType, deviceDetailInfo);
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBusPublisher.register(this);
        startQueryAlarmHistoryTimer();
    }

    @Override
    public void requestCacheFromDataManager() {
        // Skipped once any event has delivered a history, or when there is no device.
        if (deviceDetailInfo != null && alarmHistoryInfo == null) {
            DataManager.getInstance().getAlarmHistoryByDevice(deviceDetailInfo.address, deviceDetailInfo.type,
                    deviceDetailInfo.index, alarmHistoryType);
        }
    }

    @Override
    public void onStop() {
        stopQueryAlarmHistoryTimer();
        EventBusPublisher.unregister(this);
        super.onStop();
    }

    private void startQueryAlarmHistoryTimer() {
        if (deviceDetailInfo == null) {
            return;
        }
        // Cancels any earlier task first, so at most one poll runs for this presenter.
        stopQueryAlarmHistoryTimer();
        // Built once and reused on every timer tick.
        final AG300Command.PPQueryAlarmHistoryCMD command = new AG300Command.PPQueryAlarmHistoryCMD(deviceDetailInfo.address);
        command.device_type = deviceDetailInfo.type;
        command.device_index = deviceDetailInfo.index;
        command.alarm_type = alarmHistoryType;
        timerTask = new TimerTask() {
            @Override
            public void run() {
                DataManager.getInstance().sendCommand(command);
            }
        };
        // A delay of 0 sends the first query at once, followed by one every 5000 ms.
        TimerUtils.scheduleAtFixedRate(timerTask, 0, 5 * 1000);
    }

    private void stopQueryAlarmHistoryTimer() {
        if (timerTask != null) {
            TimerUtils.cancel(timerTask);
            timerTask = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onAcceptAlarmHistoryInfoEvent(AlarmHistoryInfoEvent event) {
        // Events for other alarm types or other servers are ignored.
        if (alarmHistoryType != event.getAlarmHistoryType()) return;
        if (deviceDetailInfo == null || !deviceDetailInfo.address.equals(event.getServerAddress())) return;
        AG300Response.AlarmHistoryInfo historyInfo = event.getAlarmHistoryInfo();
        // A reply for another device on the same server, one with a different type or index, is
        // ignored too.
        if (deviceDetailInfo.type != historyInfo.device_type || deviceDetailInfo.index != historyInfo.device_index)
            return;
        // The check is by reference: the same object delivered again does not redraw the list.
        if (alarmHistoryInfo == historyInfo) return;
        alarmHistoryInfo = historyInfo;
        getView().updateAlarmHistory(historyInfo.alarm_history);
    }
}
