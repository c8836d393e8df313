/*
 * Initializes the push client and reports this device's push registration id to a gateway. The
 * report carries the app's package name, the system language and the push type, and is built as a
 * device-token command that DataManager sends.
 */
package com.obbefen.mv510.pushcol;

import android.content.Context;

import com.ralrarel.sdk.core.protocol.PPCommand;
import com.obbefen.mv510.data.DataManager;

import java.util.Locale;

import stubs.push.PushClient;

/**
 * 推送模块：初始化推送，并把本机的推送注册ID上报给网关（EGW）。
 */
public class PushManager {

    private PushManager() {
    }

    /**
     * The main flag is not read, so the push client is initialized in whichever process calls
     * this.
     */
    public static void init(Context context, boolean main) {
        PushClient.init(context);
    }

    public static void sendRegistrationIdToEGW(Context context, String serverAddress, String username) {
        PPCommand.PPReportDeviceTokenCMD2X cmd = new PPCommand.PPReportDeviceTokenCMD2X(serverAddress,
                Locale.getDefault().getLanguage(), PushClient.PUSH_TYPE, "1", context.getPackageName(),
                PushClient.getRegistrationId(context), username);
        DataManager.getInstance().sendCommand(cmd);
    }
}
