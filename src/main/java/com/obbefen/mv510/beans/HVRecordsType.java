/*
 * String constants naming the two switch record types, closed and open.
 */
package com.obbefen.mv510.beans;

public @interface HVRecordsType {
	/**
	 * 开关关闭
	 */
	String SwitchClose = "switch_close";
	/**
	 * 开关打开
	 */
	String SwitchOpen = "switch_open";
}
