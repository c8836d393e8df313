/*
 * Shows the latest alarm record for one alarm-history entry of a device. While started, a
 * TimerTask sends a last-alarm-info query every 5 seconds. The first reply matching the device
 * address, type and index is displayed and stops the polling. That reply is kept in lastAlarmInfo,
 * which also works as a done flag: later replies are ignored and a later onStart does not poll
 * again. EventBus delivers replies on the main thread (MAIN_ORDERED), so the handler updates the
 * view directly.
 */
package com.obbefen.mv510.presenter;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.ralrarel.sdk.app.ag300.AG300Command;
import com.ralrarel.sdk.app.ag300.AG300Response;
import com.ralrarel.sdk.publisher.EventBusPublisher;
import com.obbefen.mv510.beans.DiagnosisInfo;
import com.obbefen.mv510.data.DataManager;
import com.obbefen.mv510.iview.InteractiveView;
import com.obbefen.mv510.utils.CommonUtils;
import com.obbefen.mv510.utils.DiagnosisUtils;
import com.obbefen.mv510.utils.TimerUtils;

import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class InteractivePresenter extends BasePresenter<InteractiveView> {

    /**
     * History entry whose index is sent as history_index in every query.
     */
    private AG300Response.AlarmHistoryInfoItem alarmHistoryInfo;
    private AG300Response.DeviceDetailInfo deviceDetailInfo;

    private AG300Response.LastAlarmInfo lastAlarmInfo;

    private TimerTask timerTask;

    public InteractivePresenter(InteractiveView view, Intent intent) {
        super(view, intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        this.alarmHistoryInfo =
                getParcelable("KeyAlarmHistoryItem");

        this.deviceDetailInfo =
                getParcelable("KeyDeviceInfo");

    }

    @Override
    public void onStart() {
        super.onStart();
        EventBusPublisher.register(this);
        startQueryLastAlarmInfoTimer();
    }

    @Override
    public void onStop() {
        stopQueryLastAlarmInfoTimer();
        EventBusPublisher.unregister(this);
        super.onStop();
    }

    /**
     * Requires the device and the history entry, and does nothing once an answer has been
     * accepted. The command is built once and resent by the task, starting immediately.
     */
    private void startQueryLastAlarmInfoTimer() {
        if (deviceDetailInfo == null || alarmHistoryInfo == null ||
                lastAlarmInfo != null) {
            return;
        }
        stopQueryLastAlarmInfoTimer();
        String address = deviceDetailInfo.address;
        final AG300Command.PPQueryLastAlarmInfoCMD command =
                new AG300Command.PPQueryLastAlarmInfoCMD(address);
        command.device_type = deviceDetailInfo.type;
        command.device_index = deviceDetailInfo.index;
        command.history_index = alarmHistoryInfo.index;
        timerTask = new TimerTask() {
            @Override
            public void run() {
                DataManager.getInstance().sendCommand(command);
            }
        };
        TimerUtils.scheduleAtFixedRate(timerTask, 0, 5 * 1000);
    }

    private void stopQueryLastAlarmInfoTimer() {
        if (timerTask != null) {
            TimerUtils.cancel(timerTask);
            timerTask = null;
        }
    }

    /**
     * Shows the whole alarm list, but diagnoses from the first alarm only: its diagnosis_index
     * string is parsed to an int and looked up. The next button is shown only when the diagnosis
     * has interactive steps. A parse or lookup exception, a missing diagnosis or no interactive
     * steps all hide the button. An empty alarm list leaves the button unchanged.
     */
    private void updateTheAlarmDiagnosisInfo(
            @NonNull InteractiveView view, @NonNull AG300Response.LastAlarmInfo lastAlarmInfo) {

        view.updateAlarmDetail(lastAlarmInfo.alarm_info);

        if (!CommonUtils.isEmpty(lastAlarmInfo.alarm_info)) {
            AG300Response.AlarmInfoItem infoItem = lastAlarmInfo.alarm_info.get(0);
            try {
                DiagnosisInfo diagnosisInfo =
                        DiagnosisUtils.getDiagnosisInfo(Integer.parseInt(infoItem.diagnosis_index));

                if (diagnosisInfo != null) {
                    view.updateAlarmDiagnosis(diagnosisInfo);
                    if (!CommonUtils.isEmpty(diagnosisInfo.getInteractive())) {
                        view.showInteractiveNextButton(true);
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            view.showInteractiveNextButton(false);
        }
    }

    @Subscribe(
            threadMode = ThreadMode.MAIN_ORDERED
    )
    public void onAcceptPPQueryLastAlarmInfoACK(AG300Response.PPQueryLastAlarmInfoACK response) {

        // A reply is accepted only once; after that lastAlarmInfo is non-null and every later
        // reply returns here.
        if (this.lastAlarmInfo != null || response.lastAlarmInfo == null) {
            return;
        }
        String address = response.getAddress();

        if (deviceDetailInfo == null || !deviceDetailInfo.address.equals(address)) {
            return;
        }
        AG300Response.LastAlarmInfo lastAlarmInfo = response.lastAlarmInfo;

        if (lastAlarmInfo.device_type != deviceDetailInfo.type ||
                lastAlarmInfo.device_index != deviceDetailInfo.index) {
            return;
        }
        updateTheAlarmDiagnosisInfo(getView(), lastAlarmInfo);
        this.lastAlarmInfo = lastAlarmInfo;
        stopQueryLastAlarmInfoTimer();
    }

}
