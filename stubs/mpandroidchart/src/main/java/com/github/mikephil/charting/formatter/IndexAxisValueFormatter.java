// Stand-in for MPAndroidChart 3.0.x (com.github.PhilJay:MPAndroidChart), which no registry here serves:
// the class com.github.mikephil.charting.formatter.IndexAxisValueFormatter, with only what the app uses (and the
// value count the app sets and reads). See README "Stand-ins (stubs/)".
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

/**
 * Labels whole-number axis positions with the string at that index. The value count is set on its
 * own: setValues does not change it.
 */
public class IndexAxisValueFormatter implements IAxisValueFormatter {

    private String[] mValues;
    private int mValueCount;

    public IndexAxisValueFormatter() {
    }

    /**
     * The label at the rounded position, or "" when there is none.
     */
    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        int index = Math.round(value);
        if (mValues == null || index < 0 || index >= mValues.length || mValues[index] == null) {
            return "";
        }
        return mValues[index];
    }

    public String[] getValues() {
        return mValues;
    }

    /**
     * Null clears the labels.
     */
    public void setValues(String[] values) {
        // The library also sets the value count to the array length; this stub leaves it as set.
        mValues = values;
    }

    public int getValueCount() {
        return mValueCount;
    }

    public void setValueCount(int valueCount) {
        mValueCount = valueCount;
    }
}
