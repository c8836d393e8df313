// Stand-in for MPAndroidChart 3.0.x (com.github.PhilJay:MPAndroidChart), which no registry here serves:
// the class com.github.mikephil.charting.components.AxisBase, with only what the app uses. See README "Stand-ins (stubs/)".
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.DashPathEffect;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Settings of one axis, its range and where its labels go. Sizes and widths are in dp. A minimum or
 * maximum set by the app stays until reset; otherwise calculate takes it from the data.
 */
public abstract class AxisBase {

    private boolean mEnabled = true;
    private boolean mDrawLabels = true;
    private float mTextSize = 10f;
    private int mTextColor = Color.BLACK;
    private int mLabelCount = 6;
    private boolean mDrawGridLines = true;
    private float mGridLineWidth = 1f;
    private int mGridColor = Color.GRAY;
    private DashPathEffect mGridDashPathEffect;
    private boolean mDrawAxisLine = true;
    private float mAxisLineWidth = 1f;
    private int mAxisLineColor = Color.GRAY;
    private DashPathEffect mAxisLineDashPathEffect;
    private IAxisValueFormatter mValueFormatter;
    private final IAxisValueFormatter mDefaultFormatter = new IAxisValueFormatter() {
        private final DecimalFormat mFormat = new DecimalFormat("#0.##");

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            return mFormat.format(value);
        }
    };
    private boolean mGranularityEnabled = false;
    private float mGranularity = 1f;
    private boolean mCustomAxisMin = false;
    private boolean mCustomAxisMax = false;
    private float mAxisMinimum = 0f;
    private float mAxisMaximum = 1f;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setDrawLabels(boolean enabled) {
        mDrawLabels = enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return mDrawLabels;
    }

    public void setTextSize(float size) {
        // Kept in dp as given; MPAndroidChart clamps the size to 6 through 24 and stores it in
        // pixels.
        mTextSize = size;
    }

    public float getTextSize() {
        return mTextSize;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

    public int getTextColor() {
        return mTextColor;
    }

    /**
     * The most labels drawn along the axis.
     */
    public void setLabelCount(int count) {
        // Stored as given; MPAndroidChart clamps the count to 2 through 25. Here getLabelPositions
        // treats a count below 1 as 1.
        mLabelCount = count;
    }

    public int getLabelCount() {
        return mLabelCount;
    }

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return mDrawGridLines;
    }

    public void setGridLineWidth(float width) {
        mGridLineWidth = width;
    }

    public float getGridLineWidth() {
        return mGridLineWidth;
    }

    public void setGridColor(int color) {
        mGridColor = color;
    }

    public int getGridColor() {
        return mGridColor;
    }

    /**
     * A line length of 0 or less draws the grid lines solid again.
     */
    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        mGridDashPathEffect = dash(lineLength, spaceLength, phase);
    }

    public DashPathEffect getGridDashPathEffect() {
        return mGridDashPathEffect;
    }

    public void setDrawAxisLine(boolean enabled) {
        mDrawAxisLine = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return mDrawAxisLine;
    }

    public void setAxisLineWidth(float width) {
        mAxisLineWidth = width;
    }

    public float getAxisLineWidth() {
        return mAxisLineWidth;
    }

    public void setAxisLineColor(int color) {
        mAxisLineColor = color;
    }

    public int getAxisLineColor() {
        return mAxisLineColor;
    }

    /**
     * A line length of 0 or less draws the axis line solid again.
     */
    public void enableAxisLineDashedLine(float lineLength, float spaceLength, float phase) {
        mAxisLineDashPathEffect = dash(lineLength, spaceLength, phase);
    }

    public DashPathEffect getAxisLineDashPathEffect() {
        return mAxisLineDashPathEffect;
    }

    private static DashPathEffect dash(float lineLength, float spaceLength, float phase) {
        if (lineLength <= 0f) {
            return null;
        }
        return new DashPathEffect(new float[]{lineLength, Math.max(0f, spaceLength)}, phase);
    }

    /**
     * Null brings back the plain number format.
     */
    public void setValueFormatter(IAxisValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    public IAxisValueFormatter getValueFormatter() {
        return mValueFormatter != null ? mValueFormatter : mDefaultFormatter;
    }

    public void setGranularityEnabled(boolean enabled) {
        mGranularityEnabled = enabled;
    }

    public boolean isGranularityEnabled() {
        return mGranularityEnabled;
    }

    /**
     * The smallest step between two labels, used while granularity is enabled.
     */
    public void setGranularity(float granularity) {
        // Unlike MPAndroidChart, this does not turn granularity on; setGranularityEnabled(true) is
        // still needed.
        mGranularity = granularity;
    }

    public float getGranularity() {
        return mGranularity;
    }

    public void setAxisMinimum(float min) {
        mCustomAxisMin = true;
        mAxisMinimum = min;
    }

    public void resetAxisMinimum() {
        mCustomAxisMin = false;
    }

    public boolean isAxisMinCustom() {
        return mCustomAxisMin;
    }

    public void setAxisMaximum(float max) {
        mCustomAxisMax = true;
        mAxisMaximum = max;
    }

    public void resetAxisMaximum() {
        mCustomAxisMax = false;
    }

    public boolean isAxisMaxCustom() {
        return mCustomAxisMax;
    }

    public float getAxisMinimum() {
        return mAxisMinimum;
    }

    public float getAxisMaximum() {
        return mAxisMaximum;
    }

    /**
     * Sets the range from the data's bounds where the app has not fixed it. An empty range is
     * widened by 0.5 on each side that is not fixed.
     */
    public void calculate(float dataMin, float dataMax) {
        float min = mCustomAxisMin ? mAxisMinimum : dataMin;
        float max = mCustomAxisMax ? mAxisMaximum : dataMax;
        if (max <= min) {
            if (!mCustomAxisMin) {
                min = max - 0.5f;
            }
            if (!mCustomAxisMax) {
                max = min + (mCustomAxisMin ? 0.5f : 1f);
            }
        }
        mAxisMinimum = min;
        mAxisMaximum = max;
    }

    /**
     * The positions of at most getLabelCount() labels between from and to. With granularity on, the
     * step is a whole multiple of it and the labels sit on its multiples.
     */
    public List<Float> getLabelPositions(float from, float to) {
        List<Float> positions = new ArrayList<>();
        int count = Math.max(1, mLabelCount);
        float range = to - from;
        if (!(range > 0f) || count == 1) {
            positions.add(from);
            return positions;
        }
        float step = range / (count - 1);
        float first = from;
        if (mGranularityEnabled && mGranularity > 0f) {
            step = (float) Math.ceil(step / mGranularity) * mGranularity;
            first = (float) Math.ceil(from / step) * step;
        }
        for (int i = 0; i < count; i++) {
            float v = first + i * step;
            if (v > to + step * 1e-3f) {
                break;
            }
            positions.add(v);
        }
        return positions;
    }
}
