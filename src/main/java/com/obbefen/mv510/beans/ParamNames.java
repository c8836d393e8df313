/*
 * Gives each inverter or motor reading a snake_case string key, inside an annotation type that
 * holds nothing but constants. TypeNames joins subsets of these keys with semicolons into
 * per-group lists, keeping the key order used here.
 */
package com.obbefen.mv510.beans;

/**
 * Description : 逆变器参数
 */
public @interface ParamNames {
    // 输入电压
    String InputVoltageA = "input_voltage_a";
    String InputVoltageB = "input_voltage_b";
    String InputVoltageC = "input_voltage_c";

    // 输入电流
    String InputCurrentA = "input_current_a";
    /**
     * Keys in each voltage or current trio differ only by their _a, _b or _c suffix, and
     * TypeNames.InverterInputVoltage lists all six input keys.
     */
    String InputCurrentB = "input_current_b";
    String InputCurrentC = "input_current_c";

    // 输出电压
    String OutputVoltageA = "output_voltage_a";
    String OutputVoltageB = "output_voltage_b";
    String OutputVoltageC = "output_voltage_c";

    // 输出电流
    String OutputCurrentA = "output_current_a";
    String OutputCurrentB = "output_current_b";
    String OutputCurrentC = "output_current_c";

    // 输入功率
    String InputPower = "input_power";
    /**
     * Power and its factor are paired in TypeNames.InverterInputPower, and the output pair below
     * is paired the same way.
     */
    String InputPowerFactor = "input_power_factor";

    // 输出功率
    String OutputPower = "output_power";
    String OutputPowerFactor = "output_power_factor";

    // 频率
    String FrequencySetting = "frequency_setting";
    String OutputFrequency = "output_frequency";

    // 变压器温度
    String TransformerTempA = "transformer_temperature_a";
    String TransformerTempB = "transformer_temperature_b";
    String TransformerTempC = "transformer_temperature_c";

    // 电池柜参数
    String WindSpeed = "wind_speed";// 风量
    /**
     * These three keys make up TypeNames.InverterOtherCabinetInfo.
     */
    String CellCabinetTemp = "cell_cabinet_temperature";// 电池柜温度
    String CellCabinetHumidity = "cell_cabinet_humidity";// 电池柜湿度

    // 本次运行时间
    String ThisTimeDays = "this_time_days";
    /**
     * Run time is split into four keys, days down to seconds, both for the current run and for the
     * accumulated total.
     */
    String ThisTimeHours = "this_time_hours";
    String ThisTimeMinutes = "this_time_minutes";
    String ThisTimeSeconds = "this_time_seconds";

    // 累计运行时间
    String AccumulativeTimeDays = "accumulative_time_days";
    String AccumulativeTimeHours = "accumulative_time_hours";
    String AccumulativeTimeMinutes = "accumulative_time_minutes";
    String AccumulativeTimeSeconds = "accumulative_time_seconds";

    // 逆变器分合闸次数
    String InverterHVSwitchOpen = "inverter_hv_switch_open";
    String InverterHVSwitchClose = "inverter_hv_switch_close";

    // 电机定子温度
    String MotorWindingTemp1 = "motor_winding_1_temperature";// 电机定子
    /**
     * The six winding keys followed by the two bearing keys form TypeNames.MotorTemperature in
     * that order.
     */
    String MotorWindingTemp2 = "motor_winding_2_temperature";
    String MotorWindingTemp3 = "motor_winding_3_temperature";
    String MotorWindingTemp4 = "motor_winding_4_temperature";
    String MotorWindingTemp5 = "motor_winding_5_temperature";
    String MotorWindingTemp6 = "motor_winding_6_temperature";
    String MotorBearingTemp1 = "motor_bearing_1_temperature";// 电机轴承
    String MotorBearingTemp2 = "motor_bearing_2_temperature";

    // 用户变分合闸次数
    String SubscriberHVSwitchOpen = "subscriber_hv_switch_open";
    String SubscriberHVSwitchClose = "subscriber_hv_switch_close";
}
