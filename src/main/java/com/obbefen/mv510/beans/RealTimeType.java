/*
 * Consecutive int codes 0 to 5 naming the real-time views.
 */
package com.obbefen.mv510.beans;

public @interface RealTimeType {
    int PowerInput = 0;
    int InverterOutput = 1;
    int InverterFreq = 2;
    int MotorWork = 3;
    int InverterCabinet = 4;
    int InverterReport = 5;
}
