/*
 * Carries one SimpleAccount to whoever reads the event. The account is set only by the
 * constructor, and getAccount returns that same object.
 */
package com.obbefen.mv510.events;

import android.support.annotation.NonNull;

import com.ralrarel.sdk.beans.SimpleAccount;

/**
 * 账号状态监听类
 */
public class AccountStatusChangedEvent {

    private SimpleAccount simpleAccount;

    public AccountStatusChangedEvent(@NonNull SimpleAccount simpleAccount) {
        this.simpleAccount = simpleAccount;
    }

    public SimpleAccount getAccount() {
        return this.simpleAccount;
    }

}
