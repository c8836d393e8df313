/*
 * Carries the account that was removed; getAccount returns exactly the object passed to the
 * constructor.
 */
package com.ralrarel.sdk.event;

import com.ralrarel.sdk.beans.SimpleAccount;

/**
 * 删除注册账号时触发此事件。
 */
public class RemovedAccountEvent {
    private SimpleAccount simpleAccount;

    public RemovedAccountEvent(SimpleAccount simpleAccount){
        this.simpleAccount = simpleAccount;
    }

    /**
     * 移除的账号
     * @return  {@link SimpleAccount}
     */
    public SimpleAccount getAccount() {
        return simpleAccount;
    }
}
