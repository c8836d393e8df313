/*
 * Formats chart numbers both as axis labels and as on-chart values. Values below 1000 are printed
 * plainly, while larger ones are scaled by makePretty to a short number with a K, M, B or T
 * suffix. Axis labels use #0.## and are cut to five characters before the suffix, value labels use
 * two fixed decimals, and the String overload keeps the caller's own text below 1000.
 */
package com.obbefen.mv510.chart;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

public class YAxisValueFormatter implements IAxisValueFormatter, IValueFormatter {
    private static final String[] SUFFIX = new String[]{"", "K", "M", "B", "T"};

    private static final int MAX_LENGTH = 5;
    private DecimalFormat mSpareFormat = new DecimalFormat("##0.00");
    private DecimalFormat mFormat = new DecimalFormat("#0.##");

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        if (value < 1000) {
            return mFormat.format(value);
        } else {
            return makePretty(value, true);
        }
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        if (value < 1000) {
            return mSpareFormat.format(value);
        } else {
            return makePretty(value, false);
        }
    }

    public String getFormattedValue(float value, String original) {
        if (value < 1000) {
            return original;
        } else {
            return makePretty(value, false);
        }
    }

    /**
     * Example: 123456 gives level 5 and mantissa 1.23456, and 5/3=1 picks suffix K. Multiplying by
     * 10^(5%3)=100 gives 123.456, formatted as 123.46. As an axis label that is cut to 123.4,
     * giving 123.4K; as a value it stays 123.46K.
     */
    public String makePretty(double number, boolean valueIsAxisLabel) {
        // 获取level
        int level = (int) Math.log10(number);
        double pretty_number = number / Math.pow(10, level);
        String suffix = SUFFIX[level / 3];
        pretty_number = pretty_number * Math.pow(10, level % 3);
        // 获取格式化后的数据
        String value = mSpareFormat.format(pretty_number);
        // 坐标轴标签需要长度限制
        if (valueIsAxisLabel && value.length() > MAX_LENGTH) {
            value = value.substring(0, MAX_LENGTH);
        }
        return value + suffix;
    }
}
