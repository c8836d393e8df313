/*
 * Pairs a server address with the status update info received from that server.
 */
package com.obbefen.mv510.events;

import android.support.annotation.NonNull;

import com.ralrarel.sdk.app.ag300.AG300Response;

/**
 * 状态更新的信息
 */
public class StatusUpdateInfoEvent {

    private String serverAddress;
    /**
     * Stored by reference, with no copy and no null check.
     */
    private AG300Response.StatusUpdateInfo statusUpdateInfo;

    public StatusUpdateInfoEvent(@NonNull String serverAddress, @NonNull AG300Response.StatusUpdateInfo statusUpdateInfo) {
        this.serverAddress = serverAddress;
        this.statusUpdateInfo = statusUpdateInfo;
    }

    public String getServerAddress() {
        return this.serverAddress;
    }

    public AG300Response.StatusUpdateInfo getStatusUpdateInfo() {
        return this.statusUpdateInfo;
    }

}
