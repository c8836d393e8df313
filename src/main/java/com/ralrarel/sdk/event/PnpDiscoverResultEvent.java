/*
 * Carries the account whose line matched; the getter returns exactly the constructor argument.
 */
package com.ralrarel.sdk.event;

import com.ralrarel.sdk.beans.SimpleAccount;

/**
 * 匹配线路成功后触发的事件。
 */
public class PnpDiscoverResultEvent {
	private SimpleAccount account;

	public PnpDiscoverResultEvent(SimpleAccount account) {
		this.account = account;
	}

	/**
	 * 获取匹配成功的线路账户
	 * 
	 * @return {@link SimpleAccount}
	 */
	public SimpleAccount getAccount() {
		return account;
	}
}
