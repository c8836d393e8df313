package com.obbefen.mv510.beans;

/**
 * 报警历史记录类型
 */
public @interface AlarmHistoryType {
	/**
	 * 无报警类型
	 */
	int None = 0;
	/**
	 * 故障
	 */
	int Fault = 1;
	/**
	 * 报警
	 */
	int Alert = 2;
	/**
	 * 保养
	 */
	int Maintenance = 3;
	/**
	 * 接口低电平
	 */
	int SubscriberHV = 4;
	/**
	 * 变频器低电平
	 */
	int InverterHV = 5;
}
