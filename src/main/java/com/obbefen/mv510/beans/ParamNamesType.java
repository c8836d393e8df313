package com.obbefen.mv510.beans;

/**
 * Description : 用于显示逆变器参数名称
 */
public @interface ParamNamesType {
    int None = 0;
    int InverterInputVoltage = 1;// 输入电压与电流
    int InverterInputPower = 2;// 输入功率与功率因素
    int InverterOutputVoltage = 3;// 输出电压与电流
    int InverterOutputPower = 4;// 输出功率与功率因素
    int MotorTemperature = 5;// 电机温度
    int InverterOutputFreq = 6;// 输出频率
    int InverterTransformerTemp = 7;// 变压器温度
    int InverterOtherCabinetInfo = 8;// 其他柜子信息
}
