// Stand-in for MPAndroidChart 3.0.x (com.github.PhilJay:MPAndroidChart), which no registry here serves:
// the class com.github.mikephil.charting.charts.Chart, with only what the app uses. See README "Stand-ins (stubs/)".
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartGestureListener;

/**
 * A plain view that holds a chart's view-wide settings: the no-data text it draws while it has no
 * data, touch, the gesture listener, the marker, the highlight and the animation phases.
 */
public abstract class Chart extends View {

    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private String mNoDataText = "No chart data available.";
    private int mNoDataTextColor = Color.DKGRAY;
    private float mNoDataTextSize = 12f;
    private boolean mTouchEnabled = true;
    private float mDragDecelerationFrictionCoef = 0.9f;
    private OnChartGestureListener mGestureListener;
    private boolean mDrawMarkers = true;
    private MarkerView mMarker;
    private Highlight[] mHighlighted;
    private float mExtraTopOffset = 0f;
    private float mExtraBottomOffset = 0f;
    /**
     * Share of the points (x) and of their height (y) drawn; below 1 while an animation runs.
     */
    protected float mPhaseX = 1f;
    protected float mPhaseY = 1f;
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context) {
        super(context);
    }

    /**
     * dp to pixels.
     */
    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    /**
     * This stub holds the description and legend only for their settings and never draws them.
     * MPAndroidChart draws both.
     */
    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public String getNoDataText() {
        return mNoDataText;
    }

    public void setNoDataTextColor(int color) {
        mNoDataTextColor = color;
    }

    public int getNoDataTextColor() {
        return mNoDataTextColor;
    }

    /**
     * In dp.
     */
    public void setNoDataTextSize(float size) {
        mNoDataTextSize = size;
    }

    public float getNoDataTextSize() {
        return mNoDataTextSize;
    }

    protected void drawNoData(Canvas canvas) {
        if (mNoDataText == null || mNoDataText.isEmpty()) {
            return;
        }
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setPathEffect(null);
        mPaint.setColor(mNoDataTextColor);
        mPaint.setTextSize(dp(mNoDataTextSize));
        mPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mPaint);
    }

    /**
     * While false, touches pass through the chart untouched.
     */
    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public boolean isTouchEnabled() {
        return mTouchEnabled;
    }

    public void setDragDecelerationFrictionCoef(float coef) {
        // This stub stores the value as given. MPAndroidChart raises values below 0 to 0 and
        // lowers values of 1 or more to 0.999.
        mDragDecelerationFrictionCoef = coef;
    }

    public float getDragDecelerationFrictionCoef() {
        return mDragDecelerationFrictionCoef;
    }

    public void setOnChartGestureListener(OnChartGestureListener listener) {
        mGestureListener = listener;
    }

    public OnChartGestureListener getOnChartGestureListener() {
        return mGestureListener;
    }

    public void setDrawMarkers(boolean enabled) {
        mDrawMarkers = enabled;
    }

    public boolean isDrawMarkersEnabled() {
        return mDrawMarkers;
    }

    /**
     * This stub keeps the marker but never draws it. MPAndroidChart draws it at the highlighted
     * value.
     */
    public void setMarker(MarkerView marker) {
        mMarker = marker;
    }

    public MarkerView getMarker() {
        return mMarker;
    }

    /**
     * Null or an empty array clears the highlight.
     */
    public void highlightValues(Highlight[] highs) {
        mHighlighted = highs == null || highs.length == 0 ? null : highs;
        invalidate();
    }

    public Highlight[] getHighlighted() {
        return mHighlighted;
    }

    /**
     * In dp, added above the data area.
     */
    public void setExtraTopOffset(float offset) {
        mExtraTopOffset = offset;
    }

    public float getExtraTopOffset() {
        return mExtraTopOffset;
    }

    /**
     * In dp, added below the x labels.
     */
    public void setExtraBottomOffset(float offset) {
        mExtraBottomOffset = offset;
    }

    public float getExtraBottomOffset() {
        return mExtraBottomOffset;
    }

    /**
     * Draws the points in from the left over the given time.
     */
    public void animateX(int durationMillis) {
        animatePhase(true, durationMillis);
    }

    /**
     * Grows the values from the bottom over the given time.
     */
    public void animateY(int durationMillis) {
        animatePhase(false, durationMillis);
    }

    public void animateXY(int durationMillisX, int durationMillisY) {
        animatePhase(true, durationMillisX);
        animatePhase(false, durationMillisY);
    }

    private void animatePhase(final boolean x, int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float phase = (Float) animation.getAnimatedValue();
                if (x) {
                    mPhaseX = phase;
                } else {
                    mPhaseY = phase;
                }
                invalidate();
            }
        });
        if (x) {
            mPhaseX = 0f;
        } else {
            mPhaseY = 0f;
        }
        animator.start();
    }
}
