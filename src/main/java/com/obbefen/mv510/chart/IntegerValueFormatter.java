/*
 * Shows chart values as integers by casting, which truncates toward zero, so 3.9 shows as 3 and
 * -3.9 as -3.
 */
package com.obbefen.mv510.chart;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class IntegerValueFormatter implements IValueFormatter {
    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex,
                                    ViewPortHandler viewPortHandler) {
        return String.valueOf((int)value);
    }
}
