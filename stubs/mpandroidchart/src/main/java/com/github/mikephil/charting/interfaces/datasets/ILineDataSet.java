// Stand-in for MPAndroidChart 3.0.x (com.github.PhilJay:MPAndroidChart), which no registry here serves:
// the interface com.github.mikephil.charting.interfaces.datasets.ILineDataSet, with only what the app and the
// stand-in LineChart use. See README "Stand-ins (stubs/)".
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

/**
 * A series drawn as a line, with optional circles on its points.
 */
public interface ILineDataSet extends IBarLineScatterCandleBubbleDataSet<Entry> {

    float getLineWidth();

    boolean isDrawCirclesEnabled();

    int getCircleColor();

    float getCircleRadius();
}
