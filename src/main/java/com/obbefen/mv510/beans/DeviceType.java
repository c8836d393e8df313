/*
 * Source-retained int codes for device kinds: Motor is 1 and Inverter is 3.
 */
package com.obbefen.mv510.beans;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface DeviceType {
	/**
	 * 电机状态
	 */
	int Motor = 1;
	/**
	 * 变频器状态
	 */
	int Inverter = 3;
}
