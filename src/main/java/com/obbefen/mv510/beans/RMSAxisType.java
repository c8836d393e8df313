package com.obbefen.mv510.beans;

/**
 * Axis codes are numbered Z, X, Y, so X is not 0.
 */
public @interface RMSAxisType {
    int Z = 0;// 垂直
    int X = 1;// 平行
    int Y = 2;// 轴向
}
