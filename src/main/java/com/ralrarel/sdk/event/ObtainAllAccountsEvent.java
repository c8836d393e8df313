/*
 * Carries the account list passed at construction; getAccounts returns that same list reference,
 * including null if given.
 */
package com.ralrarel.sdk.event;

import com.ralrarel.sdk.beans.SimpleAccount;

import java.util.List;

/**
 * 获取所有的注册账号后触发
 * 
 */
public class ObtainAllAccountsEvent {
	private List<SimpleAccount> accounts;

	public ObtainAllAccountsEvent(List<SimpleAccount> accounts) {
		this.accounts = accounts;
	}

	/**
	 * 返回所有的账号信息
	 * 
	 * @return {@link List<SimpleAccount>}
	 */
	public List<SimpleAccount> getAccounts() {
		return accounts;
	}
}
