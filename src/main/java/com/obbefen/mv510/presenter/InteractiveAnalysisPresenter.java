/*
 * Drives a vibration analysis screen for one alarm on one device. onCreate reads the device, the
 * alarm item and an optional diagnosis code from the intent, picks the parameter type and sets up
 * the view. While started, a TimerTask resends either a status query (RMS or kurtosis) or an FFT
 * query for the alarm's node. EventBus replies arrive on background threads, are filtered against
 * that device, node and the current parameter type, are turned into chart data and are posted
 * through sendMessage to handleMessage. handleMessage drops results that no longer match, caches
 * the latest set and draws it as a line chart (bar chart for FFT), but only while an axis is
 * selected. currentParamType is shared between the UI-side setters and the reply handlers, so its
 * writes and reply-side reads take the presenter's lock.
 */
package com.obbefen.mv510.presenter;

import android.content.Intent;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.github.mikephil.charting.data.Entry;
import com.ralrarel.sdk.app.ag300.AG300Command;
import com.ralrarel.sdk.app.ag300.AG300Response;
import com.ralrarel.sdk.publisher.EventBusPublisher;
import com.obbefen.mv510.beans.AnalysisType;
import com.obbefen.mv510.beans.ChartDataSet;
import com.obbefen.mv510.beans.ChartDataSetWrap;
import com.obbefen.mv510.beans.DiagnosisCode;
import com.obbefen.mv510.beans.ParaIndex;
import com.obbefen.mv510.beans.ParamType;
import com.obbefen.mv510.beans.RMSAxisType;
import com.obbefen.mv510.data.DataManager;
import com.obbefen.mv510.iview.InteractiveAnalysisView;
import com.obbefen.mv510.utils.ChartColorUtils;
import com.obbefen.mv510.utils.CommonUtils;
import com.obbefen.mv510.utils.Constants;
import com.obbefen.mv510.utils.DataNames;
import com.obbefen.mv510.utils.ParamUtils;
import com.obbefen.mv510.utils.TimerUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class InteractiveAnalysisPresenter extends BasePresenter<InteractiveAnalysisView> {

    /**
     * Message code for a parsed RMS or kurtosis reply, which handleMessage draws as a line chart.
     */
    private static final int MSG_UPDATE_PARA_INFO_STATUS = 1000;

    /**
     * Message code for a parsed FFT reply, which handleMessage draws as a bar chart before ending
     * the polling.
     */
    private static final int MSG_UPDATE_FFT_PARA_STATUS = 1001;

    // 2: vibration RMS, 27: kurtosis, 28: velocity FFT
    private int currentParamType = ParamType.SpeedRMS;
    /**
     * Whether the view currently has an axis selected; while false, new data is still cached in
     * mChartDataSetWrap but not drawn, and onSelectedAxisTypesChanged draws it once this turns
     * true.
     */
    private boolean hadSelectedAxisType = true;

    /**
     * Device the queries target; its address, type and index go into each command and are used to
     * reject replies from other devices.
     */
    private AG300Response.DeviceDetailInfo mDeviceDetailInfo;

    /**
     * Alarm whose node_index picks the parameter node to query and to match in replies; its name
     * is overwritten with the node name from each accepted status reply and serves as the axis
     * name when the chart UI is rebuilt.
     */
    private AG300Response.AlarmInfoItem alarmInfoItem;

    /**
     * Currently scheduled polling task, or null when nothing is polling; handleMessage ignores
     * results while it is null.
     */
    private TimerTask timerTask;

    /**
     * Latest chart data accepted by handleMessage, kept so that re-selecting an axis can redraw
     * without waiting for the next reply; it is cleared when the parameter type changes.
     */
    private ChartDataSetWrap<ChartDataSet<Entry>, ParaIndex> mChartDataSetWrap;

    public InteractiveAnalysisPresenter(InteractiveAnalysisView view, Intent intent) {
        super(view, intent);
    }

    /**
     * Switches to another parameter type and does nothing for the current one. Clearing the cache
     * keeps the old type's chart from being redrawn. startQueryParamStatusTimer then cancels the
     * old task before scheduling the query that fits the new type.
     */
    public void onTargetParamTypeChanged(int paramType) {
        if (paramType == this.currentParamType) {
            return;
        }
        this.mChartDataSetWrap = null;
        this.hadSelectedAxisType = true;
        // The lock pairs with the reads of this field in the reply handlers, which run on EventBus
        // background threads.
        synchronized (this) {
            this.currentParamType = paramType;
        }
        initAnalysisChartsUIByParamType(getView());
        startQueryParamStatusTimer();
    }

    /**
     * Ignores repeats of the current state. Turning the selection on redraws the cached set (bar
     * chart for FFT, line chart otherwise), or shows the loading state if nothing has arrived yet.
     * Turning it off empties the chart container.
     */
    public void onSelectedAxisTypesChanged(boolean hadSelectedAxis) {
        if (hadSelectedAxis == this.hadSelectedAxisType) {
            return;
        }
        this.hadSelectedAxisType = hadSelectedAxis;
        InteractiveAnalysisView view = getView();
        if (hadSelectedAxisType) {
            if (mChartDataSetWrap != null) {
                if (this.currentParamType == ParamType.SpeedFFT) {
                    view.updateBarChart(mChartDataSetWrap.getChartDataSets());
                } else {
                    view.updateLineChart(mChartDataSetWrap.getChartDataSets());
                }
            } else {
                view.resetActivityLoadingChart();
            }
        } else {
            view.clearTheChartContainer();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        this.mDeviceDetailInfo =
                getParcelable("KeyDeviceInfo");

        this.alarmInfoItem =
                getParcelable("KeyAlarmInfoItem");

        // A passed diagnosis code replaces the default SpeedRMS type; this has to happen before
        // initInteractiveAnalysisView because the view setup branches on currentParamType.
        DiagnosisCode diagnosisCode = getParcelable("KeyDiagnosisCode");

        if (diagnosisCode != null) {
            this.currentParamType = diagnosisCode.getParamType();
        }

        initInteractiveAnalysisView(getView());
    }

    /**
     * The check state and the question and reason text are set only when a diagnosis code exists
     * and KeyDiagnosisIndex is above 0, so the default of 0 skips them. The time/frequency choice
     * is offered only for SpeedRMS. The axis preset comes from the alarm node, and the chart UI
     * for the current type is set up last.
     */
    private void initInteractiveAnalysisView(@NonNull InteractiveAnalysisView view) {
        int code = getInt("KeyDiagnosisIndex", 0);
        int analysisType = getInt("KeyAnalysisType", 0);
        DiagnosisCode diagnosisCode = getParcelable("KeyDiagnosisCode");
        if (diagnosisCode != null && code > 0) {
            // Analysis types other than Active and InActive leave the check state untouched.
            if (analysisType == AnalysisType.Active) {
                view.initAnalysisViewCheckActive();
            } else if (analysisType == AnalysisType.InActive) {
                view.initAnalysisViewCheckInActive();
            }
            String reason = DataNames.getMotorAlarmReason(code, diagnosisCode.getCode());
            String question = DataNames.getMotorAlarmQuestion(code, diagnosisCode.getCode());
            view.initAnalysisViewDebugAndReason(question, reason);
        }

        if (currentParamType == ParamType.SpeedRMS) {
            view.initAnalysisViewShowTimeFreqRG();
        }

        if (alarmInfoItem != null) {
            int paramAxis = ParamUtils.getRMSParamAxis(alarmInfoItem.node_index);
            // axis 0 is Z, axis 2 is Y
            switch (paramAxis) {
                case RMSAxisType.Z:
                    view.initAnalysisViewAxisTypeZ();
                    break;
                case RMSAxisType.Y:
                    view.initAnalysisViewAxisTypeY();
                    break;
            }
        }
        initAnalysisChartsUIByParamType(view);
    }

    /**
     * FFT and kurtosis each get their own chart setup, and every other type, SpeedRMS included,
     * gets the RMS setup. The axis name is empty when no alarm item was passed.
     */
    private void initAnalysisChartsUIByParamType(@NonNull InteractiveAnalysisView view) {

        String axisName = alarmInfoItem == null ? "" : alarmInfoItem.name;

        if (currentParamType == ParamType.SpeedFFT) {
            view.setupTheVibrationSpeedFFTUI(axisName);
        } else if (currentParamType == ParamType.Kurtosis) {
            view.setupTheVibrationKurtosisUI(axisName);
        } else {
            view.setupTheVibrationSpeedRMSUI(axisName);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBusPublisher.register(this);
        startQueryParamStatusTimer();
    }

    @Override
    public void onStop() {
        stopQueryParamStatusTimer();
        EventBusPublisher.unregister(this);
        super.onStop();
    }

    /**
     * Schedules nothing unless both the device and the alarm item are present. The command is
     * built once from the current state and captured by the task, so a change of parameter type
     * must call this again to rebuild it.
     */
    private void startQueryParamStatusTimer() {
        if (mDeviceDetailInfo == null || alarmInfoItem == null) {
            return;
        }
        stopQueryParamStatusTimer();
        String address = mDeviceDetailInfo.address;
        // Parameter types other than SpeedRMS, Kurtosis and SpeedFFT get no polling task; any old
        // task has already been stopped above.
        switch (currentParamType) {
            case ParamType.SpeedRMS:
            case ParamType.Kurtosis:
                final AG300Command.PPQueryParaStatusCMD command =
                        new AG300Command.PPQueryParaStatusCMD(address);

                command.device_type = mDeviceDetailInfo.type;
                command.device_index = mDeviceDetailInfo.index;
                // Kurtosis is queried with period type 1 and SpeedRMS with 0, and
                // onAcceptPPQueryDeviceParaStatusACK accepts only replies that keep this pairing.
                command.period_type = currentParamType == ParamType.Kurtosis ? 1 : 0;

                command.para_index = alarmInfoItem.node_index;
                command.para_type = this.currentParamType;

                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        DataManager.getInstance().sendCommand(command);
                    }
                };
                // The first send happens at once, then every 5000 ms until
                // stopQueryParamStatusTimer cancels the task.
                TimerUtils.scheduleAtFixedRate(timerTask, 0, 5 * 1000);
                break;
            case ParamType.SpeedFFT:

                final AG300Command.PPQueryFFTDataCMD fftDataCMD =
                        new AG300Command.PPQueryFFTDataCMD(mDeviceDetailInfo.address);

                fftDataCMD.device_type = mDeviceDetailInfo.type;
                fftDataCMD.device_index = mDeviceDetailInfo.index;
                fftDataCMD.para_index = alarmInfoItem.node_index;
                // The alarm time asks for the spectrum of this particular alarm; replies with an
                // empty alarm time are rejected by the handler.
                fftDataCMD.alarm_time = alarmInfoItem.alarm_time;
                fftDataCMD.para_type = this.currentParamType;

                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        DataManager.getInstance().sendCommand(fftDataCMD);
                    }
                };
                // Resent every 8000 ms, but only until the first accepted reply, because
                // handleMessage stops this timer after drawing it.
                TimerUtils.scheduleAtFixedRate(timerTask, 0, 8 * 1000);
                break;
        }
    }

    /**
     * Does nothing when no task is scheduled; nulling the field is what makes handleMessage
     * discard results that arrive late.
     */
    private void stopQueryParamStatusTimer() {
        if (timerTask != null) {
            TimerUtils.cancel(timerTask);
            timerTask = null;
        }
    }

    /**
     * Each branch first discards a result if polling has stopped (task null) or if the result was
     * built for a parameter type the user has since left.
     */
    @Override
    protected void handleMessage(
            @NonNull InteractiveAnalysisView view, @NonNull Message message) {
        if (message.what == MSG_UPDATE_PARA_INFO_STATUS) {
            if (timerTask == null) {
                return;
            }
            //noinspection unchecked
            ChartDataSetWrap<ChartDataSet<Entry>, ParaIndex> dataSets =
                    (ChartDataSetWrap<ChartDataSet<Entry>, ParaIndex>) message.obj;
            if (dataSets.getParaType() != this.currentParamType) {
                return;
            }
            this.mChartDataSetWrap = dataSets;
            ChartDataSet<Entry> entries = dataSets.getChartDataSets();
            ParaIndex paraIndex = entries.getParaIndex();
            if (alarmInfoItem != null) {
                // Copying the reported node name into the alarm item makes later chart-UI rebuilds
                // use that name.
                alarmInfoItem.name = paraIndex.getName();
            }
            String value = CommonUtils.emptyValue(paraIndex.getValue());
            if (currentParamType == ParamType.Kurtosis) {
                view.updateVibrKurtosisAxisNameValues(paraIndex.getName(), value);
            } else {
                view.updateVibrRMSAxisNameValues(paraIndex.getName(), value);
            }
            if (hadSelectedAxisType) {
                view.updateLineChart(entries);
            }
        } else if (message.what == MSG_UPDATE_FFT_PARA_STATUS) {
            if (timerTask == null) {
                return;
            }
            //noinspection unchecked
            ChartDataSetWrap<ChartDataSet<Entry>, ParaIndex> dataSets =
                    (ChartDataSetWrap<ChartDataSet<Entry>, ParaIndex>) message.obj;
            if (dataSets.getParaType() != this.currentParamType) {
                return;
            }
            this.mChartDataSetWrap = dataSets;
            ChartDataSet<Entry> entries = dataSets.getChartDataSets();
            if (hadSelectedAxisType) {
                view.updateBarChart(entries);
            }
            // FFT data is fetched once; stop polling after the first result
            stopQueryParamStatusTimer();
        }
    }

    /**
     * Handles a parameter-status reply on an EventBus background thread. The reply counts only if
     * the view exists and the address, device type, device index, parameter type and the kurtosis
     * 1 / RMS 0 period type all match. Only the first list item whose para_index equals the
     * alarm's node_index is converted and posted; with no such item, nothing is posted.
     */
    @Subscribe(
            threadMode = ThreadMode.ASYNC
    )
    public void onAcceptPPQueryDeviceParaStatusACK(
            AG300Response.PPQueryOneDeviceParaStatusACK response) {

        if (getView() == null) {
            return;
        }
        if (response.oneDeviceParaStatus == null) {
            return;
        }
        // The fields are read once into locals so that all the checks below use the same
        // references.
        AG300Response.AlarmInfoItem alarmInfoItem = this.alarmInfoItem;
        AG300Response.DeviceDetailInfo deviceInfo = this.mDeviceDetailInfo;
        AG300Response.OneDeviceParaStatus deviceParaStatus = response.oneDeviceParaStatus;

        if (deviceInfo == null || alarmInfoItem == null ||
                !deviceInfo.address.equals(response.getAddress()) ||
                deviceInfo.type != deviceParaStatus.device_type ||
                deviceInfo.index != deviceParaStatus.device_index) {
            return;
        }
        int paramType;
        synchronized (this) {
            paramType = this.currentParamType;
        }
        if (paramType != deviceParaStatus.para_type) {
            return;
        }
        int periodType = deviceParaStatus.period_type;

        if ((paramType == ParamType.Kurtosis && (periodType != 1)) ||
                (paramType == ParamType.SpeedRMS && (periodType != 0))) {
            return;
        }
        List<AG300Response.OneDeviceParaInfoItem> deviceParaInfoItems = deviceParaStatus.para_list;
        if (CommonUtils.isEmpty(deviceParaInfoItems)) {
            return;
        }
        for (AG300Response.OneDeviceParaInfoItem infoItem : deviceParaInfoItems) {
            if (infoItem.para_index == alarmInfoItem.node_index) {

                ParaIndex paraIndex = ParamUtils
                        .copyToParaIndex(deviceParaStatus.para_type, infoItem);

                ChartDataSet<Entry> chartDataSets = new ChartDataSet<>(paraIndex);

                int paraAxis = ParamUtils.getRMSParamAxis(infoItem.para_index);

                // Each statistics value becomes a point at x = its list position, and min and max
                // are tracked for the axis range. Example: values 1.5, 0.8 and 2.1 give points
                // (0,1.5), (1,0.8), (2,2.1), with min 0.8, max 2.1 and 3 x labels. Without
                // statistics the set is still posted, just without a series.
                if (!CommonUtils.isEmpty(infoItem.statistics)) {
                    float min = Float.MAX_VALUE, max = Float.MIN_VALUE;
                    int size = infoItem.statistics.size();
                    List<Entry> yVals = new ArrayList<>(size);
                    for (int i = 0; i < size; ++i) {
                        float value = CommonUtils
                                .parseFloat(infoItem.statistics.get(i).value);
                        yVals.add(new Entry(i, value));
                        if (max < value) {
                            max = value;
                        }
                        if (min > value) {
                            min = value;
                        }
                    }
                    chartDataSets.addSeriesVal(yVals);
                    chartDataSets.addSeriesColor(ChartColorUtils.getVibrAxisColor(paraAxis));
                    chartDataSets.setMin(min).setMax(max).setXAxisLabelsCount(size);
                }
                ChartDataSetWrap<ChartDataSet<Entry>, ParaIndex> dataSetWrap =
                        new ChartDataSetWrap<>(chartDataSets, paraIndex, paramType);

                sendMessage(MSG_UPDATE_PARA_INFO_STATUS, dataSetWrap);
                break;
            }
        }
    }

    /**
     * Handles an FFT reply on an EventBus background thread. The reply must also match the alarm's
     * node and carry a non-empty alarm time. Unlike the status reply, no period type is checked.
     */
    @Subscribe(
            threadMode = ThreadMode.ASYNC
    )
    public void onAcceptPPQueryFFTDataACK(AG300Response.PPQueryFFTDataACK response) {

        if (getView() == null) {
            return;
        }
        if (response.fftData == null) {
            return;
        }

        AG300Response.AlarmInfoItem alarmInfoItem = this.alarmInfoItem;
        AG300Response.DeviceDetailInfo deviceInfo = this.mDeviceDetailInfo;
        AG300Response.QueryFFTData fftData = response.fftData;

        if (deviceInfo == null || alarmInfoItem == null ||
                !deviceInfo.address.equals(response.getAddress()) ||
                deviceInfo.type != fftData.device_type ||
                deviceInfo.index != fftData.device_index ||
                alarmInfoItem.node_index != fftData.para_index ||
                TextUtils.isEmpty(fftData.alarm_time)) {
            return;
        }
        int paramType;
        synchronized (this) {
            paramType = this.currentParamType;
        }
        if (paramType != fftData.para_type) {
            return;
        }

        ParaIndex paraIndex = ParamUtils.convertToParaIndex(fftData);
        ChartDataSet<Entry> chartDataSets = new ChartDataSet<>(paraIndex);

        // Points sit at x = list position with the item's Hz as their label. min stays 0 so the
        // bar axis starts at zero. Example: rate 1 with items (10 Hz, 0.2) and (20 Hz, 0.5) gives
        // points (0,0.2) and (1,0.5), labels "10" and "20", and max 0.5. An empty FFT_data still
        // posts a set without a series.
        if (!CommonUtils.isEmpty(fftData.FFT_data)) {
            float min = 0, max = Float.MIN_VALUE;
            int size = fftData.FFT_data.size();
            List<Entry> yVals = new ArrayList<>(size);
            List<String> xAxis = new ArrayList<>(size);
            // para type 30 values are scaled unless the revise mode is "standard"
            float rate = 1.0f;
            if (fftData.para_type == ParamType.AcceleFFT &&
                    !fftData.FFT_revise.equals(Constants.FFTReviseStandard)) {
                rate = Constants.ACCELE_FFT_MISTAKE;
            }
            for (int i = 0; i < size; ++i) {
                AG300Response.QueryFFTDataItem item
                        = fftData.FFT_data.get(i);
                float value = CommonUtils.parseFloat(item.value) * rate;
                yVals.add(new Entry(i, value));
                xAxis.add(String.valueOf(item.Hz));
                if (max < value) {
                    max = value;
                }
            }
            chartDataSets.addSeriesVal(yVals);
            int paraAxis = ParamUtils.getRMSParamAxis(fftData.para_index);
            chartDataSets.addSeriesColor(ChartColorUtils.getVibrAxisColor(paraAxis));
            chartDataSets.setXAxisLabels(xAxis).setMin(min).setMax(max);
        }
        ChartDataSetWrap<ChartDataSet<Entry>, ParaIndex> dataSetWrap =
                new ChartDataSetWrap<>(chartDataSets, paraIndex, paramType);

        // handleMessage draws this once and then stops the FFT polling.
        sendMessage(MSG_UPDATE_FFT_PARA_STATUS, dataSetWrap);
    }
}
