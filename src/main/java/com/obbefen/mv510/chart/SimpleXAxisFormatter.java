/*
 * Labels an x-axis position with the string at that exact index in the formatter's value array.
 * Positions that are out of range or not on an integer get an empty label.
 */
package com.obbefen.mv510.chart;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;

public class SimpleXAxisFormatter extends IndexAxisValueFormatter {
    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        int index = Math.round(value);
        if (index < 0
                || index >= getValueCount()) {
            return "";
        }
        // Fractional positions like 2.4 or 2.6 differ from their rounded index and are rejected.
        if (index != value) {
            return "";
        }
        String[] strings = getValues();
        // A null array, or one shorter than the reported count, yields an empty label instead of
        // an index error.
        if (strings != null && strings.length > index) {
            return strings[index];
        } else {
            return "";
        }

    }
}
