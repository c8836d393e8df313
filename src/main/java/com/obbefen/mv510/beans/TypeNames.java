/*
 * Builds one semicolon-separated list of ParamNames keys per display group, each list named like
 * the matching ParamNamesType constant. Every part is a compile-time constant, so each field is
 * one interned string. Splitting on ";" gives back the keys in the order written, with no empty
 * entries because there is no leading or trailing separator; for example, InverterInputPower is
 * "input_power;input_power_factor".
 */
package com.obbefen.mv510.beans;

/**
 * Interface fields are implicitly public static final, so these lists can be read without creating
 * an instance.
 */
public interface TypeNames {
    // 输入电压
    String InverterInputVoltage = ParamNames.InputVoltageA
            + ";" + ParamNames.InputVoltageB
            + ";" + ParamNames.InputVoltageC
            + ";" + ParamNames.InputCurrentA
            + ";" + ParamNames.InputCurrentB
            + ";" + ParamNames.InputCurrentC;

    // 输入功率
    String InverterInputPower = ParamNames.InputPower
            + ";" + ParamNames.InputPowerFactor;

    // 输出电压
    String InverterOutputVoltage = ParamNames.OutputVoltageA
            + ";" + ParamNames.OutputVoltageB
            + ";" + ParamNames.OutputVoltageC
            + ";" + ParamNames.OutputCurrentA
            + ";" + ParamNames.OutputCurrentB
            + ";" + ParamNames.OutputCurrentC;

    // 输出功率
    String InverterOutputPower = ParamNames.OutputPower
            + ";" + ParamNames.OutputPowerFactor;

    // 电机温度
    String MotorTemperature = ParamNames.MotorWindingTemp1
            + ";" + ParamNames.MotorWindingTemp2
            + ";" + ParamNames.MotorWindingTemp3
            + ";" + ParamNames.MotorWindingTemp4
            + ";" + ParamNames.MotorWindingTemp5
            + ";" + ParamNames.MotorWindingTemp6
            + ";" + ParamNames.MotorBearingTemp1
            + ";" + ParamNames.MotorBearingTemp2;

    // 逆变器输出频率
    String InverterOutputFreq = ParamNames.FrequencySetting
            + ";" + ParamNames.OutputFrequency;

    // 逆变器变压器温度
    String InverterTransformerTemp = ParamNames.TransformerTempA
            + ";" + ParamNames.TransformerTempB
            + ";" + ParamNames.TransformerTempC;

    // 逆变器其他柜子信息
    String InverterOtherCabinetInfo = ParamNames.WindSpeed
            + ";" + ParamNames.CellCabinetTemp
            + ";" + ParamNames.CellCabinetHumidity;
}
