// Stand-in for MPAndroidChart 3.0.x (com.github.PhilJay:MPAndroidChart), which no registry here serves:
// the class com.github.mikephil.charting.charts.BarChart, with only what the app uses. See README "Stand-ins (stubs/)".
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

/**
 * Draws each entry as a plain bar of the data's bar width, centred on its x and rising from 0, in
 * its data set's colour. Where the x range comes from the data it takes in half a bar on each side.
 */
public class BarChart extends BarLineChartBase<BarData> {

    private boolean mDrawValueAboveBar = true;

    public BarChart(Context context) {
        super(context);
    }

    public void setDrawValueAboveBar(boolean enabled) {
        mDrawValueAboveBar = enabled;
    }

    public boolean isDrawValueAboveBarEnabled() {
        return mDrawValueAboveBar;
    }

    @Override
    protected void calcMinMax() {
        super.calcMinMax();
        float half = getData().getBarWidth() / 2f;
        getXAxis().calculate(getData().getXMin() - half, getData().getXMax() + half);
    }

    @Override
    protected void drawData(Canvas canvas) {
        float half = getData().getBarWidth() / 2f;
        mPaint.setStyle(Paint.Style.FILL);
        for (IBarDataSet set : getData().getDataSets()) {
            mPaint.setColor(set.getColor());
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                // This stub draws no value labels, so the above-bar flag has no effect, and it
                // ignores the x phase. MPAndroidChart does both.
                float top = toPixelY(e.getY() * mPhaseY);
                float bottom = toPixelY(0f);
                canvas.drawRect(toPixelX(e.getX() - half), Math.min(top, bottom),
                        toPixelX(e.getX() + half), Math.max(top, bottom), mPaint);
            }
        }
    }
}
