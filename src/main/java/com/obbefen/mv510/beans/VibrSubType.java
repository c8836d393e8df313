package com.obbefen.mv510.beans;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Description : 波形图，振动类的所有项目
 */
@Retention(RetentionPolicy.SOURCE)
public @interface VibrSubType {
    int SpeedRMS = 2;// 速度有效值
    int SpeedFFT = 28;// 速度FFT
    int AcceleRMS = 36;// 加速度有效值
    int AcceleFFT = 30;// 加速度FFT
    int Kurtosis = 27;// 峭度值
    int Displacement = 37;// 位移
}
