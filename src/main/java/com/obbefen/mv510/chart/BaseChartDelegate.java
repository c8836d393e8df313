/*
 * Hosts a bar/line-family MPAndroidChart inside a given container and keeps its styling options in
 * fields set by chained setters. Most options are applied only once, in styleTheChartView, when
 * this delegate creates the chart itself. Value-text settings, axis bounds and the animation
 * choice are read again on every setData. setData finds or creates the chart and drops empty
 * series. It then either refills the existing data sets in place or rebuilds the chart data
 * through the abstract factory methods, and ends with an invalidate or a one-shot animation. The
 * delegate is also the chart's gesture listener: it clears highlights when a gesture ends and
 * passes each callback on to an optional outer listener.
 */
package com.obbefen.mv510.chart;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarLineScatterCandleBubbleData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarLineScatterCandleBubbleDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.obbefen.mv510.R;
import com.obbefen.mv510.beans.ChartDataSet;
import com.obbefen.mv510.chart.marker.XYMarkerView;

import java.util.ArrayList;
import java.util.List;

/**
 * C is the chart view, D its data, T one series data set and E an entry. Every method touches
 * views, so calls belong on the main thread.
 */
@UiThread
public abstract class BaseChartDelegate<C extends BarLineChartBase<D>, D extends BarLineScatterCandleBubbleData<T>, T extends IBarLineScatterCandleBubbleDataSet<E>, E extends Entry>
        implements OnChartGestureListener {
    /**
     * Only stores the container and layout params; no chart exists until the first setData call.
     */
    public BaseChartDelegate(@NonNull ViewGroup container, @NonNull ViewGroup.LayoutParams chartLp) {
        this.mChartContainer = container;
        this.mChartLayoutParams = chartLp;
    }

    /**
     * Optional outer gesture listener; each callback below checks it for null before forwarding.
     */
    private OnChartGestureListener listener;

    /**
     * Read at every callback, so it can be swapped at any time, including after the chart exists.
     */
    public void setChartGestureListener(OnChartGestureListener mListener) {
        listener = mListener;
    }

    /**
     * Consumed by afterRenderChart; every value except Animate_None lasts 600 ms on the animated
     * axes.
     */
    public enum AnimateType {
        Animate_None,
        Animate_X,
        Animate_Y,
        Animate_XY
    }

    //视图控制
    private ViewGroup mChartContainer;
    /**
     * Used each time the chart view is (re)added to the container.
     */
    private ViewGroup.LayoutParams mChartLayoutParams;
    /**
     * Stays null until the first setData; the zoom helpers check for null so they do nothing
     * before that.
     */
    private C mChart;

    //设置相关属性
    private AnimateType mAnimateableVal = AnimateType.Animate_None;
    /**
     * mAnimateableVal is the configured choice and mAnimateable is the pending one, which falls
     * back to Animate_None after each render. Example: after setAnimateable(Animate_Y) the first
     * setData animates Y, and later calls just invalidate until resetAnimateable re-arms it.
     */
    private AnimateType mAnimateable = mAnimateableVal;
    /**
     * The three formatters default to null and are passed to the chart unchanged.
     */
    private IAxisValueFormatter mXAxisLabelFormat;
    private IAxisValueFormatter mYAxisLabelFormat;
    private IValueFormatter mAxisValueFormat;
    /**
     * The three scale flags are read only in styleTheChartView, so changing them after the chart
     * exists has no effect.
     */
    private boolean mScaleEnable = false;
    private boolean mScaleXEnable = false;
    private boolean mScaleYEnable = false;
    private boolean mShowMarkerView = true;
    private String mNoDataText = "";
    private int mNoDataTextColor = Color.WHITE;
    private float mNoDataTextSize = 20f;
    private boolean mShowYAxisGridLine = true;
    private boolean mShowYAxisLine = true;
    private int mYAxisGridLineColor = Color.WHITE;
    private int mYAxisLineColor = Color.WHITE;
    private boolean mYAxisGridLineDashEnbale = true;
    private boolean mYAxisLineDashEnable = true;
    private float mYAxisGridLineWidth = 1f;
    private float mYAxisLineWidth = 1f;
    private boolean mShowYAxisLabels = true;
    private int mYAxisLabelTextColor = Color.WHITE;
    private float mYAxisLabelTextSize = 11f;
    private int mYAxisLabelsMaxCount = 10;
    /**
     * Y minimum mode: auto wins over fixed; when both are false the minimum comes from the data
     * set's getMin on each render.
     */
    private boolean mYAxisMinimumAuto = true;
    private boolean mYAxisMinimumFixed = false;
    private float mYAxisMinimum = 0f;
    private boolean mShowXAxisGridLine = true;
    private boolean mShowXAxisLine = true;
    private int mXAxisGridLineColor = Color.WHITE;
    private int mXAxisLineColor = Color.WHITE;
    private boolean mXAxisGridLineDashEnbale = true;
    private boolean mXAxisLineDashEnable = true;
    private float mXAxisGridLineWidth = 1f;
    private float mXAxisLineWidth = 1f;
    private boolean mShowXAxisLabels = true;
    private int mXAxisLabelTextColor = Color.WHITE;
    private float mXAxisLabelTextSize = 11f;
    private int mXAxisLabelsMaxCount = 10;
    /**
     * -1 marks an X bound as unset; setupTheXAxisMaxMinimum treats any negative bound as
     * automatic.
     */
    private boolean mXAxisMaxMinimumAuto = true;
    private float mXAixsMaximum = -1f;
    private float mXAxisMinimum = -1f;
    private float mXAxisLabelRotationAngle = 0f;
    /**
     * Read only by dismissHighLightOnGestureEnd, where it must be true together with the next flag
     * for highlights to be cleared.
     */
    private boolean mDrawHighLightIndicator = false;
    //是否手指离开屏幕时，取消 直线 高亮 显示
    private boolean mDismissHighLightOnGestureEnd = true;
    /**
     * The three value-text fields are applied to the chart data on every render, so they take
     * effect without recreating the chart.
     */
    private float mAxisValueTextSize = 11f;
    private boolean mShowAxisValueText = false;
    private int mAxisValueTextColor = Color.WHITE;


    /**
     * Sets both the configured and the pending choice, so the next render animates.
     */
    public final BaseChartDelegate setAnimateable(@NonNull AnimateType animateable) {
        mAnimateableVal = animateable;
        mAnimateable = mAnimateableVal;
        return this;
    }

    /**
     * Restores the pending animation that the last render cleared, without changing the configured
     * choice.
     */
    public final BaseChartDelegate resetAnimateable() {
        mAnimateable = mAnimateableVal;
        return this;
    }

    /**
     * Like most setters here it only stores the value; it is applied when initChartView creates a
     * new chart.
     */
    public BaseChartDelegate setScaleEnable(boolean scaleEnable) {
        this.mScaleEnable = scaleEnable;
        return this;
    }

    public BaseChartDelegate setScaleXEnable(boolean scaleXEnable) {
        this.mScaleXEnable = scaleXEnable;
        return this;
    }

    public BaseChartDelegate setScaleYEnable(boolean scaleYEnable) {
        this.mScaleYEnable = scaleYEnable;
        return this;
    }

    public BaseChartDelegate setShowMarkerView(boolean showMarkerView) {
        this.mShowMarkerView = showMarkerView;
        return this;
    }

    public BaseChartDelegate setNoDataText(String noDataText) {
        this.mNoDataText = noDataText;
        return this;
    }

    public BaseChartDelegate setNoDataTextColor(int noDataTextColor) {
        this.mNoDataTextColor = noDataTextColor;
        return this;
    }

    public BaseChartDelegate setNoDataTextSize(float noDataTextSize) {
        this.mNoDataTextSize = noDataTextSize;
        return this;
    }

    /**
     * Unlike the X formatter, this one is not read back later, so any formatter type works.
     */
    public BaseChartDelegate setYAxisLabelFormat(IAxisValueFormatter yAxisLabelFormat) {
        this.mYAxisLabelFormat = yAxisLabelFormat;
        return this;
    }

    /**
     * If this is an IndexAxisValueFormatter, setupTheXAxisLabels fills it with each data set's
     * labels on every render.
     */
    public BaseChartDelegate setXAxisLabelFormat(IAxisValueFormatter xAxisLabelFormat) {
        this.mXAxisLabelFormat = xAxisLabelFormat;
        return this;
    }

    public BaseChartDelegate setAxisValueFormat(IValueFormatter axisValueForamt) {
        this.mAxisValueFormat = axisValueForamt;
        return this;
    }

    public BaseChartDelegate setShowYAxisGridLine(boolean showYAxisGridLine) {
        this.mShowYAxisGridLine = showYAxisGridLine;
        return this;
    }

    public BaseChartDelegate setShowYAxisLine(boolean showYAxisLine) {
        this.mShowYAxisLine = showYAxisLine;
        return this;
    }

    public BaseChartDelegate setYAxisGridLineColor(int yAxisGridLineColor) {
        this.mYAxisGridLineColor = yAxisGridLineColor;
        return this;
    }

    public BaseChartDelegate setYAxisLineColor(int yAxisLineColor) {
        this.mYAxisLineColor = yAxisLineColor;
        return this;
    }

    public BaseChartDelegate setYAxisGridLineDashEnbale(boolean yAxisGridLineDashEnbale) {
        this.mYAxisGridLineDashEnbale = yAxisGridLineDashEnbale;
        return this;
    }

    public BaseChartDelegate setYAxisLineDashEnable(boolean yAxisLineDashEnable) {
        this.mYAxisLineDashEnable = yAxisLineDashEnable;
        return this;
    }

    public BaseChartDelegate setYAxisGridLineWidth(float yAxisGridLineWidth) {
        this.mYAxisGridLineWidth = yAxisGridLineWidth;
        return this;
    }

    public BaseChartDelegate setYAxisLineWidth(float yAxisLineWidth) {
        this.mYAxisLineWidth = yAxisLineWidth;
        return this;
    }

    public BaseChartDelegate setShowYAxisLabels(boolean showYAxisLabels) {
        this.mShowYAxisLabels = showYAxisLabels;
        return this;
    }

    public BaseChartDelegate setYAxisLabelTextColor(int yAxisLabelTextColor) {
        this.mYAxisLabelTextColor = yAxisLabelTextColor;
        return this;
    }

    public BaseChartDelegate setYAxisLabelTextSize(float yAxisLabelTextSize) {
        this.mYAxisLabelTextSize = yAxisLabelTextSize;
        return this;
    }

    public BaseChartDelegate setYAxisLabelsMaxCount(int yAxisLabelsMaxCount) {
        this.mYAxisLabelsMaxCount = yAxisLabelsMaxCount;
        return this;
    }

    /**
     * True makes the fixed flag and fixed minimum irrelevant.
     */
    public BaseChartDelegate setYAxisMinimumAuto(boolean yAxisMinimumAuto) {
        this.mYAxisMinimumAuto = yAxisMinimumAuto;
        return this;
    }

    public BaseChartDelegate setYAxisMinimumFixed(boolean yAxisMinimumFixed) {
        this.mYAxisMinimumFixed = yAxisMinimumFixed;
        return this;
    }

    /**
     * Used only when auto is false and fixed is true.
     */
    public BaseChartDelegate setYAxisMinimum(float yAxisMinimum) {
        this.mYAxisMinimum = yAxisMinimum;
        return this;
    }

    public BaseChartDelegate setShowXAxisGridLine(boolean showXAxisGridLine) {
        this.mShowXAxisGridLine = showXAxisGridLine;
        return this;
    }

    public BaseChartDelegate setShowXAxisLine(boolean showXAxisLine) {
        this.mShowXAxisLine = showXAxisLine;
        return this;
    }

    public BaseChartDelegate setXAxisGridLineColor(int xAxisGridLineColor) {
        this.mXAxisGridLineColor = xAxisGridLineColor;
        return this;
    }

    public BaseChartDelegate setXAxisLineColor(int xAxisLineColor) {
        this.mXAxisLineColor = xAxisLineColor;
        return this;
    }

    public BaseChartDelegate setXAxisGridLineDashEnbale(boolean xAxisGridLineDashEnbale) {
        this.mXAxisGridLineDashEnbale = xAxisGridLineDashEnbale;
        return this;
    }

    public BaseChartDelegate setXAxisLineDashEnable(boolean xAxisLineDashEnable) {
        this.mXAxisLineDashEnable = xAxisLineDashEnable;
        return this;
    }

    public BaseChartDelegate setXAxisGridLineWidth(float xAxisGridLineWidth) {
        this.mXAxisGridLineWidth = xAxisGridLineWidth;
        return this;
    }

    public BaseChartDelegate setXAxisLineWidth(float xAxisLineWidth) {
        this.mXAxisLineWidth = xAxisLineWidth;
        return this;
    }

    public BaseChartDelegate setShowXAxisLabels(boolean showXAxisLabels) {
        this.mShowXAxisLabels = showXAxisLabels;
        return this;
    }

    public BaseChartDelegate setXAxisLabelTextColor(int xAxisLabelTextColor) {
        this.mXAxisLabelTextColor = xAxisLabelTextColor;
        return this;
    }

    public BaseChartDelegate setXAxisLabelTextSize(float xAxisLabelTextSize) {
        this.mXAxisLabelTextSize = xAxisLabelTextSize;
        return this;
    }

    public BaseChartDelegate setXAxisLabelsMaxCount(int xAxisLabelsMaxCount) {
        this.mXAxisLabelsMaxCount = xAxisLabelsMaxCount;
        return this;
    }

    public BaseChartDelegate setXAxisLabelRotationAngle(float xAxisLabelRotationAngle) {
        this.mXAxisLabelRotationAngle = xAxisLabelRotationAngle;
        return this;
    }

    /**
     * True ignores both explicit X bounds.
     */
    public BaseChartDelegate setXAxisMaxMinimumAuto(boolean maxMinimumAuto) {
        this.mXAxisMaxMinimumAuto = maxMinimumAuto;
        return this;
    }

    /**
     * A negative value, or one below the X minimum, leaves the maximum automatic.
     */
    public BaseChartDelegate setXAixsMaximum(float xAxisMaximum) {
        this.mXAixsMaximum = xAxisMaximum;
        return this;
    }

    /**
     * A negative value leaves the minimum automatic.
     */
    public BaseChartDelegate setXAxisMinimum(float xAxisMinimum) {
        this.mXAxisMinimum = xAxisMinimum;
        return this;
    }

    public BaseChartDelegate setDrawHighLightedIndicator(boolean drawHighLightIndicator) {
        this.mDrawHighLightIndicator = drawHighLightIndicator;
        return this;
    }

    public BaseChartDelegate setDismissHighLightOnGestureEnd(boolean dismissHighLightOnGestureEnd) {
        this.mDismissHighLightOnGestureEnd = dismissHighLightOnGestureEnd;
        return this;
    }

    /**
     * These value-text setters take effect on the next setData, because styleTheChartData reads
     * them on each render.
     */
    public BaseChartDelegate setAxisValueTextSize(float axisValueTextSize) {
        this.mAxisValueTextSize = axisValueTextSize;
        return this;
    }

    public BaseChartDelegate setShowAxisValueText(boolean showAxisValueText) {
        this.mShowAxisValueText = showAxisValueText;
        return this;
    }

    public BaseChartDelegate setAxisValueTextColor(int axisValueTextColor) {
        this.mAxisValueTextColor = axisValueTextColor;
        return this;
    }

    /**
     * Three cases. A known chart that is no longer a child is re-added without being styled again.
     * With no chart yet, the container is searched for one by id and reused as it is. Otherwise a
     * new chart is created, registered and styled.
     */
    private void initChartView() {
        // removeAllViews first, so the chart ends up as the container's only child.
        if (mChart != null &&  mChartContainer.indexOfChild(mChart) < 0) {
            mChartContainer.removeAllViews();
            mChartContainer.addView(mChart, mChartLayoutParams);
        } else if (mChart == null) {
            // A chart found this way is not styled here, and this delegate is not registered as
            // its gesture listener.
            mChart = mChartContainer.findViewById(R.id.chart_id);
            if (mChart == null) {
                // The id is set so later lookups in this container find the chart. Styling runs
                // last, after the chart is attached.
                mChart = createChart(mChartContainer.getContext());
                mChart.setOnChartGestureListener(this);
                mChart.setId(R.id.chart_id);
                mChartContainer.removeAllViews();
                mChartContainer.addView(mChart, mChartLayoutParams);
                styleTheChartView();
            }
        }
    }

    /**
     * Pushes the stored options onto the chart; called only right after initChartView creates the
     * chart.
     */
    private void styleTheChartView() {
        mChart.getDescription().setEnabled(false);
        mChart.setTouchEnabled(true);
        // Higher friction keeps a fling moving longer before it stops.
        mChart.setDragDecelerationFrictionCoef(0.9f);
        // enable scaling and dragging
        mChart.setDragEnabled(true);
        // With pinch zoom off, X and Y scaling follow the separate flags below.
        mChart.setPinchZoom(false);
        mChart.setScaleEnabled(mScaleEnable);
        mChart.setScaleXEnabled(mScaleXEnable);
        mChart.setScaleYEnabled(mScaleYEnable);
        mChart.setDrawBorders(false);
        mChart.setDoubleTapToZoomEnabled(false);
        mChart.setDrawGridBackground(false);
        mChart.setHighlightPerDragEnabled(true);
        mChart.setClipValuesToContent(true);
        //chart background
        mChart.setBackgroundColor(Color.TRANSPARENT);

        mChart.setNoDataText(mNoDataText);
        mChart.setNoDataTextColor(mNoDataTextColor);
        mChart.setNoDataTextSize(mNoDataTextSize);

        //图形说明
        Legend l = mChart.getLegend();
        // Legend hidden; series identity has to come from styling or the marker.
        l.setEnabled(false);


        //marker
        if (mShowMarkerView) {
            // The marker needs the chart reference before it is installed. When markers are off,
            // any marker is removed along with the drawing flag.
            mChart.setDrawMarkers(true);
            XYMarkerView markerView = new XYMarkerView(mChart.getContext());
            markerView.setChartView(mChart);
            mChart.setMarker(markerView);
        } else {
            mChart.setDrawMarkers(false);
            mChart.setMarker(null);
        }


        XAxis xAxis;
        {   // // X-Axis Style ////
            mChart.setCustomXAxisRenderer();
            xAxis = mChart.getXAxis();
            xAxis.setEnabled(true);
            // The labels sit under the plot area, and the label count caps how many are drawn.
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setDrawLabels(mShowXAxisLabels);
            xAxis.setTextSize(mXAxisLabelTextSize);
            xAxis.setTextColor(mXAxisLabelTextColor);
            xAxis.setLabelCount(mXAxisLabelsMaxCount);
            xAxis.setLabelRotationAngle(mXAxisLabelRotationAngle);
            //网格线
            xAxis.setDrawGridLines(mShowXAxisGridLine);
            xAxis.setGridLineWidth(mXAxisGridLineWidth);
            xAxis.setGridColor(mXAxisGridLineColor);
            // Dash pattern is 10 on, 10 off with no phase offset; the else branch passes zero
            // lengths.
            if (mXAxisGridLineDashEnbale) {
                xAxis.enableGridDashedLine(10f, 10f, 0f);
            } else {
                xAxis.enableGridDashedLine(0, 0, 0);
            }
            xAxis.setDrawAxisLine(mShowXAxisLine);
            xAxis.setAxisLineWidth(mXAxisLineWidth);
            xAxis.setAxisLineColor(mXAxisLineColor);
            if (mXAxisLineDashEnable) {
                xAxis.enableAxisLineDashedLine(10f, 10f, 0f);
            } else {
                xAxis.enableAxisLineDashedLine(0, 0, 0);
            }

            // setupTheXAxisLabels reads this same formatter back from the axis, so its type
            // decides whether text labels are loaded.
            xAxis.setValueFormatter(mXAxisLabelFormat);
            // Granularity 1 keeps X labels on whole-number steps, which suits index-based X
            // values.
            xAxis.setGranularityEnabled(true);
            xAxis.setGranularity(1f);

        }

        {   // // Y-Axis Style ////
            YAxis axisLeft = mChart.getAxisLeft();
            axisLeft.setEnabled(true);
            axisLeft.setTextSize(mYAxisLabelTextSize);
            axisLeft.setTextColor(mYAxisLabelTextColor);

            axisLeft.setDrawLabels(mShowYAxisLabels);
            // Y label count comes from its own setting; it is independent of the X label count.
            axisLeft.setLabelCount(mYAxisLabelsMaxCount);

            //set default spaceTop=10%，增加绘制空间
            axisLeft.setSpaceTop(10f);
            // Both paddings are 10 percent of the data range. Example: data from 0 to 100 leaves
            // about 10 units of room above and below when the bounds are automatic.
            axisLeft.setSpaceBottom(10f);

            //网格线
            axisLeft.setDrawGridLines(mShowYAxisGridLine);
            axisLeft.setGridColor(mYAxisGridLineColor);
            axisLeft.setGridLineWidth(mYAxisGridLineWidth);
            if (mYAxisGridLineDashEnbale) {
                axisLeft.enableGridDashedLine(10f, 10f, 0f);
            } else {
                axisLeft.enableGridDashedLine(0f, 0f, 0f);
            }

            //axisLine
            axisLeft.setDrawAxisLine(mShowYAxisLine);
            axisLeft.setAxisLineColor(mYAxisLineColor);
            axisLeft.setAxisLineWidth(mYAxisLineWidth);
            if (mYAxisLineDashEnable) {
                axisLeft.enableAxisLineDashedLine(10f, 10f, 0f);
            } else {
                axisLeft.enableAxisLineDashedLine(0f, 0f, 0f);
            }

            // Granularity off lets Y labels fall on fractional steps.
            axisLeft.setGranularityEnabled(false);
            axisLeft.setValueFormatter(mYAxisLabelFormat);

        }

        // Only the left axis is shown, and setupTheYAxisMaxMinimum adjusts only the left one.
        YAxis axisRight = mChart.getAxisRight();
        axisRight.setEnabled(false);

        mChart.setClipValuesToContent(false);

        // One unit of extra space above and below the chart content.
        mChart.setExtraTopOffset(1);
        mChart.setExtraBottomOffset(1);
        // Runs last so a subclass can override any default set above.
        styleTheChartExtra(mChart);
    }

    /**
     * 取消纵线 高亮情况
     */
    private void dismissHighLightOnGestureEnd() {
        // Both flags must be true; otherwise highlights stay after the finger lifts.
        if (mDrawHighLightIndicator && mDismissHighLightOnGestureEnd) {
            // Passing null clears every current highlight.
            mChart.highlightValues(null);
        }
    }

    /**
     * Falls back to white for a null, empty or too-short list. Example: two colors with index 2
     * returns white. A negative index is not checked and reaches get.
     */
    protected int getColorByIndex(List<Integer> colors, int index) {
        if (colors == null || colors.isEmpty() || colors.size() <= index) {
            return Color.WHITE;
        }
        return colors.get(index);
    }

    /**
     * A null data argument is skipped. The subclass hook runs after the shared value-text
     * settings, so it can override them.
     */
    private void styleTheChartData(@Nullable D data) {
        if (data != null) {
            data.setValueFormatter(mAxisValueFormat);
            data.setValueTextColor(mAxisValueTextColor);
            data.setValueTextSize(mAxisValueTextSize);
            data.setDrawValues(mShowAxisValueText);
            styleTheChartDataExtra(data);
        }
    }

    /**
     * Does nothing unless the X formatter is an IndexAxisValueFormatter. A null or empty label
     * list clears its values, and its count always follows the data set.
     */
    private void setupTheXAxisLabels(@NonNull ChartDataSet<E> dataSet) {
        IAxisValueFormatter formatter = mChart.getXAxis().getValueFormatter();
        if (formatter instanceof IndexAxisValueFormatter) {
            IndexAxisValueFormatter valueFormatter = (IndexAxisValueFormatter) formatter;
            List<String> xAxisValueLabels = dataSet.getXAxisLabels();
            if (xAxisValueLabels != null && !xAxisValueLabels.isEmpty()) {
                valueFormatter.setValues(xAxisValueLabels.toArray(new String[xAxisValueLabels.size()]));
            } else {
                valueFormatter.setValues(null);
            }
            valueFormatter.setValueCount(dataSet.getXAxisLabelsCount());
        }
    }

    /**
     * Labels are reset before clear, so the axis holds no stale names while the chart shows its
     * no-data text.
     */
    private void renderEmptyChart(@NonNull ChartDataSet<E> dataSet) {
        setupTheXAxisLabels(dataSet);
        mChart.clear();
    }

    /**
     * Reuses existing data sets when the series count matches; otherwise it builds new chart data
     * through the factory methods.
     */
    private void renderChart(@NonNull ChartDataSet<E> dataSet, @NonNull List<List<E>> seriesVals) {
        try {
            D chartData = mChart.getData();
            // Axis bounds are set before the data changes, so the following notify or setData
            // calculates layout with them.
            setupTheYAxisMaxMinimum(mChart.getAxisLeft(), dataSet);
            setupTheXAxisMaxMinimum(mChart.getXAxis(), dataSet);
            // Example: three series shown and three arrive, so values are replaced in place; if
            // two arrive, everything is rebuilt.
            if (chartData != null && chartData.getDataSetCount() == seriesVals.size()) {
                int dataSetCount = chartData.getDataSetCount();
                for (int i = 0; i < dataSetCount; i++) {
                    List<E> seriesVal = seriesVals.get(i);
                    T existingDataSet = chartData.getDataSetByIndex(i);
                    // Each existing set is restyled and then refilled. The cast below requires the
                    // subclass data sets to extend DataSet.
                    styleTheDataSet(existingDataSet, dataSet, i);
                    ((DataSet<E>) existingDataSet).setValues(seriesVal);
                }
                styleTheChartData(chartData);
                setupTheXAxisLabels(dataSet);
                // The data recalculates its own min/max first, and only then can the chart
                // recalculate axes and layout.
                chartData.notifyDataChanged();
                mChart.notifyDataSetChanged();
            } else {
                // rebuild the chart data from scratch
                D newChartData = null;
                // The first data set creates the chart data and the rest are added in order. i
                // counts only non-empty series: for input [A, empty, C], C gets order 1.
                int dataLength = seriesVals.size();
                for (int i = 0; i < dataLength; i++) {
                    List<E> seriesVal = seriesVals.get(i);
                    T newDataSet = createDataSet(seriesVal);
                    styleTheDataSet(newDataSet, dataSet, i);
                    if (newChartData == null) {
                        newChartData = createChartData(newDataSet);
                    } else {
                        newChartData.addDataSet(newDataSet);
                    }
                }
                styleTheChartData(newChartData);
                setupTheXAxisLabels(dataSet);
                // setData on the chart takes in the freshly built data.
                mChart.setData(newChartData);
            }
        } finally {
            // In finally, so a redraw or animation still runs even if rendering throws.
            afterRenderChart(mChart);
        }
    }

    /**
     * Invalidates, or animates for 600 ms, and then clears the pending choice so only one render
     * animates.
     */
    protected void afterRenderChart(@NonNull C chart) {
        switch (mAnimateable) {
            case Animate_None:
                chart.invalidate();
                break;
            case Animate_X:
                chart.animateX(600);
                break;
            case Animate_Y:
                chart.animateY(600);
                break;
            case Animate_XY:
                chart.animateXY(600, 600);
                break;
        }
        mAnimateable = AnimateType.Animate_None;
    }

    /**
     * 设置动态最大最小值
     */
    protected void setupTheYAxisMaxMinimum(@NonNull YAxis yAxis, @NonNull ChartDataSet<E> dataSet) {

        // Only the minimum is changed; the maximum stays automatic.
        if (mYAxisMinimumAuto) {//自动最小值模式
            yAxis.resetAxisMinimum();
        } else if (mYAxisMinimumFixed) {//固定最小值模式
            yAxis.setAxisMinimum(mYAxisMinimum);
        } else {
            // Neither auto nor fixed: the data set's own minimum becomes the axis floor on each
            // render.
            yAxis.setAxisMinimum(dataSet.getMin());
        }
    }

    /**
     * 设置动态最大最小值
     */
    protected void setupTheXAxisMaxMinimum(@NonNull XAxis xAxis, @NonNull ChartDataSet<E> dataSet) {

        // Both bounds go back to automatic.
        if (mXAxisMaxMinimumAuto) {
            xAxis.resetAxisMaximum();
            xAxis.resetAxisMinimum();
        } else {

            // Example: minimum -1 with maximum 10 gives an automatic minimum and a fixed maximum
            // of 10.
            if (mXAxisMinimum < 0) {
                xAxis.resetAxisMinimum();
            } else {
                xAxis.setAxisMinimum(mXAxisMinimum);
            }

            // Example: minimum 5 with maximum 3 leaves the maximum automatic, because a maximum
            // below the minimum is ignored.
            if (mXAixsMaximum < 0 || mXAixsMaximum < mXAxisMinimum) {
                xAxis.resetAxisMaximum();
            } else {
                xAxis.setAxisMaximum(mXAixsMaximum);
            }
        }
    }

    /**
     * Main entry point. Example: series [[e1], [], null] render as one series, and a list that is
     * null, empty or all empty shows the empty chart with only the X labels reset.
     */
    public final void setData(@NonNull ChartDataSet<E> dataset) {
        initChartView();
        List<List<E>> seriesVals = dataset.getSeriesVals();
        if (seriesVals != null && !seriesVals.isEmpty()) {
            // Sized to the input count, its upper bound, before the empty series are dropped.
            List<List<E>> renderSeriesVals = new ArrayList<>(seriesVals.size());
            for (List<E> item : seriesVals) {
                if (item != null && !item.isEmpty()) {
                    renderSeriesVals.add(item);
                }
            }
            if (renderSeriesVals.isEmpty()) {
                renderEmptyChart(dataset);
            } else {
                renderChart(dataset, renderSeriesVals);
            }
        } else {
            renderEmptyChart(dataset);
        }
    }

    /**
     * Restores full view after zooming; does nothing before the first setData.
     */
    public void resetZoomChart() {
        if (mChart != null) {
            mChart.fitScreen();
        }
    }

    /**
     * Scale factors are applied relative to the current zoom, centred on view point (0, 0).
     */
    public void zoomChart(float scaleX, float scaleY) {
        if (mChart != null) {
            mChart.zoom(scaleX, scaleY, 0f, 0f);
        }
    }

    /**
     * Cancels pending viewport jobs; does nothing before the first setData.
     */
    public void clearAllViewportJobs() {
        if (mChart != null) {
            mChart.clearAllViewportJobs();
        }
    }

    /**
     * Forwarded only; the delegate adds nothing at gesture start.
     */
    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
        if (listener != null) {
            listener.onChartGestureStart(me, lastPerformedGesture);
        }
    }

    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
        // A single tap is excluded so tap highlighting stays; drags, flings and other gestures may
        // clear it.
        if (lastPerformedGesture != ChartTouchListener.ChartGesture.SINGLE_TAP) {
            dismissHighLightOnGestureEnd();
        }
        if (listener != null) {
            listener.onChartGestureEnd(me, lastPerformedGesture);
        }
    }

    /**
     * The long-press, double-tap and single-tap callbacks below only forward to the outer
     * listener.
     */
    @Override
    public void onChartLongPressed(MotionEvent me) {
        if (listener != null) {
            listener.onChartLongPressed(me);
        }
    }

    @Override
    public void onChartDoubleTapped(MotionEvent me) {
        if (listener != null) {
            listener.onChartDoubleTapped(me);
        }
    }

    @Override
    public void onChartSingleTapped(MotionEvent me) {
        if (listener != null) {
            listener.onChartSingleTapped(me);
        }
    }

    /**
     * Fling, scale and translate callbacks are likewise forwarded unchanged when a listener is
     * set.
     */
    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
        if (listener != null) {
            listener.onChartFling(me1, me2, velocityX, velocityY);
        }
    }

    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
        if (listener != null) {
            listener.onChartScale(me, scaleX, scaleY);
        }
    }

    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {
        if (listener != null) {
            listener.onChartTranslate(me, dX, dY);
        }
    }

    /**
     * Called from initChartView only when the container holds no view with the chart id.
     */
    protected abstract C createChart(@NonNull Context context);

    /**
     * order is the series position among the non-empty series; originDataset is the full input
     * given to setData.
     */
    protected abstract void styleTheDataSet(@NonNull T dataset, @NonNull ChartDataSet<E> originDataset, int order);

    /**
     * Receives the first series' data set; renderChart adds the remaining ones afterwards.
     */
    protected abstract D createChartData(@NonNull T dataSet);

    /**
     * Gets a non-empty entry list, because setData drops empty series.
     */
    protected abstract T createDataSet(@NonNull List<E> yVals);

    /**
     * Runs on every render after the shared value-text styling.
     */
    protected void styleTheChartDataExtra(@NonNull D chartData) {
    }

    /**
     * Runs once per created chart, as the last styling step.
     */
    protected void styleTheChartExtra(@NonNull C chart) {
    }
}
