/*
 * Holds the app's custom permission names as string constants, so code can refer to them without
 * repeating the literal strings.
 */
package com.obbefen.mv510;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.obbefen.mv510.permission.C2D_MESSAGE";
        public static final String JPUSH_MESSAGE = "com.obbefen.mv510.permission.JPUSH_MESSAGE";
        public static final String MIPUSH_RECEIVE = "com.obbefen.mv510.permission.MIPUSH_RECEIVE";
        public static final String MESSAGE = "com.obbefen.mv510.push.permission.MESSAGE";
    }
}
