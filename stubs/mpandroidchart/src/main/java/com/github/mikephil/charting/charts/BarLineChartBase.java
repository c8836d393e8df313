// Stand-in for MPAndroidChart 3.0.x (com.github.PhilJay:MPAndroidChart), which no registry here serves:
// the class com.github.mikephil.charting.charts.BarLineChartBase, with only what the app uses. See README
// "Stand-ins (stubs/)".
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarLineScatterCandleBubbleData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IBarLineScatterCandleBubbleDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * A chart with an x axis and a left y axis. It draws grid lines, axis lines and the labels the axes'
 * formatters give, and leaves the series to its subclass. The visible part of the range can be
 * zoomed (scale 1 shows everything) and dragged.
 */
public abstract class BarLineChartBase<D extends BarLineScatterCandleBubbleData<? extends IBarLineScatterCandleBubbleDataSet<? extends Entry>>>
        extends Chart {

    private D mData;
    private XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    private final ChartTouchListener mTouchListener;
    private boolean mDragEnabled = true;
    private boolean mPinchZoom = false;
    private boolean mScaleXEnabled = true;
    private boolean mScaleYEnabled = true;
    private boolean mDrawBorders = false;
    private boolean mDoubleTapToZoomEnabled = true;
    private boolean mDrawGridBackground = false;
    private boolean mHighlightPerDragEnabled = true;
    private boolean mClipValuesToContent = false;
    /**
     * Zoom factor per axis (1 shows the whole range) and the share of the whole range that lies
     * before the visible part.
     */
    private float mScaleX = 1f;
    private float mScaleY = 1f;
    private float mTransX = 0f;
    private float mTransY = 0f;
    /**
     * Zooms asked for before the view has a size; they run once it has one.
     */
    private final List<Runnable> mViewportJobs = new ArrayList<>();

    public BarLineChartBase(Context context) {
        super(context);
        mTouchListener = new ChartTouchListener(this);
    }

    public void setData(D data) {
        mData = data;
        highlightValues(null);
        notifyDataSetChanged();
    }

    public D getData() {
        return mData;
    }

    /**
     * Removes the data; the chart shows its no-data text.
     */
    public void clear() {
        mData = null;
        highlightValues(null);
        invalidate();
    }

    /**
     * Takes the axis ranges from the data again; call after the data changed.
     */
    public void notifyDataSetChanged() {
        if (mData != null) {
            calcMinMax();
        }
    }

    protected void calcMinMax() {
        mXAxis.calculate(mData.getXMin(), mData.getXMax());
        // Both y axes here take the range of all the data. In the library, each y axis takes only
        // the range of the data sets that depend on it.
        mAxisLeft.calculate(mData.getYMin(), mData.getYMax());
        mAxisRight.calculate(mData.getYMin(), mData.getYMax());
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    /**
     * Starts the chart on a fresh x axis, drawn by this chart's own x label code; the x settings
     * made after this call are the ones used.
     */
    public void setCustomXAxisRenderer() {
        mXAxis = new XAxis();
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    /**
     * Held for its settings; only the left axis is drawn.
     */
    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return mDragEnabled;
    }

    /**
     * When on, a pinch scales both axes alike.
     */
    public void setPinchZoom(boolean enabled) {
        mPinchZoom = enabled;
    }

    public boolean isPinchZoomEnabled() {
        return mPinchZoom;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
        mScaleYEnabled = enabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
    }

    public boolean isScaleXEnabled() {
        return mScaleXEnabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        mScaleYEnabled = enabled;
    }

    public boolean isScaleYEnabled() {
        return mScaleYEnabled;
    }

    public void setDrawBorders(boolean enabled) {
        mDrawBorders = enabled;
    }

    public boolean isDrawBordersEnabled() {
        return mDrawBorders;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        mDoubleTapToZoomEnabled = enabled;
    }

    public boolean isDoubleTapToZoomEnabled() {
        return mDoubleTapToZoomEnabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public boolean isDrawGridBackgroundEnabled() {
        return mDrawGridBackground;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        mHighlightPerDragEnabled = enabled;
    }

    public boolean isHighlightPerDragEnabled() {
        return mHighlightPerDragEnabled;
    }

    /**
     * When on, the series are cut at the edges of the data area.
     */
    public void setClipValuesToContent(boolean enabled) {
        mClipValuesToContent = enabled;
    }

    public boolean isClipValuesToContentEnabled() {
        return mClipValuesToContent;
    }

    /**
     * Shows the whole range again.
     */
    public void fitScreen() {
        mScaleX = 1f;
        mScaleY = 1f;
        mTransX = 0f;
        mTransY = 0f;
        invalidate();
    }

    /**
     * Multiplies the zoom by scaleX and scaleY (never below 1), keeping the value under the pixel
     * (x, y) in place. Before the view has a size the zoom waits for it.
     */
    public void zoom(final float scaleX, final float scaleY, final float x, final float y) {
        RectF c = mViewPortHandler.getContentRect();
        if (getWidth() <= 0 || getHeight() <= 0 || c.width() <= 0f || c.height() <= 0f) {
            mViewportJobs.add(new Runnable() {
                @Override
                public void run() {
                    zoom(scaleX, scaleY, x, y);
                }
            });
            return;
        }
        float fx = clamp01((x - c.left) / c.width());
        float fy = clamp01((c.bottom - y) / c.height());
        float newScaleX = Math.max(1f, mScaleX * scaleX);
        float newScaleY = Math.max(1f, mScaleY * scaleY);
        mTransX = clampTrans(mTransX + fx / mScaleX - fx / newScaleX, newScaleX);
        mTransY = clampTrans(mTransY + fy / mScaleY - fy / newScaleY, newScaleY);
        mScaleX = newScaleX;
        mScaleY = newScaleY;
        invalidate();
    }

    /**
     * Moves the visible part with the finger, by pixels.
     */
    public void translate(float dxPixels, float dyPixels) {
        RectF c = mViewPortHandler.getContentRect();
        if (c.width() <= 0f || c.height() <= 0f) {
            return;
        }
        mTransX = clampTrans(mTransX - dxPixels / (c.width() * mScaleX), mScaleX);
        mTransY = clampTrans(mTransY + dyPixels / (c.height() * mScaleY), mScaleY);
        invalidate();
    }

    /**
     * Drops the zooms still waiting for the view's size.
     */
    public void clearAllViewportJobs() {
        mViewportJobs.clear();
    }

    private static float clamp01(float v) {
        return Float.isNaN(v) ? 0f : Math.max(0f, Math.min(1f, v));
    }

    private static float clampTrans(float trans, float scale) {
        return Math.max(0f, Math.min(trans, 1f - 1f / scale));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        calculateOffsets();
        if (w > 0 && h > 0) {
            List<Runnable> jobs = new ArrayList<>(mViewportJobs);
            mViewportJobs.clear();
            for (Runnable job : jobs) {
                job.run();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When touch is off, this stub returns whatever View.onTouchEvent gives, while
        // MPAndroidChart returns false. With no data it still passes the event to the touch
        // listener, where the library returns false without handling it.
        if (!isTouchEnabled()) {
            return super.onTouchEvent(event);
        }
        return mTouchListener.onTouch(this, event);
    }

    /**
     * Lowest visible x value.
     */
    protected float getLowestVisibleX() {
        return mXAxis.getAxisMinimum() + mTransX * xRange();
    }

    protected float getHighestVisibleX() {
        return getLowestVisibleX() + xRange() / mScaleX;
    }

    protected float getLowestVisibleY() {
        return mAxisLeft.getAxisMinimum() + mTransY * yRange();
    }

    protected float getHighestVisibleY() {
        return getLowestVisibleY() + yRange() / mScaleY;
    }

    private float xRange() {
        float range = mXAxis.getAxisMaximum() - mXAxis.getAxisMinimum();
        return range > 0f ? range : 1f;
    }

    private float yRange() {
        float range = mAxisLeft.getAxisMaximum() - mAxisLeft.getAxisMinimum();
        return range > 0f ? range : 1f;
    }

    /**
     * Pixel of an x value.
     */
    protected float toPixelX(float x) {
        RectF c = mViewPortHandler.getContentRect();
        return c.left + (x - getLowestVisibleX()) / (getHighestVisibleX() - getLowestVisibleX()) * c.width();
    }

    /**
     * Pixel of a y value.
     */
    protected float toPixelY(float y) {
        RectF c = mViewPortHandler.getContentRect();
        return c.bottom - (y - getLowestVisibleY()) / (getHighestVisibleY() - getLowestVisibleY()) * c.height();
    }

    private String label(AxisBase axis, float value) {
        String text = axis.getValueFormatter().getFormattedValue(value, axis);
        return text == null ? "" : text;
    }

    /**
     * Leaves room for the y labels on the left and the x labels below.
     */
    private void calculateOffsets() {
        // This stub gives the data area fixed 4 dp margins on the left and top and 8 dp on the
        // right, plus room for the left and x labels only. MPAndroidChart applies its 15 dp
        // minimum offset and also makes room for the legend and the right-axis labels.
        float left = dp(4f);
        float top = dp(getExtraTopOffset()) + dp(4f);
        float bottom = dp(getExtraBottomOffset()) + dp(4f);
        if (mData != null && mAxisLeft.isEnabled() && mAxisLeft.isDrawLabelsEnabled()) {
            mPaint.setTextSize(dp(mAxisLeft.getTextSize()));
            float widest = 0f;
            for (float v : mAxisLeft.getLabelPositions(getLowestVisibleY(), getHighestVisibleY())) {
                widest = Math.max(widest, mPaint.measureText(label(mAxisLeft, v)));
            }
            left += widest + dp(4f);
            top += (mPaint.descent() - mPaint.ascent()) / 2f;
        }
        if (mData != null && mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
            mPaint.setTextSize(dp(mXAxis.getTextSize()));
            float widest = 0f;
            for (float v : mXAxis.getLabelPositions(getLowestVisibleX(), getHighestVisibleX())) {
                widest = Math.max(widest, mPaint.measureText(label(mXAxis, v)));
            }
            double angle = Math.toRadians(mXAxis.getLabelRotationAngle());
            float height = mPaint.descent() - mPaint.ascent();
            bottom += (float) (Math.abs(Math.sin(angle)) * widest + Math.abs(Math.cos(angle)) * height) + dp(4f);
        }
        mViewPortHandler.setContentRect(left, top, getWidth() - dp(8f), getHeight() - bottom);
    }

    private void setLinePaint(int color, float widthDp, DashPathEffect dash) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(color);
        mPaint.setStrokeWidth(dp(widthDp));
        mPaint.setPathEffect(dash);
    }

    /**
     * Unlike MPAndroidChart, whose onDraw also paints the highlighted values, the marker, the
     * legend and the description, this stub paints only the grid background, the x and left y
     * axes, the border and the series; the highlight, marker, Legend and Description are held but
     * never drawn.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) {
            drawNoData(canvas);
            return;
        }
        calcMinMax();
        calculateOffsets();
        RectF c = mViewPortHandler.getContentRect();
        if (mDrawGridBackground) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setPathEffect(null);
            mPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(c, mPaint);
        }
        drawXAxis(canvas, c);
        drawYAxis(canvas, c);
        if (mDrawBorders) {
            setLinePaint(Color.BLACK, 1f, null);
            canvas.drawRect(c, mPaint);
        }
        int save = canvas.save();
        if (mClipValuesToContent) {
            canvas.clipRect(c);
        }
        mPaint.setPathEffect(null);
        drawData(canvas);
        canvas.restoreToCount(save);
    }

    private void drawXAxis(Canvas canvas, RectF c) {
        if (!mXAxis.isEnabled()) {
            return;
        }
        List<Float> positions = mXAxis.getLabelPositions(getLowestVisibleX(), getHighestVisibleX());
        if (mXAxis.isDrawGridLinesEnabled()) {
            setLinePaint(mXAxis.getGridColor(), mXAxis.getGridLineWidth(), mXAxis.getGridDashPathEffect());
            for (float v : positions) {
                float px = toPixelX(v);
                canvas.drawLine(px, c.top, px, c.bottom, mPaint);
            }
        }
        if (mXAxis.isDrawAxisLineEnabled()) {
            setLinePaint(mXAxis.getAxisLineColor(), mXAxis.getAxisLineWidth(), mXAxis.getAxisLineDashPathEffect());
            canvas.drawLine(c.left, c.bottom, c.right, c.bottom, mPaint);
        }
        if (mXAxis.isDrawLabelsEnabled()) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setPathEffect(null);
            mPaint.setColor(mXAxis.getTextColor());
            mPaint.setTextSize(dp(mXAxis.getTextSize()));
            mPaint.setTextAlign(Paint.Align.CENTER);
            float y = c.bottom + dp(4f) - mPaint.ascent();
            for (float v : positions) {
                float px = toPixelX(v);
                canvas.save();
                canvas.rotate(mXAxis.getLabelRotationAngle(), px, y);
                canvas.drawText(label(mXAxis, v), px, y, mPaint);
                canvas.restore();
            }
        }
    }

    private void drawYAxis(Canvas canvas, RectF c) {
        if (!mAxisLeft.isEnabled()) {
            return;
        }
        List<Float> positions = mAxisLeft.getLabelPositions(getLowestVisibleY(), getHighestVisibleY());
        if (mAxisLeft.isDrawGridLinesEnabled()) {
            setLinePaint(mAxisLeft.getGridColor(), mAxisLeft.getGridLineWidth(), mAxisLeft.getGridDashPathEffect());
            for (float v : positions) {
                float py = toPixelY(v);
                canvas.drawLine(c.left, py, c.right, py, mPaint);
            }
        }
        if (mAxisLeft.isDrawAxisLineEnabled()) {
            setLinePaint(mAxisLeft.getAxisLineColor(), mAxisLeft.getAxisLineWidth(),
                    mAxisLeft.getAxisLineDashPathEffect());
            canvas.drawLine(c.left, c.top, c.left, c.bottom, mPaint);
        }
        if (mAxisLeft.isDrawLabelsEnabled()) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setPathEffect(null);
            mPaint.setColor(mAxisLeft.getTextColor());
            mPaint.setTextSize(dp(mAxisLeft.getTextSize()));
            mPaint.setTextAlign(Paint.Align.RIGHT);
            float shift = -(mPaint.descent() + mPaint.ascent()) / 2f;
            for (float v : positions) {
                canvas.drawText(label(mAxisLeft, v), c.left - dp(4f), toPixelY(v) + shift, mPaint);
            }
        }
    }

    /**
     * Draws the series of the data, which is not null here.
     */
    protected abstract void drawData(Canvas canvas);
}
