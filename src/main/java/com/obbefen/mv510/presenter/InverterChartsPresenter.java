/*
 * Drives one inverter device's chart page: up to three line charts (top, center, bottom) plus a
 * parameter list. The page type in paramNamesType chooses a ';'-joined name list, currentTypeName,
 * and the names each chart draws. While polling is on, a repeating timer sends a status query
 * built from that list. Replies arrive on a background thread, are filtered by device and name
 * list, are turned into chart data sets and ParaIndex maps, and are posted as messages to
 * handleMessage. handleMessage checks the page again before drawing. The async handler reads
 * paramNamesType and currentTypeName under synchronized(this), and the page-fling code changes
 * them under the same lock.
 */
package com.obbefen.mv510.presenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.github.mikephil.charting.data.Entry;
import com.ralrarel.sdk.app.ag300.AG300Command;
import com.ralrarel.sdk.app.ag300.AG300Response;
import com.ralrarel.sdk.publisher.EventBusPublisher;
import com.obbefen.mv510.beans.ChartDataSet;
import com.obbefen.mv510.beans.ChartDataSetWrap;
import com.obbefen.mv510.beans.InverterParamsWrap;
import com.obbefen.mv510.beans.ParaIndex;
import com.obbefen.mv510.beans.ParamNames;
import com.obbefen.mv510.beans.ParamNamesType;
import com.obbefen.mv510.beans.ParamType;
import com.obbefen.mv510.data.DataManager;
import com.obbefen.mv510.events.DeviceParamInfoEvent;
import com.obbefen.mv510.iview.InverterChartsView;
import com.obbefen.mv510.utils.ChartColorUtils;
import com.obbefen.mv510.utils.CommonUtils;
import com.obbefen.mv510.utils.ParamUtils;
import com.obbefen.mv510.utils.TimerUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class InverterChartsPresenter extends BasePresenter<InverterChartsView> {
    //更新参数信息
    private static final int MSG_UPDATE_PARA_INFO_STATUS = 1000;

    //更新实时数据
    private static final int MSG_UPDATE_REAL_TIME_STATUS = 1001;

    //当前展示数据
    private ChartDataSetWrap<ArrayMap<String, ChartDataSet<Entry>>, String> mChartDataSetWrap;

    /**
     * Read from the "KeyDeviceInfo" extra in onCreate. While it is null, init skips the bus
     * subscription and the param request, no polling starts, and both event handlers drop every
     * event.
     */
    private AG300Response.DeviceDetailInfo mDeviceDetailInfo;

    /**
     * Rebuilt on every timer start, so it always carries the currentTypeName of that moment.
     */
    private AG300Command.PPQueryParaStatusCMD paraStatusCommand;

    //轮询
    private TimerTask timerTask;

    /**
     * Names of the parameters each chart draws. init refills these lists for each page, and the
     * on*SelectedAxisTypesChanged callbacks toggle entries in them.
     */
    private List<String> mTopSelectedAxisTypes = new ArrayList<>();
    private List<String> mCenterSelectedAxisTypes = new ArrayList<>();
    private List<String> mBottomSelectedAxisTypes = new ArrayList<>();

    /**
     * ParamNamesType constant of the page shown. It defaults to 0 when the extra is absent. Each
     * result carries the value that was current when its reply was handled, and handleMessage
     * compares that value against this field.
     */
    private int paramNamesType = 0;
    /**
     * Sent as type_name in the query and compared by exact string equality against the type_name
     * echoed in each reply. While it is empty, startQueryParamStatusTimer does not poll.
     */
    private String currentTypeName = "";

    public InverterChartsPresenter(InverterChartsView view, Intent intent) {
        super(view, intent);
    }

    /**
     * Pages form pairs: input voltage with input power, output voltage with output power, and
     * transformer temperature with other cabinet info. Motor temperature and output frequency
     * stand alone. Swiping past either end of a page returns early, with no redraw and no restart.
     * Otherwise the UI is rebuilt for the new type, the cached chart data is cleared so the charts
     * show the loading state, and polling restarts with the new name list.
     */
    public void onInverterChartPageFling(boolean isNext) {
        //更新状态
        synchronized (this) {
            // The page type and name list change inside this lock so that
            // onAcceptPPQueryOneDeviceParaStatusACK, which snapshots both under the same lock,
            // never sees a new type paired with an old list.
            if (paramNamesType == ParamNamesType.InverterInputVoltage) {
                if (isNext) {//如果是下一页，就切换为参数类型2
                    paramNamesType = ParamNamesType.InverterInputPower;
                } else {//如果是上一页，不做任何处理
                    return;
                }
            } else if (paramNamesType == ParamNamesType.InverterInputPower) {
                if (isNext) {//如果是下一页，不做任何处理
                    return;
                } else {//如果是上一页，就切换为参数类型1
                    paramNamesType = ParamNamesType.InverterInputVoltage;
                }
            } else if (paramNamesType == ParamNamesType.InverterOutputVoltage) {
                if (isNext) {//如果是下一页，就切换为参数类型4
                    paramNamesType = ParamNamesType.InverterOutputPower;
                } else {//如果是上一页，不做任何处理
                    return;
                }
            } else if (paramNamesType == ParamNamesType.InverterOutputPower) {
                if (isNext) {//如果是下一页，不做任何处理
                    return;
                } else {//如果是上一页，就切换为参数类型3
                    paramNamesType = ParamNamesType.InverterOutputVoltage;
                }
            } else if (paramNamesType == ParamNamesType.MotorTemperature) {
                if (isNext) {//如果是下一页，不做任何处理
                    return;
                } else {//如果是上一页，不做任何处理
                    return;
                }
            } else if (paramNamesType == ParamNamesType.InverterOutputFreq) {
                if (isNext) {//如果是下一页，不做任何处理
                    return;
                } else {//如果是上一页，不做任何处理
                    return;
                }
            } else if (paramNamesType == ParamNamesType.InverterTransformerTemp) {
                if (isNext) {//如果是下一页，就切换为参数类型8
                    paramNamesType = ParamNamesType.InverterOtherCabinetInfo;
                } else {//如果是上一页，不做任何处理
                    return;
                }
            } else if (paramNamesType == ParamNamesType.InverterOtherCabinetInfo) {
                if (isNext) {//如果是下一页，不做任何处理
                    return;
                } else {//如果是上一页，就切换为参数类型7
                    paramNamesType = ParamNamesType.InverterTransformerTemp;
                }
            }

            //刷新View
            initInverterChartsUIByParamNamesType();
        }

        //使Chart数据恢复成正常的状态
        mChartDataSetWrap = null;

        //轮询获取最新数据
        startQueryParamStatusTimer();
    }

    /**
     * Selecting a name twice adds it only once, and deselecting removes it. When the list becomes
     * empty, the top container is cleared. Otherwise the chart is redrawn from cached data. When
     * nothing is cached yet, for example just after a fling, updateTopChartDataSet returns at once
     * and only the loading state is shown.
     */
    public void onTopSelectedAxisTypesChanged(@ParamNames String axisType, boolean isSelected) {
        if (isSelected && !mTopSelectedAxisTypes.contains(axisType)) {
            mTopSelectedAxisTypes.add(axisType);
        } else if (!isSelected) {
            mTopSelectedAxisTypes.remove(axisType);
        }

        if (CommonUtils.isEmpty(mTopSelectedAxisTypes)) {
            getView().clearTopChartContainer();
        } else {
            updateTopChartDataSet(getView());

            //使Chart数据恢复成正常状态，即还没有获取到数据的状态
            if (mChartDataSetWrap == null) {
                getView().resetTopContainerLoadingChart();
            }
        }
    }

    /**
     * Same add/remove and redraw rules as the top chart, applied to the center container.
     */
    public void onCenterSelectedAxisTypesChanged(@ParamNames String axisType, boolean isSelected) {
        if (isSelected && !mCenterSelectedAxisTypes.contains(axisType)) {
            mCenterSelectedAxisTypes.add(axisType);
        } else if (!isSelected) {
            mCenterSelectedAxisTypes.remove(axisType);
        }

        if (CommonUtils.isEmpty(mCenterSelectedAxisTypes)) {
            getView().clearCenterChartContainer();
        } else {
            updateCenterChartDataSet(getView());

            //使Chart数据恢复成正常状态，即还没有获取到数据的状态
            if (mChartDataSetWrap == null) {
                getView().resetCenterContainerLoadingChart();
            }
        }
    }

    /**
     * Same add/remove and redraw rules as the top chart, applied to the bottom container.
     */
    public void onBottomSelectedAxisTypesChanged(@ParamNames String axisType, boolean isSelected) {
        if (isSelected && !mBottomSelectedAxisTypes.contains(axisType)) {
            mBottomSelectedAxisTypes.add(axisType);
        } else if (!isSelected) {
            mBottomSelectedAxisTypes.remove(axisType);
        }

        if (CommonUtils.isEmpty(mBottomSelectedAxisTypes)) {
            getView().clearBottomChartContainer();
        } else {
            updateBottomChartDataSet(getView());

            //使Chart数据恢复成正常状态，即还没有获取到数据的状态
            if (mChartDataSetWrap == null) {
                getView().resetBottomContainerLoadingChart();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mDeviceDetailInfo = getParcelable("KeyDeviceInfo");
        // Page type 0 is used when the intent carries no "KeyParamNamesType" extra.
        paramNamesType = getInt("KeyParamNamesType", 0);

        // Sets currentTypeName, which startQueryParamStatusTimer needs before it will poll.
        initInverterChartsUIByParamNamesType();
    }

    /**
     * Clears all three selections, then, for the current page, sets up the view, sets the full
     * name list and picks the default names per chart. For a type that matches no branch, the
     * lists stay empty and currentTypeName keeps its old value. It then requests the device's
     * parameter info, which comes back as a DeviceParamInfoEvent.
     */
    private void initInverterChartsUIByParamNamesType() {
        mTopSelectedAxisTypes.clear();
        mCenterSelectedAxisTypes.clear();
        mBottomSelectedAxisTypes.clear();

        // Example: on the input voltage page, the top chart shows the three voltage phases, the
        // bottom chart shows the three current phases, the center chart shows nothing, and all six
        // names are queried.
        if (paramNamesType == ParamNamesType.InverterInputVoltage) {
            getView().setupTheInputVoltageCurrentUI();

            currentTypeName = "input_voltage_a;input_voltage_b;input_voltage_c;input_current_a;input_current_b;input_current_c";

            mTopSelectedAxisTypes.add("input_voltage_a");
            mTopSelectedAxisTypes.add("input_voltage_b");
            mTopSelectedAxisTypes.add("input_voltage_c");

            mBottomSelectedAxisTypes.add("input_current_a");
            mBottomSelectedAxisTypes.add("input_current_b");
            mBottomSelectedAxisTypes.add("input_current_c");
        } else if (paramNamesType == ParamNamesType.InverterInputPower) {
            getView().setupTheInputPowerPowerFactorUI();

            currentTypeName = "input_power;input_power_factor";

            mTopSelectedAxisTypes.add("input_power");

            mBottomSelectedAxisTypes.add("input_power_factor");
        } else if (paramNamesType == ParamNamesType.InverterOutputVoltage) {
            getView().setupTheOutputVoltageCurrentUI();

            currentTypeName = "output_voltage_a;output_voltage_b;output_voltage_c;output_current_a;output_current_b;output_current_c";

            mTopSelectedAxisTypes.add("output_voltage_a");
            mTopSelectedAxisTypes.add("output_voltage_b");
            mTopSelectedAxisTypes.add("output_voltage_c");

            mBottomSelectedAxisTypes.add("output_current_a");
            mBottomSelectedAxisTypes.add("output_current_b");
            mBottomSelectedAxisTypes.add("output_current_c");
        } else if (paramNamesType == ParamNamesType.InverterOutputPower) {
            getView().setupTheOutputPowerPowerFactorUI();

            currentTypeName = "output_power;output_power_factor";

            mTopSelectedAxisTypes.add("output_power");

            mBottomSelectedAxisTypes.add("output_power_factor");
        } else if (paramNamesType == ParamNamesType.MotorTemperature) {
            // The motor temperature and output frequency pages only reset the top chart to loading
            // and use no setup method.
            getView().resetTopContainerLoadingChart();

            currentTypeName = "motor_winding_1_temperature;motor_winding_2_temperature;motor_winding_3_temperature;motor_winding_4_temperature;motor_winding_5_temperature;motor_winding_6_temperature;motor_bearing_1_temperature;motor_bearing_2_temperature";

            mTopSelectedAxisTypes.add("motor_winding_1_temperature");
            mTopSelectedAxisTypes.add("motor_winding_2_temperature");
            mTopSelectedAxisTypes.add("motor_winding_3_temperature");
            mTopSelectedAxisTypes.add("motor_winding_4_temperature");
            mTopSelectedAxisTypes.add("motor_winding_5_temperature");
            mTopSelectedAxisTypes.add("motor_winding_6_temperature");
            mTopSelectedAxisTypes.add("motor_bearing_1_temperature");
            mTopSelectedAxisTypes.add("motor_bearing_2_temperature");
        } else if (paramNamesType == ParamNamesType.InverterOutputFreq) {
            getView().resetTopContainerLoadingChart();

            currentTypeName = "frequency_setting;output_frequency";

            mTopSelectedAxisTypes.add("frequency_setting");
            mTopSelectedAxisTypes.add("output_frequency");
        } else if (paramNamesType == ParamNamesType.InverterTransformerTemp) {
            getView().setupTheTransformerTemperatureUI();

            currentTypeName = "transformer_temperature_a;transformer_temperature_b;transformer_temperature_c";

            mTopSelectedAxisTypes.add("transformer_temperature_a");
            mTopSelectedAxisTypes.add("transformer_temperature_b");
            mTopSelectedAxisTypes.add("transformer_temperature_c");
        } else if (paramNamesType == ParamNamesType.InverterOtherCabinetInfo) {
            getView().setupTheInverterOtherCabinetInfoUI();

            currentTypeName = "wind_speed;cell_cabinet_temperature;cell_cabinet_humidity";

            mTopSelectedAxisTypes.add("wind_speed");

            mCenterSelectedAxisTypes.add("cell_cabinet_temperature");

            mBottomSelectedAxisTypes.add("cell_cabinet_humidity");
        }

        // Registration and the param request need the device address, type and index, so both are
        // skipped without a device.
        if (mDeviceDetailInfo != null) {
            //订阅事件
            EventBusPublisher.register(this);

            //从DataManager获取 ParaIndex
            DataManager.getInstance().getDeviceParamsByDevice(mDeviceDetailInfo.address,
                    mDeviceDetailInfo.type, mDeviceDetailInfo.index);
        }

    }

    @Override
    public void onStart() {
        // Subscribes so that reply and param events reach this presenter, then starts polling at
        // once.
        super.onStart();

        //订阅事件
        EventBusPublisher.register(this);

        //启动计时器，定期获取实时数据 && 统计量数据
        startQueryParamStatusTimer();
    }

    /**
     * The timer is cancelled first so no further queries go out. Unregistering then stops late
     * replies from being delivered.
     */
    @Override
    public void onStop() {
        //停止计时器
        stopQueryParamStatusTimer();

        //停止订阅事件
        EventBusPublisher.unregister(this);

        super.onStop();
    }

    /**
     * Any running task is cancelled first, so at most one task runs. Polling is skipped when there
     * is no device or no name list. The command carries the device type and index, period_type 1,
     * para_type Inverter and the current name list.
     */
    private void startQueryParamStatusTimer() {
        //paraStatusCommand.period_type是固定值，表示天
        //paraStatusCommand.para_type是固定值，表示统计量数据
        //mDeviceDetailInfo.type是用户传递的DeviceType
        //mDeviceDetailInfo.index是用户传递的DeviceIndex
        if (mDeviceDetailInfo != null) {
            //保证计时器是正常的
            stopQueryParamStatusTimer();

            //如果当前的类型名称为空，当前不去查询数据
            if (TextUtils.isEmpty(currentTypeName)) {
                return;
            }

            final String address = mDeviceDetailInfo.address;

            paraStatusCommand = new AG300Command.PPQueryParaStatusCMD(address);
            paraStatusCommand.device_type = mDeviceDetailInfo.type;
            paraStatusCommand.device_index = mDeviceDetailInfo.index;
            paraStatusCommand.period_type = 1;
            paraStatusCommand.para_type = ParamType.Inverter;
            paraStatusCommand.type_name = currentTypeName;

            // The 12000 ms value is handed to ProTimerTask. The task first runs with no delay and
            // then every 3 s, and handleMessage calls resetTimerTask on each matching reply.
            timerTask = new TimerUtils.ProTimerTask(DataManager.getInstance(), paraStatusCommand, 12 * 1000);
            TimerUtils.scheduleAtFixedRate(timerTask, 0, 3 * 1000);
        }
    }

    /**
     * A null timerTask also marks polling as off. handleMessage checks it and ignores results that
     * arrive after a stop.
     */
    private void stopQueryParamStatusTimer() {
        //停止计时器
        if (timerTask != null) {
            TimerUtils.cancel(timerTask);
            timerTask = null;
        }
    }

    /**
     * Returns without touching the view while nothing is cached. Otherwise it applies min, max,
     * label count, labels, colors and values from each selected name to one ChartDataSet, in list
     * order. Names missing from the cache or without values are skipped. If none have data, the
     * view still receives the fresh, empty ChartDataSet.
     */
    private void updateTopChartDataSet(@NonNull InverterChartsView iView) {
        if (mChartDataSetWrap == null || mChartDataSetWrap.getChartDataSets() == null) {
            return;
        }

        ArrayMap<String, ChartDataSet<Entry>> chartDataSets = mChartDataSetWrap.getChartDataSets();
        final ChartDataSet<Entry> chartWarp = new ChartDataSet<>();

        for (String type : mTopSelectedAxisTypes) {
            ChartDataSet<Entry> currentChartDataSet = chartDataSets.get(type);
            if (currentChartDataSet == null || CommonUtils.isEmpty(currentChartDataSet.getSeriesVals())) {
                continue;
            }

            chartWarp.setMin(currentChartDataSet.getMin())
                    .setMax(currentChartDataSet.getMax())
                    .setXAxisLabelsCount(currentChartDataSet.getXAxisLabelsCount())
                    .setXAxisLabels(currentChartDataSet.getXAxisLabels())
                    .setSeriesColors(currentChartDataSet.getSeriesColors())
                    .setSeriesVals(currentChartDataSet.getSeriesVals());
        }

        iView.updateTopLineChart(chartWarp);
    }

    /**
     * Same assembly as the top chart, driven by the center selection and sent to the center chart.
     */
    private void updateCenterChartDataSet(@NonNull InverterChartsView iView) {
        if (mChartDataSetWrap == null || mChartDataSetWrap.getChartDataSets() == null) {
            return;
        }

        ArrayMap<String, ChartDataSet<Entry>> chartDataSets = mChartDataSetWrap.getChartDataSets();
        final ChartDataSet<Entry> chartWarp = new ChartDataSet<>();

        for (String type : mCenterSelectedAxisTypes) {
            ChartDataSet<Entry> currentChartDataSet = chartDataSets.get(type);
            if (currentChartDataSet == null || CommonUtils.isEmpty(currentChartDataSet.getSeriesVals())) {
                continue;
            }

            chartWarp.setMin(currentChartDataSet.getMin())
                    .setMax(currentChartDataSet.getMax())
                    .setXAxisLabelsCount(currentChartDataSet.getXAxisLabelsCount())
                    .setXAxisLabels(currentChartDataSet.getXAxisLabels())
                    .setSeriesColors(currentChartDataSet.getSeriesColors())
                    .setSeriesVals(currentChartDataSet.getSeriesVals());
        }

        iView.updateCenterLineChart(chartWarp);
    }

    /**
     * Same assembly as the top chart, driven by the bottom selection and sent to the bottom chart.
     */
    private void updateBottomChartDataSet(@NonNull InverterChartsView iView) {
        if (mChartDataSetWrap == null || mChartDataSetWrap.getChartDataSets() == null) {
            return;
        }

        ArrayMap<String, ChartDataSet<Entry>> chartDataSets = mChartDataSetWrap.getChartDataSets();
        final ChartDataSet<Entry> chartWarp = new ChartDataSet<>();

        for (String type : mBottomSelectedAxisTypes) {
            ChartDataSet<Entry> currentChartDataSet = chartDataSets.get(type);
            if (currentChartDataSet == null || CommonUtils.isEmpty(currentChartDataSet.getSeriesVals())) {
                continue;
            }

            chartWarp.setMin(currentChartDataSet.getMin())
                    .setMax(currentChartDataSet.getMax())
                    .setXAxisLabelsCount(currentChartDataSet.getXAxisLabelsCount())
                    .setXAxisLabels(currentChartDataSet.getXAxisLabels())
                    .setSeriesColors(currentChartDataSet.getSeriesColors())
                    .setSeriesVals(currentChartDataSet.getSeriesVals());
        }

        iView.updateBottomLineChart(chartWarp);
    }

    @Override
    protected void handleMessage(@NonNull InverterChartsView iView, @NonNull Message msg) {
        // A chart result is applied only while polling is active, and only when its page type and
        // name list equal the current ones. A reply that was snapshotted before a fling is
        // therefore discarded rather than drawn on the new page.
        if (msg.what == MSG_UPDATE_PARA_INFO_STATUS) {
            if (timerTask != null) {
                final ChartDataSetWrap cacheChartDataSet = (ChartDataSetWrap) msg.obj;
                //如果最新的数据和需要的类型和设备一致，就更新图表
                //由于使用计时器拉取实时数据会出现正在拉取的时候，滑动页面的问题，
                // 此时paramNamesType与currentTypeName值需要注意
                //当前时刻，正常，1，内容，1
                //当前时刻，正常，2，内容，2
                //过1秒时，异常，1，内容，2;此时type名称不一致，需要避免其渲染
                if (cacheChartDataSet.getParaType() == paramNamesType &&
                        ((String) cacheChartDataSet.getParas()).equals(currentTypeName)) {

                    //收到数据后重置计时器
                    TimerUtils.resetTimerTask((TimerUtils.ProTimerTask) timerTask);

                    //更新数据操作
                    mChartDataSetWrap = cacheChartDataSet;

                    // Only charts with at least one selected name are redrawn. A chart cleared by
                    // deselection stays cleared.
                    if (!CommonUtils.isEmpty(mTopSelectedAxisTypes)) {
                        updateTopChartDataSet(iView);
                    }

                    if (!CommonUtils.isEmpty(mCenterSelectedAxisTypes)) {
                        updateCenterChartDataSet(iView);
                    }

                    if (!CommonUtils.isEmpty(mBottomSelectedAxisTypes)) {
                        updateBottomChartDataSet(iView);
                    }
                }
            }
        } else if (msg.what == MSG_UPDATE_REAL_TIME_STATUS) {
            // The real-time parameter list passes the same timer, page and name checks before the
            // list is refreshed.
            if (timerTask != null) {
                final InverterParamsWrap inverterParamsWrap = (InverterParamsWrap) msg.obj;

                //保证 实时数据 和 当前选择参数类型 的一致
                if (inverterParamsWrap.getParaType() == paramNamesType &&
                        inverterParamsWrap.getParas().equals(currentTypeName)) {
                    iView.updateParamList(paramNamesType, inverterParamsWrap.getParaIndexMap());
                }
            }
        }
    }

    /**
     * 收到当前设备的参数信息时，刷新参数列表
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onAcceptDeviceParamInfoEvent(DeviceParamInfoEvent event) {
        // Runs on the main thread. Events for a different server address, device type or device
        // index are ignored, as are events without a parameter map.
        if (mDeviceDetailInfo == null || !mDeviceDetailInfo.address.equals(event.getServerAddress())) {
            return;
        }

        if (mDeviceDetailInfo.type != event.getDeviceType() ||
                mDeviceDetailInfo.index != event.getDeviceIndex()) {
            return;
        }

        if (event.getParaIndexMap() != null) {
            getView().updateParamList(paramNamesType, event.getParaIndexMap());
        }
    }

    //可以在ThreadMode.ASYNC中操作
    @Subscribe(threadMode = ThreadMode.ASYNC)
    @SuppressLint("WrongConstant")
    public void onAcceptPPQueryOneDeviceParaStatusACK(AG300Response.PPQueryOneDeviceParaStatusACK queryOneDeviceParaStatusACK) {
        //如果页面已经销毁了，就不做方法处理
        if (getView() == null) {
            return;
        }

        // Runs on a background bus thread, so it only reads shared state and hands results to the
        // handler through sendMessage.
        if (queryOneDeviceParaStatusACK.oneDeviceParaStatus == null) {
            return;
        }

        // The device is read once into a local, so every check below uses the same object.
        final AG300Response.DeviceDetailInfo currentDeviceDetailInfo = mDeviceDetailInfo;
        final AG300Response.OneDeviceParaStatus newOneDeviceParaStatus = queryOneDeviceParaStatusACK.oneDeviceParaStatus;

        //判断一下当前选择设备和收到数据中设备是否一致
        if (currentDeviceDetailInfo == null ||
                !currentDeviceDetailInfo.address.equals(queryOneDeviceParaStatusACK.getAddress())) {
            return;
        }

        // period_type and para_type must match the values startQueryParamStatusTimer puts in the
        // command, or the reply is not one of this page's queries.
        if (currentDeviceDetailInfo.type != newOneDeviceParaStatus.device_type ||
                currentDeviceDetailInfo.index != newOneDeviceParaStatus.device_index ||
                newOneDeviceParaStatus.period_type != 1 ||
                newOneDeviceParaStatus.para_type != ParamType.Inverter) {
            return;
        }

        //判断一下当前选择历史数据和收到的当前选择的历史数据是否一致
        //如果不是一致的，就抛弃这部分的数据
        //用于刷新图表的数据
        int currentParamTypeForLocal;
        String currentTypeNameForLocal;
        // Snapshots the name list and page type together, under the lock the fling code holds
        // while changing them.
        synchronized (this) {
            currentTypeNameForLocal = currentTypeName;
            currentParamTypeForLocal = paramNamesType;
        }
        // Exact equality with the echoed type_name drops any reply to a query sent for a page that
        // has since been left.
        if (!currentTypeNameForLocal.equals(newOneDeviceParaStatus.type_name)) {
            return;
        }
        final ArrayMap<String, ChartDataSet<Entry>> paramHistoryMap = new ArrayMap<>();

        //用于刷新参数信息的数据
        final ArrayMap<String, ParaIndex> paraIndexParamMap = new ArrayMap<>();

        //初始化paramHistoryMap
        //类型：一天的统计量的变量的值列表
        //mChartDataSetWrap 只针对折线图数据
        if (!CommonUtils.isEmpty(newOneDeviceParaStatus.para_list)) {
            // Each item becomes one chart series and one ParaIndex, both keyed by the item's name.
            for (AG300Response.OneDeviceParaInfoItem paraInfoItem : newOneDeviceParaStatus.para_list) {
                //保证接收到的数据是当前可展示的数据
                if (!newOneDeviceParaStatus.type_name.contains(paraInfoItem.name)) {
                    continue;
                }

                // The same ParaIndex backs both the chart data set and the parameter-list entry.
                final ParaIndex paraIndex = ParamUtils.copyToParaIndex(queryOneDeviceParaStatusACK.oneDeviceParaStatus.para_type, paraInfoItem);
                final ChartDataSet<Entry> chartWrap = new ChartDataSet<>(paraIndex);
                // An item without statistics is still stored, but with no series, so the
                // update*ChartDataSet methods skip it.
                if (!CommonUtils.isEmpty(paraInfoItem.statistics)) {
                    int axisCount = paraInfoItem.statistics.size();
                    // Starting from the extreme floats lets the first sample set both bounds.
                    // Example: samples 3.5, 1.2 and 4.0 give points (0, 3.5), (1, 1.2) and (2,
                    // 4.0), min 1.2, max 4.0 and 3 axis labels.
                    float min = Float.MAX_VALUE;
                    float max = -Float.MAX_VALUE;
                    final List<Entry> paramItems = new ArrayList<>(axisCount);
                    for (int i = 0, paramsCount = paraInfoItem.statistics.size(); i < paramsCount; i++) {
                        float axisVal = CommonUtils.parseFloat(paraInfoItem.statistics.get(i).value);
                        final Entry entry = new Entry(i, axisVal);
                        paramItems.add(entry);

                        //根据采样点数据进行调整坐标系的最大值和最小值
                        if (max < axisVal) {
                            max = axisVal;
                        }
                        if (min > axisVal) {
                            min = axisVal;
                        }
                    }

                    chartWrap.addSeriesVal(paramItems);
                    chartWrap.addSeriesColor(ChartColorUtils.getParamNameColor(paraInfoItem.name));
                    chartWrap.setMin(min)
                            .setMax(max)
                            .setXAxisLabelsCount(axisCount);
                }

                paramHistoryMap.put(paraInfoItem.name, chartWrap);
                paraIndexParamMap.put(paraInfoItem.name, paraIndex);
            }
        }

        // Both messages carry the snapshotted page type and names, so handleMessage can test them
        // against the page current at delivery.
        sendMessage(MSG_UPDATE_PARA_INFO_STATUS,
                new ChartDataSetWrap<>(paramHistoryMap, currentTypeNameForLocal, currentParamTypeForLocal, newOneDeviceParaStatus.period_type));
        sendMessage(MSG_UPDATE_REAL_TIME_STATUS,
                new InverterParamsWrap(currentParamTypeForLocal, currentTypeNameForLocal, paraIndexParamMap));
    }
}
