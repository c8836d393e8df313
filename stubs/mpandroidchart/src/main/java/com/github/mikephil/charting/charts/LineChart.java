// Stand-in for MPAndroidChart 3.0.x (com.github.PhilJay:MPAndroidChart), which no registry here serves:
// the class com.github.mikephil.charting.charts.LineChart, with only what the app uses. See README "Stand-ins (stubs/)".
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/**
 * Draws each data set as a plain line through its points in the set's colour and width, with
 * circles on the points where the set asks for them.
 */
public class LineChart extends BarLineChartBase<LineData> {

    public LineChart(Context context) {
        super(context);
    }

    @Override
    protected void drawData(Canvas canvas) {
        float base = getAxisLeft().getAxisMinimum();
        for (ILineDataSet set : getData().getDataSets()) {
            int count = (int) Math.ceil(set.getEntryCount() * mPhaseX);
            // Always straight segments, with no fill and no circle holes; MPAndroidChart honours
            // the bezier modes, drawFilled and drawCircleHole.
            Path path = new Path();
            for (int i = 0; i < count; i++) {
                Entry e = set.getEntryForIndex(i);
                float px = toPixelX(e.getX());
                float py = toPixelY(base + (e.getY() - base) * mPhaseY);
                if (i == 0) {
                    path.moveTo(px, py);
                } else {
                    path.lineTo(px, py);
                }
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(set.getColor());
            mPaint.setStrokeWidth(dp(set.getLineWidth()));
            canvas.drawPath(path, mPaint);
            if (set.isDrawCirclesEnabled() && set.getCircleRadius() > 0f) {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(set.getCircleColor());
                for (int i = 0; i < count; i++) {
                    Entry e = set.getEntryForIndex(i);
                    canvas.drawCircle(toPixelX(e.getX()), toPixelY(base + (e.getY() - base) * mPhaseY),
                            dp(set.getCircleRadius()), mPaint);
                }
            }
        }
    }
}
