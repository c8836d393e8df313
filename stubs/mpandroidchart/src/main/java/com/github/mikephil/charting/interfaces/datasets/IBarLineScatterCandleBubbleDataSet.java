// Stand-in for MPAndroidChart 3.0.x (com.github.PhilJay:MPAndroidChart), which no registry here serves:
// the interface com.github.mikephil.charting.interfaces.datasets.IBarLineScatterCandleBubbleDataSet, with only what
// the app and the stand-in charts use. See README "Stand-ins (stubs/)".
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

/**
 * A series of entries drawn in one colour.
 */
public interface IBarLineScatterCandleBubbleDataSet<E extends Entry> {

    int getEntryCount();

    E getEntryForIndex(int index);

    /**
     * Recomputes the x and y bounds from the entries.
     */
    void calcMinMax();

    float getXMin();

    float getXMax();

    float getYMin();

    float getYMax();

    int getColor();
}
