/*
 * Source-retained int codes for which of three statistics radio buttons is selected, numbered left
 * to right from 0.
 */
package com.obbefen.mv510.beans;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Description : 统计分析界面，用于显示对单选的判断
 */
@Retention(RetentionPolicy.SOURCE)
public @interface RadioType {
    int StatisticsType_Left = 0;// RMS
    int StatisticsType_Center = 1;// FFT
    int StatisticsType_Right = 2;// 谐波
}
