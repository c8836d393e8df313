package com.obbefen.mv510.beans;

/**
 * Description : 报警页面，在逆变器页面显示
 */
public @interface RealTimePage {
    int RealTime = 0;// 参数报警的参数信息
    int ParamTable = 1;// 参数报表
    int None = -1;// 空页面
}
