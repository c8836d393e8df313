package com.obbefen.mv510.iview;

import android.support.annotation.NonNull;

import com.github.mikephil.charting.data.Entry;
import com.obbefen.mv510.beans.ChartDataSet;

/**
 * 對應的抽象的View
 * <p/>
 * Vibration Analysis is a powerful tool for identifying common
 * causes of machine vibration
 * <p/>
 * 主要包括： Vibration Unbalance, Vibration Misalignment, Bearing Fault
 */
public interface InteractiveAnalysisView extends BaseView {

    // Layout Activity
    void initAnalysisViewShowTimeFreqRG();

    /**
     * The question and reason strings go straight into the debug area, so they are passed already
     * formatted.
     */
    void initAnalysisViewDebugAndReason(String question, String reason);

    // Vib Speed RMS
    void setupTheVibrationSpeedRMSUI(String label);
    /**
     * Called after the RMS UI has been set up, to fill in the axis names and values.
     */
    void updateVibrRMSAxisNameValues(String name, String value);

    // Vib Speed FFT
    void setupTheVibrationSpeedFFTUI(String label);

    // Vib Kurtosis
    void setupTheVibrationKurtosisUI(String label);
    void updateVibrKurtosisAxisNameValues(String name, String value);

    // Checked or Not btn
    void initAnalysisViewCheckActive();
    /**
     * The active and inactive calls set one and the same check state, so only the last one called
     * takes effect.
     */
    void initAnalysisViewCheckInActive();

    /**
     * Each of these selects one axis, X, Y or Z, as the one being analysed.
     */
    void initAnalysisViewAxisTypeX();
    void initAnalysisViewAxisTypeY();
    void initAnalysisViewAxisTypeZ();

    // Update LineChart
    void updateLineChart(@NonNull ChartDataSet<Entry> chartDataSet);

    //Update BarChar
    void updateBarChart(@NonNull ChartDataSet<Entry> chartDataSet);

    // Loading LineChart
    void resetActivityLoadingChart();

    /**
     * Empties the chart container, which lets a new chart or the loading chart be shown in its
     * place.
     */
    void clearTheChartContainer();
}
