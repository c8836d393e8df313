/*
 * Polls the alarm history of one device, taken from the KeyDeviceInfo parcelable, every 5 seconds
 * for the chosen history type (subscriber or inverter) and shows the matching record.
 * onHVRecordsTypeChanged sets the type and restarts polling. The timer sends a query command
 * through DataManager, and replies come back as AlarmHistoryInfoEvent. Each reply is checked
 * against the device's address, type and index, kept per history type, and drawn when it matches
 * the selection. onStart registers and starts polling; onStop stops the timer and unregisters.
 */
package com.obbefen.mv510.presenter;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.ralrarel.sdk.app.ag300.AG300Command;
import com.ralrarel.sdk.app.ag300.AG300Response;
import com.ralrarel.sdk.publisher.EventBusPublisher;
import com.obbefen.mv510.beans.AlarmHistoryType;
import com.obbefen.mv510.data.DataManager;
import com.obbefen.mv510.events.AlarmHistoryInfoEvent;
import com.obbefen.mv510.iview.HVRecordsView;
import com.obbefen.mv510.utils.TimerUtils;

import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HVRecordsPresenter extends BasePresenter<HVRecordsView> {

    private AG300Response.DeviceDetailInfo deviceDetailInfo;

    /**
     * Zero means no type has been chosen yet, and startQueryHVRecordsTimer does nothing until a
     * type is set.
     */
    private int hvRecordsType = 0;

    /**
     * The last history received for each type is kept, so switching type can draw at once without
     * waiting for the next poll.
     */
    private AG300Response.AlarmHistoryInfo subscriberHistoryInfo;
    private AG300Response.AlarmHistoryInfo inverterHistoryInfo;

    private TimerTask timerTask;


    public HVRecordsPresenter(HVRecordsView view, Intent intent) {
        super(view, intent);
    }

    public void onHVRecordsTypeChanged(@AlarmHistoryType int hvRecordsType) {
        if (this.hvRecordsType == hvRecordsType) {
            return;
        }
        this.hvRecordsType = hvRecordsType;
        // With a device, the page shows the stored history for the new type or asks the cache for
        // it, and polling restarts so the command carries the new alarm_type. Without a device,
        // the list is cleared.
        if (deviceDetailInfo != null) {
            updateTheHVRecordsPageByType(getView());
            startQueryHVRecordsTimer();
            return;
        }
        getView().updateHVRecordsHistory(null);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        deviceDetailInfo = getParcelable("KeyDeviceInfo");
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBusPublisher.register(this);
        startQueryHVRecordsTimer();
    }

    @Override
    public void requestCacheFromDataManager() {
        // The initial type comes from KeyHVRecordsType, defaulting to SubscriberHV, and here it
        // only decides which button starts checked.
        int type = getInt("KeyHVRecordsType", AlarmHistoryType.SubscriberHV);
        if (type == AlarmHistoryType.SubscriberHV) {
            getView().initSubscriberHVRBtnChecked();
        } else {
            getView().initInverterHVRBtnChecked();
        }
    }

    @Override
    public void onStop() {
        stopQueryHVRecordsTimer();
        EventBusPublisher.unregister(this);
        super.onStop();
    }

    private void startQueryHVRecordsTimer() {
        if (deviceDetailInfo == null || hvRecordsType == 0) {
            return;
        }
        // Cancelling first keeps this presenter to at most one polling task.
        stopQueryHVRecordsTimer();
        String address = deviceDetailInfo.address;
        // The command is built once with the current type, so a type change needs a new task. The
        // first send is immediate and then repeats every 5000 ms.
        AG300Command.PPQueryAlarmHistoryCMD command = new AG300Command.PPQueryAlarmHistoryCMD(address);
        command.device_type = deviceDetailInfo.type;
        command.device_index = deviceDetailInfo.index;
        command.alarm_type = hvRecordsType;
        timerTask = new TimerTask() {
            @Override
            public void run() {
                DataManager.getInstance().sendCommand(command);
            }
        };
        TimerUtils.scheduleAtFixedRate(timerTask, 0L, 5000L);
    }

    private void stopQueryHVRecordsTimer() {
        if (timerTask != null) {
            TimerUtils.cancel(timerTask);
            timerTask = null;
        }
    }

    private void getHVRecordsByDeviceFromCache() {
        if (deviceDetailInfo == null) {
            return;
        }
        DataManager.getInstance().getAlarmHistoryByDevice(
                deviceDetailInfo.address, deviceDetailInfo.type,
                deviceDetailInfo.index, hvRecordsType);
    }

    private void updateTheHVRecordsPageByType(@NonNull HVRecordsView view) {
        // Any type other than SubscriberHV reads the inverter history.
        AG300Response.AlarmHistoryInfo historyInfo = hvRecordsType == AlarmHistoryType.SubscriberHV ?
                subscriberHistoryInfo : inverterHistoryInfo;
        if (historyInfo == null) {
            getHVRecordsByDeviceFromCache();
            return;
        }
        view.updateHVRecordsHistory(historyInfo.alarm_history);
        view.updateHVRecordsTimes(historyInfo.switch_close, historyInfo.switch_open);
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onAcceptAlarmHistoryInfoEvent(AlarmHistoryInfoEvent event) {
        int type = event.getAlarmHistoryType();
        // Only the subscriber and inverter history types are handled; every other type is dropped.
        switch (type) {
            case AlarmHistoryType.SubscriberHV:
            case AlarmHistoryType.InverterHV: {
                break;
            }
            default: {
                return;
            }
        }
        String address = event.getServerAddress();
        if (deviceDetailInfo == null || !deviceDetailInfo.address.equals(address)) {
            return;
        }
        AG300Response.AlarmHistoryInfo alarmHistoryInfo = event.getAlarmHistoryInfo();
        // A reply for another device behind the same address, differing in type or index, is
        // ignored.
        if (deviceDetailInfo.type != alarmHistoryInfo.device_type || deviceDetailInfo.index != alarmHistoryInfo.device_index) {
            return;
        }
        if (type == AlarmHistoryType.SubscriberHV) {
            // This is a reference comparison: the very object already stored is skipped and causes
            // no redraw.
            if (subscriberHistoryInfo == alarmHistoryInfo) {
                return;
            }
            subscriberHistoryInfo = alarmHistoryInfo;
        } else {
            if (inverterHistoryInfo == alarmHistoryInfo) {
                return;
            }
            inverterHistoryInfo = alarmHistoryInfo;
        }
        // A reply for the type not currently selected is stored but not drawn.
        if (type == hvRecordsType) {
            updateTheHVRecordsPageByType(getView());
        }
    }


}
