package com.obbefen.mv510.utils;

import android.support.annotation.NonNull;

import com.obbefen.mv510.R;
import com.obbefen.mv510.app.AppMV510;

import java.lang.reflect.Field;

/**
 * Maps raw values from device data to localized text by looking up a string resource whose field
 * name is derived from the value.
 */
public class DataNames {

    public static String getInverterParamName(String value) {
        // Brackets become underscores because resource names cannot hold them, e.g. "Vdc(V)" looks
        // up "Vdc_V_"; case is kept, unlike the other lookups.
        return value == null || value.length() == 0 ? "" : getDataName(value, value.replace("(", "_").replace(")", "_"));
    }

    /**
     * 获取设备信息
     *
     * @param value 名称
     * @return 名称
     */
    public static String getDeviceInfoName(String value) {
        if (value == null || value.length() == 0) {
            return "";
        }
        // Lower-cased with spaces as underscores, e.g. "Serial Number" looks up "serial_number".
        String name = value.toLowerCase().replace(" ", "_");
        return getDataName(value, name);
    }

    /**
     * get inverter group name
     *
     * @param value group name
     * @return group name
     */
    public static String getInverterGroupName(String value) {
        if (value == null || value.length() == 0) {
            return "";
        }
        // "/" is dropped rather than replaced, e.g. "I/O-1.2" looks up "io_1_2".
        String name = value.toLowerCase().replace(".", "_").replace("-", "_").replace("*", "_").replace("/", "");
        return getDataName(value, name);
    }

    /**
     * get alarm name
     *
     * @param value alarm
     * @return alarm
     */
    public static String getInverterAlarmName(String value) {
        if (value == null || value.length() == 0) {
            return "";
        }
        // The diagnosis, cause and solution lookups share one prefix, so a code "A01" resolves
        // "inverter_diagnosis_a01", "..._cause" and "..._solution".
        return getDataName(value, "inverter_diagnosis_" + value.toLowerCase());
    }

    /**
     * get alarm cause
     *
     * @param value alarm cause
     * @return alarm cause
     */
    public static String getInverterAlarmCause(String value) {
        if (value == null || value.length() == 0) {
            return "";
        }
        return getDataName(value, "inverter_diagnosis_" + value.toLowerCase() + "_cause");
    }

    /**
     * get solution
     *
     * @param value Troubleshooting programmes
     * @return Troubleshooting programmes
     */
    public static String getInverterAlarmSolution(String value) {
        if (value == null || value.length() == 0) {
            return "";
        }
        return getDataName(value, "inverter_diagnosis_" + value.toLowerCase() + "_solution");
    }

    /**
     * 获取 Motor Alarm Reason
     */
    public static String getMotorAlarmReason(int alarmVersion, int index){
        // With isLog false a missing resource yields null, not the resource name, so callers can
        // tell that no text exists for this index.
        String resName = "motor_diagnosis_" + alarmVersion + "_reason_" + index;
        return getDataName(resName, resName, false);
    }

    /**
     * 获取 Motor Alarm Debug
     */
    public static String getMotorAlarmDebug(int alarmVersion, int index){
        String resName = "motor_diagnosis_" + alarmVersion + "_debug_" + index;
        return getDataName(resName, resName, false);
    }

    /**
     * 获取 Motor Alarm Question
     */
    public static String getMotorAlarmQuestion(int alarmVersion, int index){
        String resName = "motor_diagnosis_" + alarmVersion + "_question_" + index;
        return getDataName(resName, resName, false);
    }

    /**
     * get name by resource name
     *
     * @param defValue default name
     * @param resName  resource name
     * @return 获取的文本
     */
    private static String getDataName(@NonNull String defValue, @NonNull String resName, boolean isLog) {
        // Reflection over R.string resolves a name built at runtime; any failure, including a
        // missing field, falls through to the catch.
        try {
            Field field = R.string.class.getDeclaredField(resName);
            field.setAccessible(true);
            int id = field.getInt(null);
            defValue = AppMV510.getContext().getResources().getString(id);
        } catch (Exception e) {
            e.printStackTrace();
            // With isLog true the fallback is defValue, so an unknown value is shown as it came
            // in.
            if(!isLog){
                return null;
            }
        }
        return defValue;
    }

    /**
     * get data name
     *
     * @param defValue defValue name
     * @param resName  resource name
     * @return name
     */
    private static String getDataName(@NonNull String defValue, @NonNull String resName) {
        // Used by the name lookups, which fall back to the raw value rather than null.
        return getDataName(defValue, resName, true);
    }

}
