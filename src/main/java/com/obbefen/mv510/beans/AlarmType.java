package com.obbefen.mv510.beans;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 报警类型
 */
@Retention(RetentionPolicy.SOURCE)
public @interface AlarmType {
	/**
	 * 上一级报警
	 */
	int UpWarning = 1;
	/**
	 * 上一级预警
	 */
	int UpEarlyWarning = 2;
	/**
	 * 下一级报警
	 */
	int DownWarning = 3;
	/**
	 * 下一级预警
	 */
	int DownEarlyWarning = 4;
	/**
	 * 跳变报警
	 */
	int JumpWarning = 5;
	/**
	 * 停机报警
	 */
	int FallWarning = 6;
	/**
	 * 变频器报警
	 */
	int InverterAlert = 0x33;
	/**
	 * 变频器故障
	 */
	int InverterFault = 0x32;
}
