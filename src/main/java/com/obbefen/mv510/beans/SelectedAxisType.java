/*
 * Axis selection codes as bit values X=1, Y=2, Z=4; XYZ is 7, with all three bits set.
 */
package com.obbefen.mv510.beans;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface SelectedAxisType {
    int SelectedAxisType_None = 0;
    int SelectedAxisType_X = 1;
    int SelectedAxisType_Y = 2;
    int SelectedAxisType_Z = 4;
    int SelectedAxisType_XYZ = 7;
}
