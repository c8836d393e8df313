/*
 * Builds preconfigured chart delegates for five kinds of chart, each placed in a caller-supplied
 * FrameLayout that it fills. Every factory creates the delegate with match-parent layout params
 * and then configures it through fluent setter chains in the same grouping: empty-state and
 * gesture behaviour, Y axis, X axis, value text, and bar or highlight styling. It then returns the
 * delegate for the caller to feed data. The bar charts with a known slot count pin the Y minimum
 * at zero and bound the X axis half a unit beyond the first and last index. clearChartJobs clears
 * the viewport jobs of such a delegate and accepts null.
 */
package com.obbefen.mv510.chart;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obbefen.mv510.R;
import com.obbefen.mv510.utils.UIUtils;

public class TecoACChartSimples {

    /**
     * clear all viewport jobs of the chart.
     */
    public static void clearChartJobs(@Nullable BaseChartDelegate delegate) {
        // Null is accepted and ignored, so callers need not check whether a chart was ever
        // created.
        if (delegate != null) {
            delegate.clearAllViewportJobs();
        }
    }

    /**
     * A new LayoutParams object is made on each call, so no two charts share one instance;
     * MATCH_PARENT in both directions makes the chart fill its container.
     */
    private static ViewGroup.LayoutParams generateLayoutParams() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Five-slot bar chart with integer labels above each bar. Its no-data text is empty and
     * transparent, so an empty chart shows nothing, unlike the other factories, which show a tip
     * string.
     */
    public static BarChartDelegate createNodesNumBarChart(@NonNull FrameLayout container) {
        BarChartDelegate delegate = new BarChartDelegate(container, generateLayoutParams());
        delegate.setNoDataText("")
                .setNoDataTextColor(Color.TRANSPARENT)
                .setAnimateable(BaseChartDelegate.AnimateType.Animate_Y)
                .setScaleEnable(false)
                .setShowMarkerView(false);

        // The Y axis is fully hidden. Automatic minimum is off and the minimum is fixed at 0, so
        // bars animated along Y grow from a zero baseline whatever the data range.
        delegate.setShowYAxisLine(false)
                .setShowYAxisLabels(false)
                .setYAxisLabelTextColor(Color.WHITE)
                .setYAxisLabelTextSize(11.0f)
                .setShowYAxisGridLine(false)
                .setYAxisGridLineDashEnbale(false)
                .setYAxisMinimumAuto(false)
                .setYAxisMinimumFixed(true)
                .setYAxisMinimum(0.0f);
        // Automatic X range is off and the range is -0.5..4.5. Each index from 0 to 4 sits in the
        // middle of a one-unit slot (index 0 spans -0.5 to 0.5), so five bars fill the width with
        // half a slot of margin at each edge, matching the label count of 5.
        delegate.setShowXAxisLine(false)
                .setShowXAxisGridLine(false)
                .setShowXAxisLabels(true)
                .setXAxisLabelTextColor(Color.WHITE)
                .setXAxisLabelTextSize(13.0f)
                .setXAxisLabelsMaxCount(5)
                .setXAxisMaxMinimumAuto(false)
                .setXAxisMinimum(-0.5f)
                .setXAixsMaximum(4.5f)
                .setXAxisLabelFormat(new SimpleXAxisFormatter());
        delegate.setShowAxisValueText(true)
                .setAxisValueTextColor(Color.WHITE)
                .setAxisValueTextSize(13.0f)
                .setAxisValueFormat(new IntegerValueFormatter());
        // Bars take 0.4 of their slot. The highlight indicator is off and transparent, and any
        // highlight is cleared when the gesture ends.
        delegate.setAxisBarWidthPercent(0.4f)
                .setDrawHighLightIndicator(false)
                .setHighLightIndicatorColor(Color.TRANSPARENT)
                .setDismissHighLightOnGestureEnd(true);
        return delegate;
    }

    /**
     * Line chart with date labels on an automatic X range and a marker on the touched value. It
     * differs from createFFTLineChart only in not enabling X scaling, leaving the Y minimum
     * unfixed and allowing up to 12 X labels instead of 10.
     */
    public static LineChartDelegate createLineChart(@NonNull FrameLayout container) {
        LineChartDelegate delegate = new LineChartDelegate(container, generateLayoutParams());
        delegate.setNoDataText(UIUtils.getString(R.string.empty_chart_tips_text))
                .setNoDataTextColor(Color.WHITE)
                .setNoDataTextSize(UIUtils.getDimensionPixelSize(R.dimen.x40))
                .setAnimateable(BaseChartDelegate.AnimateType.Animate_X)
                .setScaleEnable(false)
                .setShowMarkerView(true);

        // Y labels and a dashed horizontal grid are shown. The Y minimum is set neither automatic
        // nor fixed here.
        delegate.setShowYAxisLine(false)
                .setShowYAxisLabels(true)
                .setYAxisLabelTextColor(Color.WHITE)
                .setYAxisLabelTextSize(11.0f)
                .setShowYAxisGridLine(true)
                .setYAxisGridLineDashEnbale(true)
                .setYAxisMinimumAuto(false)
                .setYAxisMinimumFixed(false);
        delegate.setShowXAxisLine(false)
                .setShowXAxisGridLine(false)
                .setShowXAxisLabels(true)
                .setXAxisLabelTextColor(Color.WHITE)
                .setXAxisLabelTextSize(11.0f)
                .setXAxisLabelsMaxCount(12)
                .setXAxisMaxMinimumAuto(true)
                .setXAxisLabelFormat(new DateXAxisFormatter());
        delegate.setShowAxisValueText(false)
                .setAxisValueTextColor(Color.WHITE)
                .setAxisValueTextSize(11.0f);
        // This highlight block is identical to the one in createFFTLineChart, so a styling change
        // meant for both must be made in both. It draws a vertical indicator only, a ringed circle
        // on the highlighted value and a line from it down to the X axis.
        delegate.setAxisLineWidth(2.0f)
                .setHighLightIndicatoWidth(20.0f)
                .setHighLightIndicatorColor(Color.rgb(14, 187, 255))
                .setDrawHighLightVIndicator(true)
                .setDrawHighLightHIndicator(false)
                .setDrawHighLightedValueCircle(true)
                .setHighLightedValueCircleRadius(4.0f)
                .setDrawHighLightedValueCircleHole(true)
                .setHighLightedValueCircleHoleRadius(2.0f)
                .setDrawHighLightedValueLineToXAxis(true)
                .setHighLightedValueLineToXAxisWidth(2.0f)
                .setDismissHighLightOnGestureEnd(true);
        return delegate;
    }

    /**
     * Seven-slot bar chart with date labels and compact value labels. The X range -0.5..6.5 gives
     * each index from 0 to 6 one slot, matching the label count of 7, and the X axis line is
     * shown, unlike in the nodes chart.
     */
    public static BarChartDelegate createPowerHistoryBarChart(@NonNull FrameLayout container) {
        BarChartDelegate delegate = new BarChartDelegate(container, generateLayoutParams());
        delegate.setNoDataText(UIUtils.getString(R.string.empty_chart_tips_text))
                .setNoDataTextColor(Color.WHITE)
                .setNoDataTextSize(UIUtils.getDimensionPixelSize(R.dimen.x40))
                .setAnimateable(BaseChartDelegate.AnimateType.Animate_Y)
                .setScaleEnable(false)
                .setShowMarkerView(false);

        delegate.setShowYAxisLine(false)
                .setShowYAxisLabels(false)
                .setYAxisLabelTextColor(Color.WHITE)
                .setYAxisLabelTextSize(11.0f)
                .setShowYAxisGridLine(false)
                .setYAxisGridLineDashEnbale(false)
                .setYAxisMinimumAuto(false)
                .setYAxisMinimumFixed(true)
                .setYAxisMinimum(0.0f)
                .setYAxisLabelFormat(new YAxisValueFormatter());
        delegate.setShowXAxisLine(true)
                .setShowXAxisGridLine(false)
                .setShowXAxisLabels(true)
                .setXAxisLabelTextColor(Color.WHITE)
                .setXAxisLabelTextSize(13.0f)
                .setXAxisLabelsMaxCount(7)
                .setXAxisMaxMinimumAuto(false)
                .setXAxisMinimum(-0.5f)
                .setXAixsMaximum(6.5f)
                .setXAxisLabelFormat(new DateXAxisFormatter());
        // YAxisValueFormatter implements both the axis and the value formatter interfaces, so one
        // class serves here and on the Y axis. Values under 1000 get two decimals and larger ones
        // a K, M, B or T suffix.
        delegate.setShowAxisValueText(true)
                .setAxisValueFormat(new YAxisValueFormatter())
                .setAxisValueTextColor(Color.WHITE)
                .setAxisValueTextSize(13.0f);
        delegate.setAxisBarWidthPercent(0.65f)
                .setDrawHighLightIndicator(false)
                .setHighLightIndicatorColor(Color.TRANSPARENT)
                .setDismissHighLightOnGestureEnd(true);
        return delegate;
    }

    /**
     * Zoomable bar chart: scaling is enabled, including along X. The X range is left automatic,
     * with up to 10 plain labels.
     */
    public static BarChartDelegate createFFTBarChart(@NonNull FrameLayout container) {
        BarChartDelegate delegate = new BarChartDelegate(container, generateLayoutParams());
        delegate.setNoDataText(UIUtils.getString(R.string.empty_chart_tips_text))
                .setNoDataTextColor(Color.WHITE)
                .setNoDataTextSize(UIUtils.getDimensionPixelSize(R.dimen.x40))
                .setAnimateable(BaseChartDelegate.AnimateType.Animate_Y)
                .setScaleEnable(true)
                .setScaleXEnable(true)
                .setShowMarkerView(false);
        delegate.setShowYAxisLine(false)
                .setShowYAxisLabels(true)
                .setYAxisLabelTextColor(Color.WHITE)
                .setYAxisLabelTextSize(11.0f)
                .setShowYAxisGridLine(true)
                .setYAxisGridLineDashEnbale(true)
                .setYAxisMinimumAuto(false)
                .setYAxisMinimumFixed(true)
                .setYAxisMinimum(0.0f);
        delegate.setShowXAxisLine(false)
                .setShowXAxisGridLine(false)
                .setShowXAxisLabels(true)
                .setXAxisLabelTextColor(Color.WHITE)
                .setXAxisLabelTextSize(13.0f)
                .setXAxisLabelsMaxCount(10)
                .setXAxisMaxMinimumAuto(true)
                .setXAxisLabelFormat(new SimpleXAxisFormatter());
        // Value text is off, so no value colour, size or formatter is set for this chart.
        delegate.setShowAxisValueText(false);
        delegate.setAxisBarWidthPercent(0.8f)
                .setDrawHighLightIndicator(false)
                .setHighLightIndicatorColor(Color.TRANSPARENT)
                .setDismissHighLightOnGestureEnd(true);
        return delegate;
    }

    /**
     * Same as createLineChart except that X scaling is enabled, the Y minimum is fixed at 0 and at
     * most 10 X labels are shown.
     */
    public static LineChartDelegate createFFTLineChart(@NonNull FrameLayout container) {
        LineChartDelegate delegate = new LineChartDelegate(container, generateLayoutParams());
        delegate.setNoDataText(UIUtils.getString(R.string.empty_chart_tips_text))
                .setNoDataTextColor(Color.WHITE)
                .setNoDataTextSize(UIUtils.getDimensionPixelSize(R.dimen.x40))
                .setAnimateable(BaseChartDelegate.AnimateType.Animate_X)
                .setScaleEnable(false)
                .setScaleXEnable(true)
                .setShowMarkerView(true);

        delegate.setShowYAxisLine(false)
                .setShowYAxisLabels(true)
                .setYAxisLabelTextColor(Color.WHITE)
                .setYAxisLabelTextSize(11.0f)
                .setShowYAxisGridLine(true)
                .setYAxisGridLineDashEnbale(true)
                .setYAxisMinimumAuto(false)
                .setYAxisMinimumFixed(true)
                .setYAxisMinimum(0.0f);
        delegate.setShowXAxisLine(false)
                .setShowXAxisGridLine(false)
                .setShowXAxisLabels(true)
                .setXAxisLabelTextColor(Color.WHITE)
                .setXAxisLabelTextSize(11.0f)
                .setXAxisLabelsMaxCount(10)
                .setXAxisMaxMinimumAuto(true)
                .setXAxisLabelFormat(new DateXAxisFormatter());
        delegate.setShowAxisValueText(false)
                .setAxisValueTextColor(Color.WHITE)
                .setAxisValueTextSize(11.0f);
        delegate.setAxisLineWidth(2.0f)
                .setHighLightIndicatoWidth(20.0f)
                .setHighLightIndicatorColor(Color.rgb(14, 187, 255))
                .setDrawHighLightVIndicator(true)
                .setDrawHighLightHIndicator(false)
                .setDrawHighLightedValueCircle(true)
                .setHighLightedValueCircleRadius(4.0f)
                .setDrawHighLightedValueCircleHole(true)
                .setHighLightedValueCircleHoleRadius(2.0f)
                .setDrawHighLightedValueLineToXAxis(true)
                .setHighLightedValueLineToXAxisWidth(2.0f)
                .setDismissHighLightOnGestureEnd(true);
        return delegate;
    }

}
