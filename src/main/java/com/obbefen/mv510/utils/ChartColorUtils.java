/*
 * Maps a vibration axis or a chart parameter name to a color int from resources, returning -1 for
 * anything unmapped. The colors come from the private ChartColors interface, whose fields are
 * filled once when it is first used.
 */
package com.obbefen.mv510.utils;

import com.obbefen.mv510.R;
import com.obbefen.mv510.beans.ParamNames;
import com.obbefen.mv510.beans.RMSAxisType;

public class ChartColorUtils {
    public static int getVibrAxisColor(@RMSAxisType int axisType) {
        int color;
        switch (axisType) {
            case RMSAxisType.X:
                color = ChartColors.VibrXAxis;
                break;
            case RMSAxisType.Y:
                color = ChartColors.VibrYAxis;
                break;
            case RMSAxisType.Z:
                color = ChartColors.VibrZAxis;
                break;
            default:
                // -1 as an ARGB int is opaque white, so callers need to check for it before
                // drawing.
                color = -1;
                break;
        }
        return color;
    }

    public static int getParamNameColor(@ParamNames String paramName) {
        int color;
        // A switch on a String calls paramName.hashCode(), so a null name throws
        // NullPointerException instead of reaching default.
        switch (paramName) {
            // These ten names share the MotorWindingTemp1 color, so a chart mixing, say,
            // input_power and wind_speed draws both alike.
            case "input_voltage_a":
            case "input_current_a":
            case "input_power":
            case "output_voltage_a":
            case "output_current_a":
            case "output_power":
            case "motor_winding_1_temperature":
            case "transformer_temperature_a":
            case "frequency_setting":
            case "wind_speed":
                color = ChartColors.MotorWindingTemp1;
                break;
            case "motor_winding_2_temperature":
                color = ChartColors.MotorWindingTemp2;
                break;
            // The b-suffixed names join this group with MotorWindingTemp3 and the c-suffixed ones
            // below take MotorWindingTemp4, while winding 2 above has a color used by no other
            // name.
            case "input_voltage_b":
            case "input_current_b":
            case "input_power_factor":
            case "output_voltage_b":
            case "output_current_b":
            case "output_power_factor":
            case "motor_winding_3_temperature":
            case "transformer_temperature_b":
            case "output_frequency":
            case "cell_cabinet_temperature":
                color = ChartColors.MotorWindingTemp3;
                break;
            case "input_voltage_c":
            case "input_current_c":
            case "output_voltage_c":
            case "output_current_c":
            case "motor_winding_4_temperature":
            case "transformer_temperature_c":
            case "cell_cabinet_humidity":
                color = ChartColors.MotorWindingTemp4;
                break;
            case "motor_winding_5_temperature":
                color = ChartColors.MotorWindingTemp5;
                break;
            case "motor_winding_6_temperature":
                color = ChartColors.MotorWindingTemp6;
                break;
            case "motor_bearing_1_temperature":
                color = ChartColors.MotorBearingTemp1;
                break;
            case "motor_bearing_2_temperature":
                color = ChartColors.MotorBearingTemp2;
                break;
            default:
                color = -1;
        }
        return color;
    }



    /**
     * Interface fields are implicitly static final, so each UIUtils.getColor call here runs once,
     * when the interface is first initialized, and the values are reused from then on.
     */
    private interface ChartColors {
        int VibrXAxis = UIUtils.getColor(R.color.vibr_x_axis);
        int VibrYAxis = UIUtils.getColor(R.color.vibr_y_axis);
        int VibrZAxis = UIUtils.getColor(R.color.vibr_z_axis);
        int MotorWindingTemp1 = UIUtils.getColor(R.color.motor_winding_temp_1);
        int MotorWindingTemp2 = UIUtils.getColor(R.color.motor_winding_temp_2);
        int MotorWindingTemp3 = UIUtils.getColor(R.color.motor_winding_temp_3);
        int MotorWindingTemp4 = UIUtils.getColor(R.color.motor_winding_temp_4);
        int MotorWindingTemp5 = UIUtils.getColor(R.color.motor_winding_temp_5);
        int MotorWindingTemp6 = UIUtils.getColor(R.color.motor_winding_temp_6);
        int MotorBearingTemp1 = UIUtils.getColor(R.color.motor_bearing_temp_1);
        int MotorBearingTemp2 = UIUtils.getColor(R.color.motor_bearing_temp_2);
    }

}
