/*
 * Carries an inverter history record's data type, its waveform parameter string and a map of
 * ParaIndex entries to display. All three are set once by the constructor, and the map is kept by
 * reference.
 */
package com.obbefen.mv510.beans;

import java.util.Map;

/**
 * 变频器历史记录波形参数
 */
public class InverterParamsWrap {
	/**
	 * 历史记录数据类型
	 */
	private int paraType;
	/**
	 * 历史记录波形数据的参数类型
	 */
	private String paras;
	/**
	 * 需要显示的波形对应的map
	 */
	private Map<String, ParaIndex> paraIndexMap;

	public InverterParamsWrap(int paraType, String paras, Map<String, ParaIndex> paraIndexMap) {
		this.paraType = paraType;
		this.paras = paras;
		this.paraIndexMap = paraIndexMap;
	}

	public int getParaType() {
		return paraType;
	}

	public String getParas() {
		return paras;
	}

	public Map<String, ParaIndex> getParaIndexMap() {
		return paraIndexMap;
	}
}
