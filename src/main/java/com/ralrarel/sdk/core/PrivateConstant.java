/*
 * Collects SDK-wide constants: Android permission names, class names as strings, message codes,
 * keep-alive timing, encryption flags, frame sizes, action strings and one mutable network flag.
 * The short codes come in groups. SyncAccount, SyncConnection, SendCommand, AcceptResponse and
 * PnpCommand are distinct top-level codes (0, 2, 3, 4, 5). The sub-codes under each group start
 * again from 0 and need only differ within their group, which is why PnpCommand and
 * SyncConnection_KeepAlive can both be 5.
 */
package com.ralrarel.sdk.core;

public class PrivateConstant {

    public static final String READ_EXTERNAL_STORAGE = "android.permission.READ_EXTERNAL_STORAGE";

    public static final String WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";

    public static final String READ_PHONE_STATE = "android.permission.READ_PHONE_STATE";

    /**
     * Fully qualified class names held as plain strings, so this class itself makes no reference
     * to those types.
     */
    public static final String EventBusClassName = "org.greenrobot.eventbus.EventBus";

    public static final String LongToothClassName = "xpod.longtooth.LongTooth";

    /**event type constant**/
    public static final short SyncConnection = 2;

    /**
     * SingleNetManager uses the top-level codes as a message's what and these sub-codes as its
     * arg1.
     */
    public static final short SyncConnection_Connected = 0;

    public static final short SyncConnection_ConnectFailed = 1;

    public static final short SyncConnection_Disconnected = 2;

    public static final short SyncConnection_KeepAlive = 5;

    public static final short SyncConnection_LTConnected = 3;

    public static final short SyncConnection_LTDisconnected = 4;

    public static final short PnpCommand = 5;

    public static final short PnpCommand_Start = 0;

    public static final short PnpCommand_Stop = 1;

    public static final short SyncAccount = 0;

    public static final short SyncAccount_Add = 0;

    public static final short SyncAccount_Removed = 1;

    public static final short SyncAccount_RemovedAll = 2;

    public static final short SyncAccount_ObtainAll = 3;

    public static final short SyncAccount_AddAutoPnp = 4;

    /**keep alive time of clock**/
    public static final short KeepAliveTime = 64;

    /** keep alive duration milliseconds**/
    public static final long KeepAliveInterval = 10 * 1000L;

    /** Abnormal interval msg number of send interval **/
    public static final long misKeepAliveTimes = 2;



    // encryption flag
    public static final byte IS_SUPPORT_CRYPT = 1;

    public static final byte SUPPORT_CRYPT_TYPE = 1;

    // AES(represent encryption algorithm type)
    public static final byte SUPPORT_CRYPT_ALGORITHM_AES = 1;

    /**
     * Holds only the AES code 1.
     */
    public static final byte[] SUPPORT_CRYPT_ALGORITHMS = new byte[]{SUPPORT_CRYPT_ALGORITHM_AES};

    /**
     * 1048576 is 1024 * 1024 bytes.
     */
    public static final int PayLoadLimit = 1048576;

    /**
     * Head size in bytes. PnpDiscoverProcessor places the payload right after these 40 bytes and
     * ignores replies shorter than 42 bytes.
     */
    public static final int FrameHeadLen = 40;

    /**action constant**/
    //stop sdk service
    public static final String StopSDKService_Action = "com.ralrarel.sdk.action.stopsdkservice";

    public static final String KeepAlive_Action = "com.ralrarel.sdk.action.keepalive";

    public static final String ClearApplication_Action = "com.ralrarel.sdk.action.clearapplication";

    public static final String StartUpLongTooth_Action = "com.ralrarel.sdk.action.startuplongtooth";

    public static final String KeepAliveStartTimer_Action = "com.ralrarel.sdk.action.keepalivestarttimer";

    public static final String KeepAliveStopTimer_Action = "com.ralrarel.sdk.action.keepalivestoptimer";

    public static final short SendCommand = 3;

    public static final short AcceptResponse = 4;

    /**
     * Mutable and volatile, so a write from one thread is seen by readers on other threads; unlike
     * the rest of this class it is not a constant.
     */
    public static  volatile boolean networkEnable = true;



}
