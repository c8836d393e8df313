/*
 * Lower-case string codes for the four run states named here.
 */
package com.obbefen.mv510.beans;

public @interface StatusType {
    String Stop = "stop";
    String Running = "running";
    String Alarm = "alarm";
    String Fault = "fault";
}
