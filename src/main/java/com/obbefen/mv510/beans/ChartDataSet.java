/*
 * Accumulates one chart's series, colors, x-axis labels and y-axis range, optionally tied to a
 * ParaIndex. Repeated calls merge instead of overwriting: list setters append, range setters widen
 * the range and labels only grow. getMax and getMin store defaults of 1 and 0, and these defaults
 * then take part in later merges.
 */
package com.obbefen.mv510.beans;

import android.support.annotation.NonNull;

import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;
import java.util.List;

public class ChartDataSet<E extends Entry> {

	public ChartDataSet() {
	}

	public ChartDataSet(@NonNull ParaIndex paraIndex) {
		this.paraIndex = paraIndex;
	}

	//Y轴最大值
	private Float max = null;
	//Y轴最小值
	private Float min = null;
	//图表数据
	private List<List<E>> seriesVals;
	//数据线颜色
	private List<Integer> seriesColors;
	//X轴刻度
	private List<String> xAxisLabels;
	//X轴刻度参考
	private int xAxisLabelsCount;
	//参数索引
	private ParaIndex paraIndex;

	public float getMax() {
		if (max == null) {
			max = 1f;
		}
		if (min == null) {
			min = 0f;
		}
		// When max does not exceed min, a value just above min is returned instead: min 5 with max
		// 3 gives 5.1, and min -5 gives -4.9.
		if (max <= min) {
			if (min < 0f) {
				return min * .98f;
			} else {
				return min * 1.02f;
			}
		}
		return max;
	}

	public ChartDataSet<E> setMax(Float max) {
		if (max == null) {
			return this;
		}
		// Pads the value upward by 2 percent of its size, then keeps the largest value seen: 50
		// becomes 51 and -50 becomes -49.
		if (max < 0f) {
			max *= .98f;
		} else {
			max *= 1.02f;
		}
		// 存在NaN判断不准
		if (this.max == null) {
			this.max = max;
		} else if (max > this.max) {
			this.max = max;
		}
		return this;
	}

	public float getMin() {
		if (min == null) {
			min = 0f;
		}
		return min;
	}

	public ChartDataSet<E> setMin(Float min) {
		if (min == null) {
			return this;
		}
		// Pads downward, by 10 percent for negatives and 2 percent otherwise, then keeps the
		// smallest value: -10 gives -11 and 100 gives 98. Once a default of 0 has been stored,
		// positive values never replace it.
		if (min < 0f) {
			min *= 1.1f;
		} else {
			min *= .98f;
		}
		if (this.min == null) {
			this.min = min;
		} else if (min < this.min) {
			this.min = min;
		}
		return this;
	}

	public List<Integer> getSeriesColors() {
		return seriesColors;
	}

	public ChartDataSet<E> setSeriesColors(List<Integer> seriesColors) {
		if (seriesColors == null) {
			return this;
		}
		if (this.seriesColors == null) {
			this.seriesColors = new ArrayList<>(3);
		}
		this.seriesColors.addAll(seriesColors);
		return this;
	}

	public ChartDataSet<E> addSeriesColor(int color) {
		if (seriesColors == null) {
			seriesColors = new ArrayList<>(3);
		}
		seriesColors.add(color);
		return this;
	}

	public List<List<E>> getSeriesVals() {
		return seriesVals;
	}

	public ChartDataSet<E> setSeriesVals(List<List<E>> seriesVals) {
		if (seriesVals == null) {
			return this;
		}
		if (this.seriesVals == null) {
			this.seriesVals = new ArrayList<>(3);
		}
		this.seriesVals.addAll(seriesVals);
		return this;
	}

	public ChartDataSet<E> addSeriesVal(List<E> seriesVal) {
		if (seriesVal == null) {
			return this;
		}
		if (seriesVals == null) {
			seriesVals = new ArrayList<>(3);
		}
		seriesVals.add(seriesVal);
		return this;
	}

	public List<String> getXAxisLabels() {
		return xAxisLabels;
	}

	public ChartDataSet<E> setXAxisLabels(List<String> xAxisLabels) {
		// Once labels exist, only a strictly longer list replaces them; the first call stores
		// anything, null included.
		if (this.xAxisLabels != null) {
			if (xAxisLabels == null || xAxisLabels.size() <= this.xAxisLabels.size()) {
				return this;
			}
			this.xAxisLabels = xAxisLabels;
		} else {
			this.xAxisLabels = xAxisLabels;
		}
		if (this.xAxisLabels != null) {
			// Sets the count to the stored list's size, which can lower it.
			xAxisLabelsCount = this.xAxisLabels.size();
		}
		return this;
	}

	public ChartDataSet<E> setXAxisLabelsCount(int count) {
		if (count > xAxisLabelsCount) {
			xAxisLabelsCount = count;
		}
		return this;
	}

	public int getXAxisLabelsCount() {
		return xAxisLabelsCount;
	}

	public ParaIndex getParaIndex() {
		return paraIndex;
	}
}
