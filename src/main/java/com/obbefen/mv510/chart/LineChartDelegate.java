/*
 * Builds and styles a line chart for the abstract chart delegate. The overrides supply a
 * LineChart, its LineData and one LineDataSet per series, and styleTheDataSet copies the settings
 * held in fields onto each series. The chained setters only store values, so they affect only data
 * sets styled after they are called. Highlighting on a series is enabled when either the vertical
 * or the horizontal indicator is on, and the same combined flag is kept in the base delegate.
 */
package com.obbefen.mv510.chart;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.obbefen.mv510.beans.ChartDataSet;

import java.util.List;

@UiThread
public class LineChartDelegate extends BaseChartDelegate<LineChart, LineData, ILineDataSet, Entry> {

    /**
     * Line width for every series; it also sets the marker radius when a series has a single
     * entry.
     */
    private float mAxisLineWidth = 2f;
    private int mHighLightIndicatorColor = Color.rgb(23,186,251);
    private float mHighLightIndicatoWidth = 20;
    //显示垂直方向高亮线
    private boolean mDrawHighLightVIndicator = false;
    //显示水平方向高亮线
    private boolean mDrawHighLightHIndicator = false;
    //绘制高亮点的圆点
    private boolean mDrawHighLightedValueCircle = false;
    private int mHighLightedValueCircleColor = Color.WHITE;
    private float mHighLightedValueCircleRadius = 4f;
    //绘制高亮点圆点中心的圆圈
    private boolean mDrawHighLightedValueCircleHole = false;
    private int mHighLightedValueCircleHoleColor = Color.WHITE;
    private float mHighLightedValueCircleHoleRadius = 2f;
    //绘制高亮点到X轴的线
    private boolean mDrawHighLightedValueLineToXAxis = false;
    private int mHighLightedValueLineToXAxisColor = Color.WHITE;
    private float mHighLightedValueLineToXAxisWidth = 2f;

    public LineChartDelegate(@NonNull ViewGroup parent, @NonNull ViewGroup.LayoutParams parentLayoutParams) {
        super(parent, parentLayoutParams);
    }

    @Override
    protected LineChart createChart(@NonNull Context context) {
        return new LineChart(context);
    }

    public LineChartDelegate setAxisLineWidth(float axisLineWidth) {
        mAxisLineWidth = axisLineWidth;
        return this;
    }
    public LineChartDelegate setHighLightIndicatorColor(int highLightIndicatorColor) {
        mHighLightIndicatorColor = highLightIndicatorColor;
        return this;
    }
    public LineChartDelegate setHighLightIndicatoWidth(float highLightIndicatoWidth) {
        mHighLightIndicatoWidth = highLightIndicatoWidth;
        return this;
    }

    /**
     * The base flag is the OR of both directions and is recomputed in either setter, so the result
     * does not depend on the order the two setters are called in.
     */
    public LineChartDelegate setDrawHighLightVIndicator(boolean drawHighLightVIndicator) {
        mDrawHighLightVIndicator = drawHighLightVIndicator;
        super.setDrawHighLightedIndicator(mDrawHighLightVIndicator || mDrawHighLightHIndicator);
        return this;
    }

    public LineChartDelegate setDrawHighLightHIndicator(boolean drawHighLightHIndicator) {
        mDrawHighLightHIndicator = drawHighLightHIndicator;
        super.setDrawHighLightedIndicator(mDrawHighLightVIndicator || mDrawHighLightHIndicator);
        return this;
    }

    /**
     * The highlighted-value circle, hole and line-to-x-axis setters each only store a value, and
     * styleTheDataSet passes them to the data set unchanged.
     */
    public LineChartDelegate setDrawHighLightedValueCircle(boolean drawHighLightedValueCircle) {
        mDrawHighLightedValueCircle = drawHighLightedValueCircle;
        return this;
    }

    public LineChartDelegate setHighLightedValueCircleColor(int highLightedValueCircleColor) {
        mHighLightedValueCircleColor = highLightedValueCircleColor;
        return this;
    }

    public LineChartDelegate setHighLightedValueCircleRadius(float highLightedValueCircleRadius) {
        mHighLightedValueCircleRadius = highLightedValueCircleRadius;
        return this;
    }

    public LineChartDelegate setDrawHighLightedValueCircleHole(boolean drawHighLightedValueCircleHole) {
        mDrawHighLightedValueCircleHole = drawHighLightedValueCircleHole;
        return this;
    }

    public LineChartDelegate setHighLightedValueCircleHoleColor(int highLightedValueCircleHoleColor) {
        mHighLightedValueCircleHoleColor = highLightedValueCircleHoleColor;
        return this;
    }

    public LineChartDelegate setHighLightedValueCircleHoleRadius(float highLightedValueCircleHoleRadius) {
        mHighLightedValueCircleHoleRadius = highLightedValueCircleHoleRadius;
        return this;
    }

    public LineChartDelegate setDrawHighLightedValueLineToXAxis(boolean drawHighLightedValueLineToXAxis) {
        mDrawHighLightedValueLineToXAxis = drawHighLightedValueLineToXAxis;
        return this;
    }

    public LineChartDelegate setHighLightedValueLineToXAxisColor(int highLightedValueLineToXAxisColor) {
        mHighLightedValueLineToXAxisColor = highLightedValueLineToXAxisColor;
        return this;
    }

    public LineChartDelegate setHighLightedValueLineToXAxisWidth(float highLightedValueLineToXAxisWidth) {
        mHighLightedValueLineToXAxisWidth = highLightedValueLineToXAxisWidth;
        return this;
    }

    @Override
    protected void styleTheDataSet(@NonNull ILineDataSet dataSet, @NonNull ChartDataSet<Entry> chartDataSet, int dataIndex) {
        // The cast holds for data sets built by createDataSet, which returns a LineDataSet. The
        // series colour is picked by index from the series colours and is reused for the
        // single-point marker below.
        LineDataSet lineDataSet = (LineDataSet)dataSet;
        lineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        int color = getColorByIndex(chartDataSet.getSeriesColors(), dataIndex);
        lineDataSet.setColor(color);
        lineDataSet.setLineWidth(mAxisLineWidth);

        // Point circles, area fill and circle holes are all off by default, so a series draws as a
        // plain curve. The circle colour and radius set here matter only if circles are turned
        // back on.
        lineDataSet.setDrawCircles(false);
        lineDataSet.setCircleColor(Color.WHITE);
        lineDataSet.setCircleRadius(0f);

        lineDataSet.setDrawFilled(false);
        lineDataSet.setFillAlpha(65);
        lineDataSet.setFillColor(Color.WHITE);
        lineDataSet.setDrawCircleHole(false);

        // Draws smoothed cubic curves between entries instead of straight segments.
        lineDataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        //高亮指示器配置
        //是否绘制高亮指示器
        lineDataSet.setHighlightEnabled(mDrawHighLightHIndicator || mDrawHighLightVIndicator);
        //高亮指示器的宽度
        lineDataSet.setHighlightLineWidth(mHighLightIndicatoWidth);
        //高亮指示器的颜色
        lineDataSet.setHighLightColor(mHighLightIndicatorColor);

        //是否显示水平高亮指示器
        lineDataSet.setDrawHorizontalHighlightIndicator(mDrawHighLightHIndicator);
        //是否显示垂直高亮指示器
        lineDataSet.setDrawVerticalHighlightIndicator(mDrawHighLightVIndicator);
        //高亮点的圆点配置
        //是否绘制高亮点的圆点
        lineDataSet.setDrawHighLightedValueCircle(mDrawHighLightedValueCircle);
        //高亮点的圆点的背景颜色
        lineDataSet.setHighLightedValueCircleColor(mHighLightedValueCircleColor);
        //高亮点的圆点的半径
        lineDataSet.setHighLightedValueCircleRadius(mHighLightedValueCircleRadius);
        //是否在圆点的中心绘制小圆圈
        lineDataSet.setDrawHighLightedValueCircleHole(mDrawHighLightedValueCircleHole);
        //小圆圈的背景颜色
        lineDataSet.setHighLightedValueCircleHoleColor(mHighLightedValueCircleHoleColor);
        //小圆圈的半径
        lineDataSet.setHighLightedValueCircleHoleRadius(mHighLightedValueCircleHoleRadius);
        //高亮点到XAxis的线
        //是否绘制
        lineDataSet.setDrawHighLightedValueLineToXAxis(mDrawHighLightedValueLineToXAxis);
        //线的颜色
        lineDataSet.setHighLightedValueLineToXAxisColor(mHighLightedValueLineToXAxisColor);
        //线的宽度
        lineDataSet.setHighLightedValueLineToXAxisWidth(mHighLightedValueLineToXAxisWidth);

        // The entry list is looked up by dataIndex in the series values, so dataIndex must be a
        // valid position in that list or get throws.
        final List<Entry> entries = chartDataSet.getSeriesVals().get(dataIndex);
        // One entry gives no segment to draw, so the series is shown as a circle instead, in the
        // series colour with a radius of 1.5 times the line width; for example, width 2 gives
        // radius 3. This must follow the defaults above, which turn circles off.
        if (entries.size() == 1) {
            lineDataSet.setDrawCircles(true);
            lineDataSet.setCircleColor(color);
            lineDataSet.setCircleRadius(mAxisLineWidth * 1.5f);
        }
    }

    @Override
    protected LineData createChartData(@NonNull ILineDataSet dataSet) {
        return new LineData(dataSet);
    }

    @Override
    protected LineDataSet createDataSet(@NonNull List<Entry> serieValues) {
        return new LineDataSet(serieValues, "");
    }
}
