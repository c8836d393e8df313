package com.obbefen.mv510.beans;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Description : 参数类型
 */
@Retention(RetentionPolicy.SOURCE)
public @interface ParamType {
    int None = 0;
    int Temperature = 1;// 温度
    int SpeedRMS = 2;// 速度有效值
    int AcceleRMS = 36;// 加速度有效值
    int Displacement = 37;// 位移
    int SpeedFFT = 28;// 速度FFT
    int AcceleFFT = 30;// 加速度FFT
    int Kurtosis = 27;// 峭度值

    int Inverter = 100;// 逆变器
}
