/*
 * Maps a measurement parameter id from ParamType to the localized unit label read from string
 * resources through the application context.
 */
package com.obbefen.mv510.utils;

import android.content.Context;
import android.content.res.Resources;

import com.obbefen.mv510.R;
import com.obbefen.mv510.app.AppMV510;
import com.obbefen.mv510.beans.ParamType;

public class UnitUtils {

    private static Context getContext() {
        return AppMV510.getContext();
    }


    private static final String UnitS = "unit_s";
    private static final String UnitH = "unit_h";
    private static final String UnitD = "unit_d";
    private static final String UnitM = "unit_m";
    private static final String UnitT = "unit_t";


    /**
     * 获取单位
     */
    public static String getParamUnit(int paramID) {
        Resources res = getContext().getResources();

        switch (paramID) {
            case ParamType.AcceleRMS:
                // 加速度 单位
                return res.getString(R.string.unit_accele_rms);
            case ParamType.Displacement:
                // 位移
                return res.getString(R.string.unit_displacement);
            case ParamType.SpeedFFT:
                // 速度包络
                return res.getString(R.string.unit_speed_fft);
            case ParamType.Temperature:
                // 温度
                return res.getString(R.string.unit_temperature);
            case ParamType.SpeedRMS:
                // 有效值
                return res.getString(R.string.unit_speed_rms);
            case ParamType.AcceleFFT:
                // 加速度包络
                return res.getString(R.string.unit_accele_fft);
            case ParamType.Kurtosis:
                // 峭度
                return res.getString(R.string.unit_kurtosis);
            // Ids without a unit case yield an empty string rather than null, so callers can
            // append the result directly.
            default:
                return "";

        }

    }
}
