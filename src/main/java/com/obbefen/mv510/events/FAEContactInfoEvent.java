/*
 * Pairs a server address with the FAE contact records fetched from that server.
 */
package com.obbefen.mv510.events;

import android.support.annotation.NonNull;

import com.ralrarel.sdk.app.ag300.AG300Response;

/**
 * FAEContact的监听类
 */
public class FAEContactInfoEvent {

    private String serverAddress;
    /**
     * This field is package-private rather than private, so classes in this package can read or
     * replace it without the getter.
     */
    AG300Response.FAEContactInfos faeContactInfos;

    public FAEContactInfoEvent(@NonNull String serverAddress, @NonNull AG300Response.FAEContactInfos faeContactInfos) {
        this.serverAddress = serverAddress;
        this.faeContactInfos = faeContactInfos;
    }

    public String getServerAddress() {
        return this.serverAddress;
    }

    public AG300Response.FAEContactInfos getFaeContactInfos() {
        return this.faeContactInfos;
    }
}
