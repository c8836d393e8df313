/*
 * Holds two public string constants: an action name for registration results and a data key.
 */
package com.ralrarel.sdk.core;

public class PublicConstant {

    public static final String RegisterResult_Action = "com.ralrarel.sdk.action.registerresult";

    public static final String LocalBroadCast_Data = "LocalBroadCast_Data";

}
