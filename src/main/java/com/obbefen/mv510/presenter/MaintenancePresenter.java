/*
 * Keeps a maintenance screen supplied with the maintenance alarm history of one device taken from
 * the start arguments. onStart registers for bus events and starts a task that sends a history
 * query every 5 seconds, and onStop cancels it and unregisters. requestCacheFromDataManager can
 * ask for cached history while nothing has been shown yet. History events and upload
 * acknowledgements are each matched against the device's address, type and index before the view
 * is updated or a fresh query is sent.
 */
package com.obbefen.mv510.presenter;

import android.content.Intent;

import com.ralrarel.sdk.app.ag300.AG300Command;
import com.ralrarel.sdk.app.ag300.AG300Response;
import com.ralrarel.sdk.publisher.EventBusPublisher;
import com.obbefen.mv510.beans.AlarmHistoryType;
import com.obbefen.mv510.data.DataManager;
import com.obbefen.mv510.events.AlarmHistoryInfoEvent;
import com.obbefen.mv510.iview.MaintenanceView;
import com.obbefen.mv510.utils.TimerUtils;

import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MaintenancePresenter extends BasePresenter<MaintenanceView> {
    /**
     * Device whose history is shown, read with getParcelable under "KeyDeviceInfo"; when it is
     * null, every query method and event handler below returns without doing anything.
     */
    private AG300Response.DeviceDetailInfo deviceDetailInfo;
    /**
     * Last history object handed to the view; while it is null, requestCacheFromDataManager still
     * asks the cache.
     */
    private AG300Response.AlarmHistoryInfo maintenanceHistory;

    private TimerTask timerTask;

    public MaintenancePresenter(MaintenanceView view, Intent intent) {
        super(view, intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        deviceDetailInfo = getParcelable("KeyDeviceInfo");
        if (deviceDetailInfo == null) {
            // Without a device the view is still called, with null, because no query will ever be
            // sent to fill it.
            getView().updateMaintenanceInfo(null);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBusPublisher.register(this);
        // 开始查询维护信息
        startQueryMaintenanceInfoTimer();
    }

    @Override
    public void requestCacheFromDataManager() {
        // Once an event has set maintenanceHistory the screen already has data, so the cache
        // lookup is skipped.
        if (deviceDetailInfo != null && maintenanceHistory == null) {
            // 通知 data 层获取缓存的维护数据
            DataManager.getInstance().getAlarmHistoryByDevice(deviceDetailInfo.address, deviceDetailInfo.type,
                    deviceDetailInfo.index, AlarmHistoryType.Maintenance);
        }
    }

    @Override
    public void onStop() {
        // 停止查询维护信息
        stopQueryMaintenanceInfoTimer();
        // The timer is cancelled before unregistering, so no query goes out after replies stop
        // being delivered here.
        EventBusPublisher.unregister(this);
        super.onStop();
    }

    private void startQueryMaintenanceInfoTimer() {
        if (deviceDetailInfo != null) {
            // 开启查询维护信息定时任务
            stopQueryMaintenanceInfoTimer();
            // Stopping first keeps a repeated onStart from leaving two tasks polling; the command
            // is built once and the same instance is resent on each tick.
            final AG300Command.PPQueryAlarmHistoryCMD command = new AG300Command.PPQueryAlarmHistoryCMD(deviceDetailInfo.address);
            command.device_type = deviceDetailInfo.type;
            command.device_index = deviceDetailInfo.index;
            command.alarm_type = AlarmHistoryType.Maintenance;
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    DataManager.getInstance().sendCommand(command);
                }
            };
            // Delay 0 sends the first query at once, then one every 5000 ms until
            // stopQueryMaintenanceInfoTimer cancels it.
            TimerUtils.scheduleAtFixedRate(timerTask, 0, 5 * 1000);
        }
    }

    private void stopQueryMaintenanceInfoTimer() {
        if (timerTask != null) {
            TimerUtils.cancel(timerTask);
            // Clearing the field makes a second stop call a no-op.
            timerTask = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onAcceptAlarmHistoryInfoEvent(AlarmHistoryInfoEvent event) {
        // Checks run in order: history type, then server address, then device type and index, so
        // histories of other devices on the same address are ignored.
        if (AlarmHistoryType.Maintenance != event.getAlarmHistoryType()) return;
        String address = event.getServerAddress();
        if (deviceDetailInfo == null || !deviceDetailInfo.address.equals(address)) return;
        AG300Response.AlarmHistoryInfo historyInfo = event.getAlarmHistoryInfo();
        if (deviceDetailInfo.type != historyInfo.device_type || deviceDetailInfo.index != historyInfo.device_index)
            return;
        // Reference comparison: the same object delivered again does not redraw the view, while a
        // new object with equal content still does.
        if (maintenanceHistory == historyInfo) return;
        maintenanceHistory = historyInfo;
        getView().updateMaintenanceInfo(historyInfo.alarm_history);
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onAcceptPPUploadMaintenanceACK(AG300Response.PPUploadMaintenanceACK ack) {
        String address = ack.getAddress();
        // An acknowledgement of a maintenance upload for this exact device triggers one immediate
        // query, so the new record can appear before the next 5 second tick.
        if (deviceDetailInfo == null || !deviceDetailInfo.address.equals(address)) return;
        AG300Response.UploadMaintenanceInfo maintenanceInfo = ack.uploadMaintenanceInfo;
        if (deviceDetailInfo.type != maintenanceInfo.device_type || deviceDetailInfo.index != maintenanceInfo.device_index)
            return;

        AG300Command.PPQueryAlarmHistoryCMD command = new AG300Command.PPQueryAlarmHistoryCMD(deviceDetailInfo.address);
        command.device_type = deviceDetailInfo.type;
        command.device_index = deviceDetailInfo.index;
        command.alarm_type = AlarmHistoryType.Maintenance;
        DataManager.getInstance().sendCommand(command);
    }
}
