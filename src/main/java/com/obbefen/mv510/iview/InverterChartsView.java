/*
 * Contract for the inverter charts screen. It has three chart slots (top, center and bottom), and
 * each slot has its own update, clear and reset-loading calls. A set of setup calls picks which
 * measurement each layout shows.
 */
package com.obbefen.mv510.iview;

import android.support.annotation.NonNull;

import com.github.mikephil.charting.data.Entry;
import com.obbefen.mv510.beans.ChartDataSet;
import com.obbefen.mv510.beans.ParaIndex;
import com.obbefen.mv510.beans.ParamNamesType;

import java.util.Map;

/**
 * 整个功能表格页面的ui抽象类视图
 */
public interface InverterChartsView extends BaseView {

    /**
     * The namesType code chooses which parameter names the list uses, and the map supplies the
     * index entries.
     */
    void updateParamList(@ParamNamesType int namesType, @NonNull Map<String, ParaIndex> paraIndexMap);

    void updateTopLineChart(@NonNull ChartDataSet<Entry> chartDataSet);

    void updateCenterLineChart(@NonNull ChartDataSet<Entry> chartDataSet);

    void updateBottomLineChart(@NonNull ChartDataSet<Entry> chartDataSet);

    /**
     * Clear and reset-loading act on one slot only, so each slot must be cleared or reset on its
     * own.
     */
    void clearTopChartContainer();

    void clearCenterChartContainer();

    void clearBottomChartContainer();

    void resetTopContainerLoadingChart();

    void resetCenterContainerLoadingChart();

    void resetBottomContainerLoadingChart();

    /**
     * Each setup call prepares the labels for one measurement group before its chart data is sent.
     */
    void setupTheOutputVoltageCurrentUI();

    void setupTheInputVoltageCurrentUI();

    void setupTheOutputPowerPowerFactorUI();

    void setupTheInputPowerPowerFactorUI();

    void setupTheTransformerTemperatureUI();

    void setupTheInverterOtherCabinetInfoUI();
}
