// Stand-in for MPAndroidChart 3.0.x (com.github.PhilJay:MPAndroidChart), which no registry here serves:
// the class com.github.mikephil.charting.data.LineDataSet, with only what the app uses. See README "Stand-ins (stubs/)".
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/**
 * A series drawn as a line. It holds every style value the app sets and gives it back; the stand-in
 * LineChart draws the line (straight segments whatever the mode) and the circles.
 */
public class LineDataSet extends DataSet<Entry> implements ILineDataSet {

    /**
     * The library's Mode enum also has LINEAR, STEPPED and CUBIC_BEZIER; this stub defines only
     * HORIZONTAL_BEZIER.
     */
    public enum Mode {
        HORIZONTAL_BEZIER
    }

    private float mLineWidth = 1f;
    private boolean mDrawCircles = true;
    private int mCircleColor = Color.DKGRAY;
    private float mCircleRadius = 4f;
    private boolean mDrawCircleHole = true;
    private boolean mDrawFilled = false;
    private int mFillAlpha = 85;
    private int mFillColor = Color.DKGRAY;
    /**
     * Starts as null here, so getMode gives null until setMode is called, unlike the library,
     * where a data set starts in LINEAR mode.
     */
    private Mode mMode;
    private float mHighlightLineWidth = 1f;
    private boolean mDrawHorizontalHighlightIndicator = true;
    private boolean mDrawVerticalHighlightIndicator = true;
    private boolean mDrawHighLightedValueCircle;
    private int mHighLightedValueCircleColor = Color.WHITE;
    private float mHighLightedValueCircleRadius;
    private boolean mDrawHighLightedValueCircleHole;
    private int mHighLightedValueCircleHoleColor = Color.WHITE;
    private float mHighLightedValueCircleHoleRadius;
    private boolean mDrawHighLightedValueLineToXAxis;
    private int mHighLightedValueLineToXAxisColor = Color.WHITE;
    private float mHighLightedValueLineToXAxisWidth = 1f;

    public LineDataSet(List<Entry> values, String label) {
        super(values, label);
    }

    /**
     * The width is kept as given, unlike the library, which clamps it to between 0.2 and 10 dp and
     * converts it to pixels.
     */
    public void setLineWidth(float width) {
        mLineWidth = width;
    }

    @Override
    public float getLineWidth() {
        return mLineWidth;
    }

    public void setDrawCircles(boolean enabled) {
        mDrawCircles = enabled;
    }

    @Override
    public boolean isDrawCirclesEnabled() {
        return mDrawCircles;
    }

    public void setCircleColor(int color) {
        mCircleColor = color;
    }

    @Override
    public int getCircleColor() {
        return mCircleColor;
    }

    public void setCircleRadius(float radius) {
        mCircleRadius = radius;
    }

    @Override
    public float getCircleRadius() {
        return mCircleRadius;
    }

    public void setDrawCircleHole(boolean enabled) {
        mDrawCircleHole = enabled;
    }

    public boolean isDrawCircleHoleEnabled() {
        return mDrawCircleHole;
    }

    public void setDrawFilled(boolean filled) {
        mDrawFilled = filled;
    }

    public boolean isDrawFilledEnabled() {
        return mDrawFilled;
    }

    public void setFillAlpha(int alpha) {
        mFillAlpha = alpha;
    }

    public int getFillAlpha() {
        return mFillAlpha;
    }

    public void setFillColor(int color) {
        mFillColor = color;
    }

    public int getFillColor() {
        return mFillColor;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public Mode getMode() {
        return mMode;
    }

    public void setHighlightLineWidth(float width) {
        mHighlightLineWidth = width;
    }

    public float getHighlightLineWidth() {
        return mHighlightLineWidth;
    }

    public void setDrawHorizontalHighlightIndicator(boolean enabled) {
        mDrawHorizontalHighlightIndicator = enabled;
    }

    public boolean isHorizontalHighlightIndicatorEnabled() {
        return mDrawHorizontalHighlightIndicator;
    }

    public void setDrawVerticalHighlightIndicator(boolean enabled) {
        mDrawVerticalHighlightIndicator = enabled;
    }

    public boolean isVerticalHighlightIndicatorEnabled() {
        return mDrawVerticalHighlightIndicator;
    }

    public void setDrawHighLightedValueCircle(boolean enabled) {
        mDrawHighLightedValueCircle = enabled;
    }

    public boolean isDrawHighLightedValueCircle() {
        return mDrawHighLightedValueCircle;
    }

    public void setHighLightedValueCircleColor(int color) {
        mHighLightedValueCircleColor = color;
    }

    public int getHighLightedValueCircleColor() {
        return mHighLightedValueCircleColor;
    }

    public void setHighLightedValueCircleRadius(float radius) {
        mHighLightedValueCircleRadius = radius;
    }

    public float getHighLightedValueCircleRadius() {
        return mHighLightedValueCircleRadius;
    }

    public void setDrawHighLightedValueCircleHole(boolean enabled) {
        mDrawHighLightedValueCircleHole = enabled;
    }

    public boolean isDrawHighLightedValueCircleHole() {
        return mDrawHighLightedValueCircleHole;
    }

    public void setHighLightedValueCircleHoleColor(int color) {
        mHighLightedValueCircleHoleColor = color;
    }

    public int getHighLightedValueCircleHoleColor() {
        return mHighLightedValueCircleHoleColor;
    }

    public void setHighLightedValueCircleHoleRadius(float radius) {
        mHighLightedValueCircleHoleRadius = radius;
    }

    public float getHighLightedValueCircleHoleRadius() {
        return mHighLightedValueCircleHoleRadius;
    }

    public void setDrawHighLightedValueLineToXAxis(boolean enabled) {
        mDrawHighLightedValueLineToXAxis = enabled;
    }

    public boolean isDrawHighLightedValueLineToXAxis() {
        return mDrawHighLightedValueLineToXAxis;
    }

    public void setHighLightedValueLineToXAxisColor(int color) {
        mHighLightedValueLineToXAxisColor = color;
    }

    public int getHighLightedValueLineToXAxisColor() {
        return mHighLightedValueLineToXAxisColor;
    }

    public void setHighLightedValueLineToXAxisWidth(float width) {
        mHighLightedValueLineToXAxisWidth = width;
    }

    public float getHighLightedValueLineToXAxisWidth() {
        return mHighLightedValueLineToXAxisWidth;
    }
}
