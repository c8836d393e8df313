/*
 * Turns an x-axis position into a short label, cut by character position from the matching string
 * in the formatter's value array.
 */
package com.obbefen.mv510.chart;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;

public class DateXAxisFormatter extends IndexAxisValueFormatter {
    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        int index = Math.round(value);
        // Rounding plus the truncation check accepts 2.4 as index 2 but rejects 2.6, which rounds
        // to 3 while truncating to 2.
        if (index < 0
                || index >= getValueCount()
                || index != (int) value) {
            return "";
        }
        String[] strings = getValues();
        if (strings != null && strings.length > index) {
            String time = strings[index];
            if (time != null && time.length() != 0) {
                // Tries characters 11–15, then 5–9, then 5–6, and returns the first cut the string
                // is long enough for; otherwise it returns the whole string.
                try {
                    return time.substring(11, 16);
                } catch (Exception e) {
                }
                try {
                    return time.substring(5, 10);
                } catch (Exception e) {
                }
                try {
                    return time.substring(5, 7);
                } catch (Exception e) {
                }
                return time;
            } else {
                return "";
            }
        } else {
            return "";
        }

    }
}
