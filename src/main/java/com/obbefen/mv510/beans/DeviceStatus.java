/*
 * Source-retained int codes for device state; the connection states OnLine and OffLine are
 * negative, so they never collide with the condition codes 0 through 6.
 */
package com.obbefen.mv510.beans;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface DeviceStatus {
	/**
	 * 在线
	 */
	int OnLine = -1;
	/**
	 * 离线
	 */
	int OffLine = -2;
	/**
	 * 正常状态
	 */
	int Normal = 0;
	/**
	 * 警告状态
	 */
	int Warning = 1;
	/**
	 * 停机状态
	 */
	int ShutDown = 2;
	/**
	 * 早期预警状态
	 */
	int EarlyWarning = 3;
	/**
	 * 异常状态
	 */
	int Abnormal = 4;
	/**
	 * 跳变异常状态
	 */
	int JumpWarning = 5;
	/**
	 * 停机异常状态
	 */
	int FallWarning = 6;

}
