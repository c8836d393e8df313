/*
 * Drives a two-page device screen. On the real-time page it polls the motor and the inverter every
 * 3 seconds. On the parameter page it polls the server's device list, the inverter's parameter
 * group list and, once a group is chosen, that group's parameter table. currentPageType decides
 * which polls onStart restarts, and hadQueryParamGroups records that the group list has arrived,
 * which gates the group poll, both cache reads and which replies are accepted. Replies count only
 * when they match the inverter's server address, type and index.
 */
package com.obbefen.mv510.presenter;

import android.content.Intent;

import com.ralrarel.sdk.app.ag300.AG300Command;
import com.ralrarel.sdk.app.ag300.AG300Response;
import com.ralrarel.sdk.publisher.EventBusPublisher;
import com.obbefen.mv510.beans.ParamType;
import com.obbefen.mv510.beans.RealTimePage;
import com.obbefen.mv510.data.DataManager;
import com.obbefen.mv510.data.model.DeviceListWrap;
import com.obbefen.mv510.events.ParamGroupInfoEvent;
import com.obbefen.mv510.events.ParamTableActiveEvent;
import com.obbefen.mv510.events.ParamTableInfoEvent;
import com.obbefen.mv510.iview.RealTimeView;
import com.obbefen.mv510.utils.TimerUtils;

import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RealTimePresenter extends BasePresenter<RealTimeView> {
    /**
     * Real-time poll, period 3 s; each tick sends the motor command and the inverter command,
     * skipping whichever device is absent.
     */
    private TimerTask deviceParamsTimerTask;

    /**
     * Motor, inverter and server address from the start arguments; while it is null, no poll
     * starts and no reply is accepted.
     */
    private DeviceListWrap deviceListWrap;


    /**
     * Device list poll of the parameter page, period 3 s.
     */
    private TimerTask deviceInfoTimerTask;

    /**
     * 参数组信息
     */
    private AG300Response.ParamGroupInfoItem paramGroupInfo;
    /**
     * 参数组查询定时任务
     */
    private TimerTask paramGroupTimerTask;

    /**
     * Starts on the real-time page; setupThePageType changes it, and onStart uses it to choose
     * which polls to restart.
     */
    @RealTimePage private int currentPageType = RealTimePage.RealTime;
    /**
     * Set when the first group list reply is shown and not cleared in this class; after that the
     * group poll and group cache read are skipped, while table cache reads and table replies
     * become allowed.
     */
    private boolean hadQueryParamGroups = false;

    public RealTimePresenter(RealTimeView view, Intent intent) {
        super(view, intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onAcceptParamTableActiveEvent(ParamTableActiveEvent event) {
        // Reference check: picking the same group object again is ignored, and setupThePageType
        // clears paramGroupInfo so that a pick after a page switch is handled again.
        if (paramGroupInfo == event.getParamGroupInfo()) return;
        paramGroupInfo = event.getParamGroupInfo();
        // 从缓存中获参数组参数表
        getParamTableByDeviceFromCache(paramGroupInfo.index);
        // Starting the table poll replaces any group list poll, because both are held in
        // paramGroupTimerTask.
        startQueryParamTablesTimer();
    }

    /**
     * 从缓存获取设备参数表
     *
     * @param groupIndex 参数组索引
     */
    private void getParamTableByDeviceFromCache(int groupIndex) {
        // Table cache reads require the group list to have been received, the reverse of the
        // condition in getParamGroupByDeviceFromCache.
        if (deviceListWrap != null && hadQueryParamGroups && deviceListWrap.getDeviceInverter() != null) {
            String address = deviceListWrap.getServerAddress();
            int type = deviceListWrap.getDeviceInverter().type;
            int index = deviceListWrap.getDeviceInverter().index;
            DataManager.getInstance().getParamTableByDevice(address, type, index, groupIndex);
        }
    }

    /**
     * 设置页面类型
     *
     * @param pageType 页面类型
     */
    public void setupThePageType(@RealTimePage int pageType) {
        if (this.currentPageType == pageType) return;
        // Forgetting the chosen group means onStart will not restart a table poll until a group is
        // picked again.
        paramGroupInfo = null;
        this.currentPageType = pageType;
        // Switching to real time stops the group, table and device list polls inside
        // startQueryDeviceParamsTimer; switching to the parameter page stops the real-time poll
        // inside startQueryDeviceInfoTimer.
        if (this.currentPageType == RealTimePage.RealTime) {
            // 开始查询设备参数信息
            startQueryDeviceParamsTimer();
        } else if (this.currentPageType == RealTimePage.ParamTable) {
            // 从缓存中获取参数组
            getParamGroupByDeviceFromCache();
            // 开始查询参数组
            startQueryParamGroupsTimer();
            // 开始查询设备信息
            startQueryDeviceInfoTimer();
        }
    }

    /**
     * 从缓存中获取参数组
     */
    private void getParamGroupByDeviceFromCache() {
        // Only asks for the cached group list while the group list has not yet been received.
        if (deviceListWrap != null && !hadQueryParamGroups && deviceListWrap.getDeviceInverter() != null) {
            String address = deviceListWrap.getServerAddress();
            int type = deviceListWrap.getDeviceInverter().type;
            int index = deviceListWrap.getDeviceInverter().index;
            DataManager.getInstance().getParamGroupByDevice(address, type, index);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        deviceListWrap = getParcelable("KeyDeviceWrap");
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBusPublisher.register(this);
        // On the parameter page, the table poll, when a group is chosen, replaces any group poll
        // just started, because both share paramGroupTimerTask.
        if (currentPageType == RealTimePage.RealTime) {
            // 开始查询设备参数信息
            startQueryDeviceParamsTimer();
        } else if (currentPageType == RealTimePage.ParamTable) {
            // 查询设备
            startQueryDeviceInfoTimer();
            // 查询参数组
            startQueryParamGroupsTimer();
            // 查询参数表
            startQueryParamTablesTimer();
        }
    }

    @Override
    public void onStop() {
        // 停止查询设备参数信息
        stopQueryDeviceParamsTimer();
        // 停止查询参数组
        stopQueryParamGroupsTimer();
        // 停止查询设备
        stopQueryDeviceInfoTimer();

        // 销毁注册的事件
        EventBusPublisher.unregister(this);
        super.onStop();
    }

    private void startQueryDeviceParamsTimer() {
        // 停止查询参数组
        stopQueryParamGroupsTimer();
        // 停止查询设备信息
        stopQueryDeviceInfoTimer();

        // The other page's polls are stopped before this check, so they end even when there is no
        // device to poll.
        if (deviceListWrap == null) return;
        AG300Response.DeviceDetailInfo deviceMotor = deviceListWrap.getDeviceMotor();
        AG300Response.DeviceDetailInfo inverterInfo = deviceListWrap.getDeviceInverter();
        // One device is enough; the missing one leaves its command null, and that command is never
        // sent.
        if (deviceMotor == null && inverterInfo == null) return;
        // 停止查询参数信息定时器
        stopQueryDeviceParamsTimer();
        AG300Command.PPQueryDeviceParasCMD motorCommand = deviceMotor == null ? null : new AG300Command.PPQueryDeviceParasCMD(deviceMotor.address);
        if (motorCommand != null) {
            motorCommand.device_type = deviceMotor.type;
            motorCommand.device_index = deviceMotor.index;
            // Motor uses para_type SpeedRMS and inverter uses Inverter, each command aimed at its
            // own device's address, type and index.
            motorCommand.para_type = ParamType.SpeedRMS;
        }
        AG300Command.PPQueryDeviceParasCMD inverterCommand = inverterInfo == null ? null : new AG300Command.PPQueryDeviceParasCMD(inverterInfo.address);
        if (inverterCommand != null) {
            inverterCommand.device_type = inverterInfo.type;
            inverterCommand.device_index = inverterInfo.index;
            inverterCommand.para_type = ParamType.Inverter;
        }
        deviceParamsTimerTask = new TimerTask() {
            @Override
            public void run() {
                if (motorCommand != null)
                    DataManager.getInstance().sendCommand(motorCommand);
                if (inverterInfo != null)
                    DataManager.getInstance().sendCommand(inverterCommand);
            }
        };
        // First tick runs at once, then every 3000 ms.
        TimerUtils.scheduleAtFixedRate(deviceParamsTimerTask, 0, 3 * 1000);
    }

    private void stopQueryDeviceParamsTimer() {
        if (deviceParamsTimerTask != null) {
            TimerUtils.cancel(deviceParamsTimerTask);
            deviceParamsTimerTask = null;
        }
    }


    private void startQueryDeviceInfoTimer() {
        // 停止查询参数
        stopQueryDeviceParamsTimer();
        // The real-time poll is stopped before this check, so it ends even when there is no
        // inverter to poll.
        if (deviceListWrap == null || deviceListWrap.getDeviceInverter() == null) return;

        // 停止之前的设备查询
        stopQueryDeviceInfoTimer();

        String address = deviceListWrap.getServerAddress();
        // The query targets the server address with device type and index 0 and info_list 1, even
        // though an inverter must be present for this poll to start.
        final AG300Command.PPQueryDeviceListCMD command = new AG300Command.PPQueryDeviceListCMD(address);
        command.device_index = 0;
        command.device_type = 0;
        command.info_list = 1;

        deviceInfoTimerTask = new TimerTask() {
            @Override
            public void run() {
                DataManager.getInstance().sendCommand(command);
            }
        };
        TimerUtils.scheduleAtFixedRate(deviceInfoTimerTask, 0, 3 * 1000);

    }

    private void stopQueryDeviceInfoTimer() {
        if (deviceInfoTimerTask != null) {
            TimerUtils.cancel(deviceInfoTimerTask);
            deviceInfoTimerTask = null;
        }
    }

    private void startQueryParamGroupsTimer() {
        // While hadQueryParamGroups is true the group list is not polled again.
        if (hadQueryParamGroups) return;
        if (deviceListWrap == null || deviceListWrap.getDeviceInverter() == null) return;
        // 停止参数组查询定时任务
        stopQueryParamGroupsTimer();
        String address = deviceListWrap.getServerAddress();
        AG300Response.DeviceDetailInfo inverterInfo = deviceListWrap.getDeviceInverter();
        final AG300Command.PPQueryParamGroupCMD inverterCommand = new AG300Command.PPQueryParamGroupCMD(address);
        inverterCommand.device_type = inverterInfo.type;
        inverterCommand.device_index = inverterInfo.index;
        // This poll sends group_index -1 and the table poll sends the chosen group's index;
        // replies are told apart by group_index <= 0 in onAcceptParamGroupInfoEvent and > 0 in
        // onAcceptParamTableInfoEvent.
        inverterCommand.group_index = -1;
        paramGroupTimerTask = new TimerTask() {
            @Override
            public void run() {
                DataManager.getInstance().sendCommand(inverterCommand);
            }
        };
        TimerUtils.scheduleAtFixedRate(paramGroupTimerTask, 0, 5 * 1000);
    }

    /**
     * Needs a chosen group; because it reuses paramGroupTimerTask, starting it ends the group list
     * poll and stopQueryParamGroupsTimer ends it as well.
     */
    private void startQueryParamTablesTimer() {
        if (paramGroupInfo == null
                || deviceListWrap == null
                || deviceListWrap.getDeviceInverter() == null) return;
        // 停止参数组查询定时任务
        stopQueryParamGroupsTimer();
        String address = deviceListWrap.getServerAddress();
        final AG300Command.PPQueryParamGroupCMD command = new AG300Command.PPQueryParamGroupCMD(address);
        command.device_type = deviceListWrap.getDeviceInverter().type;
        command.device_index = deviceListWrap.getDeviceInverter().index;
        command.group_index = paramGroupInfo.index;
        paramGroupTimerTask = new TimerTask() {
            @Override
            public void run() {
                DataManager.getInstance().sendCommand(command);
            }
        };
        TimerUtils.scheduleAtFixedRate(paramGroupTimerTask, 0, 5 * 1000);
    }

    private void stopQueryParamGroupsTimer() {
        if (paramGroupTimerTask != null) {
            TimerUtils.cancel(paramGroupTimerTask);
            paramGroupTimerTask = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onAcceptParamGroupInfoEvent(ParamGroupInfoEvent event) {
        AG300Response.ParamGroupInfo paramGroupInfo = event.getParamGroupInfo();
        // Replies are accepted only while the parameter page is shown and only when address, type
        // and index match the inverter.
        if (currentPageType != RealTimePage.ParamTable || paramGroupInfo == null) return;

        if (deviceListWrap == null || deviceListWrap.getDeviceInverter() == null) return;
        if (!deviceListWrap.getServerAddress().equals(event.getServerAddress())) return;
        AG300Response.DeviceDetailInfo detailInfo = deviceListWrap.getDeviceInverter();
        if (detailInfo.type != paramGroupInfo.device_type || detailInfo.index != paramGroupInfo.device_index)
            return;
        // Only the first matching group list reply is shown, since hadQueryParamGroups then blocks
        // repeats; the real-time poll is also stopped at that point.
        if (paramGroupInfo.group_index <= 0 && !hadQueryParamGroups) {
            getView().updateParamGroup(paramGroupInfo.group_list);
            hadQueryParamGroups = true;
            // 停止查询设备参数的任务
            stopQueryDeviceParamsTimer();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onAcceptParamTableInfoEvent(ParamTableInfoEvent event) {
        AG300Response.ParamGroupInfo paramGroupInfo = event.getParamGroupInfo();
        if (currentPageType != RealTimePage.ParamTable || paramGroupInfo == null) return;

        if (deviceListWrap == null || deviceListWrap.getDeviceInverter() == null) return;
        if (!deviceListWrap.getServerAddress().equals(event.getServerAddress())) return;
        AG300Response.DeviceDetailInfo detailInfo = deviceListWrap.getDeviceInverter();
        if (detailInfo.type != paramGroupInfo.device_type || detailInfo.index != paramGroupInfo.device_index)
            return;
        // A table reply counts only when its group_index is above 0 and the group list has already
        // arrived; the poll held in paramGroupTimerTask is then stopped.
        if (paramGroupInfo.group_index > 0 && hadQueryParamGroups) {
            getView().updateParamTable(paramGroupInfo.group_list, paramGroupInfo.group_index);
            stopQueryParamGroupsTimer();
        }
    }
}
