// Stand-in for MPAndroidChart 3.0.x (com.github.PhilJay:MPAndroidChart), which no registry here serves:
// the class com.github.mikephil.charting.utils.ViewPortHandler. See README "Stand-ins (stubs/)".
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

/**
 * The area of a chart view, in pixels, that the data is drawn in (the view less the axis labels and
 * offsets).
 */
public class ViewPortHandler {

    private final RectF mContentRect = new RectF();

    public RectF getContentRect() {
        return mContentRect;
    }

    public void setContentRect(float left, float top, float right, float bottom) {
        mContentRect.set(left, top, Math.max(left, right), Math.max(top, bottom));
    }
}
