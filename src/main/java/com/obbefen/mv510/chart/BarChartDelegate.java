/*
 * Builds and styles a bar chart for the abstract chart delegate. The overrides supply a BarChart,
 * its BarData and one BarDataSet per series. They also apply the bar width, series colour and
 * highlight settings kept in fields. The chained setters only store values, which are read when
 * the style hooks run, so a setter affects only styling done after it is called.
 */
package com.obbefen.mv510.chart;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.obbefen.mv510.beans.ChartDataSet;

import java.util.List;

public class BarChartDelegate extends BaseChartDelegate<BarChart, BarData, IBarDataSet, BarEntry> {

    private float mAxisBarWidthPercent = 1f;
    private int mHighLightIndicatorColor = Color.rgb(23,186,251);
    private boolean mDrawHighLightIndicator = false;

    public BarChartDelegate(@NonNull ViewGroup parent, @NonNull ViewGroup.LayoutParams parentLayoutParams) {
        super(parent, parentLayoutParams);
    }

    @Override
    protected BarChart createChart(@NonNull Context context) {
        return new BarChart(context);
    }

    /**
     * Clamps the width to a usable range: above 1 it becomes 1, zero or below falls back to 0.85,
     * and anything in between is kept. So 1.5 gives 1, -2 gives 0.85 and 0.5 stays 0.5.
     */
    public BarChartDelegate setAxisBarWidthPercent(float barWidthPercent) {
        if (barWidthPercent > 1) {
            barWidthPercent = 1;
        } else if (barWidthPercent <= 0) {
            barWidthPercent = 0.85f;
        }
        mAxisBarWidthPercent = barWidthPercent;
        return this;
    }

    public BarChartDelegate setHighLightIndicatorColor(int highLightIndicatorColor) {
        mHighLightIndicatorColor = highLightIndicatorColor;
        return this;
    }

    /**
     * Passes the flag to the base delegate and also keeps a copy here, because styleTheDataSet
     * reads it to switch highlighting on or off for each bar series.
     */
    public BarChartDelegate setDrawHighLightIndicator(boolean drawHighLightIndicator) {
        super.setDrawHighLightedIndicator(drawHighLightIndicator);
        mDrawHighLightIndicator = drawHighLightIndicator;
        return this;
    }

    @Override
    protected void styleTheChartExtra(@NonNull BarChart chart) {
        chart.setDrawValueAboveBar(true);
    }

    @Override
    protected void styleTheChartDataExtra(@NonNull BarData chartData) {
        chartData.setBarWidth(mAxisBarWidthPercent);
    }

    @Override
    protected void styleTheDataSet(@NonNull IBarDataSet dataSet, @NonNull ChartDataSet<BarEntry> chartDataSet, int dataIndex) {
        // The cast holds for data sets built by createDataSet, which returns a BarDataSet. Each
        // series takes its colour by its index from the series colours.
        BarDataSet barDataSet = (BarDataSet) dataSet;
        barDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        barDataSet.setColor(getColorByIndex(chartDataSet.getSeriesColors(), dataIndex));
        barDataSet.setHighlightEnabled(mDrawHighLightIndicator);
        barDataSet.setHighLightColor(mHighLightIndicatorColor);
    }

    @Override
    protected BarData createChartData(@NonNull IBarDataSet dataSet) {
        return new BarData(dataSet);
    }

    @Override
    protected BarDataSet createDataSet(@NonNull List<BarEntry> serieValues) {
        return new BarDataSet(serieValues, "");
    }

}
