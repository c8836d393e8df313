/*
 * Pairs chart data of any type D with the parameters P it was built from, plus a parameter type
 * and a period type. All fields are set only by the constructors and have no setters.
 */
package com.obbefen.mv510.beans;

import android.support.annotation.NonNull;

public class ChartDataSetWrap<D, P> {

	private D chartDataSets;
	private P paras;
	private int paraType;
	private int periodType;

	public ChartDataSetWrap(@NonNull D chartDataSets, @NonNull P paras, int paraType, int periodType) {
		this.chartDataSets = chartDataSets;
		this.paras = paras;
		this.paraType = paraType;
		this.periodType = periodType;
	}

	/**
	 * Leaves periodType at its default of 0.
	 */
	public ChartDataSetWrap(@NonNull D chartDataSets, @NonNull P paras, int paraType) {
		this.chartDataSets = chartDataSets;
		this.paras = paras;
		this.paraType = paraType;
	}

	public D getChartDataSets() {
		return chartDataSets;
	}

	public P getParas() {
		return paras;
	}

	public int getParaType() {
		return paraType;
	}

	public int getPeriodType() {
		return periodType;
	}
}
