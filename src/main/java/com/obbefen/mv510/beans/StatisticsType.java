/*
 * Time-scale codes for statistics: -1 means none, the others run from 0 to 3.
 */
package com.obbefen.mv510.beans;

/**
 * Description : 统计分析，用于显示统计参考时间，时间轴下
 */
public @interface StatisticsType {
    int None = -1;
    int Second = 0;
    int Minute = 1;
    int Day = 2;
    int Week = 3;
}
