/*
 * Int constants for analysis state: none, requested or running, and returned.
 */
package com.obbefen.mv510.beans;

public @interface AnalysisType {
	/**
	 * 没有进行分析
	 */
	int None = 0;
	/**
	 * 发起分析，任务挂起或运行中
	 */
	int Active = 1;
	/**
	 * 分析结果已返回
	 */
	int InActive = 2;
}
