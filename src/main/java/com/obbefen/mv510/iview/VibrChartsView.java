package com.obbefen.mv510.iview;

import android.support.annotation.NonNull;

import com.github.mikephil.charting.data.Entry;
import com.obbefen.mv510.beans.ChartDataSet;

/**
 * 四个不同震动参数的界面
 */
public interface VibrChartsView extends BaseView {

    // init Tabs for TabLayout
    void clearTabsForTabLayout();

    /**
     * Adds one tab per vibration type; clearTabsForTabLayout should be called first so tabs are
     * not added twice.
     */
    void addTabForTabLayout(String vibTypeName);

    /**
     * Picks which tab is selected once the tabs have been added.
     */
    void selectTheDefaultTab(int tabIndex);

    // for All SubFragments
    void updateLineChart(@NonNull ChartDataSet<Entry> chartDataSet);

    /**
     * Both chart calls take a non-null data set shared by every sub-fragment.
     */
    void updateBarChart(@NonNull ChartDataSet<Entry> chartDataSet);

    void resetActivityLoadingChart();

    /**
     * After clearing, one of the three content calls below chooses what is shown: loading, the
     * content layout or the no-data tip.
     */
    void clearTheChartContainer();

    /**
     * Loading, content and no-data are three states of the same area, and only one should be shown
     * at a time.
     */
    void showContentLoading();

    void showContentLayout();

    void showContentTipNoData();

    /**
     * Each flag turns one vibration sub-type on or off; the order is acceleration RMS, speed FFT,
     * acceleration FFT, kurtosis, then displacement.
     */
    void setupTheVibrSubTypesEnable(boolean isAcceleRMSShow, boolean isSpeedFFTShow, boolean isAcceleFFTShow, boolean isKurtosisShow, boolean isDisplacementShow);

    // Accele FFT Chart UI && Data
    void setupTheVibrationAcceleFFTUI(boolean isShowX, boolean isShowY, boolean isShowZ, String name_X, String name_Y, String name_Z);

    // Speed RMS Chart UI && Data
    void setupTheVibrationSpeedRMSUI(boolean isShowX, boolean isShowY, boolean isShowZ, String name_X, String name_Y, String name_Z, String chartTitle);

    // Speed FFT Chart UI && Data
    void setupTheVibrationSpeedFFTUI(boolean isShowX, boolean isShowY, boolean isShowZ, String name_X, String name_Y, String name_Z);

    // Kurtosis Chart UI && Data
    void setupTheVibrationKurtosisUI(boolean isShowX, boolean isShowY, boolean isShowZ, String name_X, String name_Y, String name_Z);

    // 动态获取主变真实名称时
    void updateVibrKurtosisAxisNameValues(String name_X, String name_Y, String name_Z, String value_X, String value_Y, String value_Z);

    /**
     * The name_X to name_Z arguments are the axis names and value_X to value_Z their current
     * values; the kurtosis call above uses the same order.
     */
    void updateVibrRMSAxisNameValues(String name_X, String name_Y, String name_Z, String value_X, String value_Y, String value_Z);

    // 动态获取主变真实名称前
    void setupTheRMSDefaultAxisTypes(boolean show_x_type, boolean show_y_type, boolean show_z_type, String x_label_Name, String y_label_Name, String z_label_Name);

    // fftDefault
    void setupTheFFTDefaultAxisTypes(boolean show_x_type, boolean show_y_type, boolean show_z_type, String x_label_Name, String y_label_Name, String z_label_Name);

    /**
     * Shown when there is no real-time data; chartTitle is the text shown as the chart title.
     */
    void setupTheVibrRMSNoRealTimeUI(boolean show_x_type, boolean show_y_type, boolean show_z_type, String x_label_Name, String y_label_Name, String z_label_Name, String chartTitle);

    /**
     * The kurtosis version of the call above; it takes no value string.
     */
    void setupTheVibrKurtosisNoRealTimeUI(boolean show_x_type, boolean show_y_type, boolean show_z_type, String x_label_Name, String y_label_Name, String z_label_Name);
}
