package com.ralrarel.sdk.event;

import android.support.annotation.NonNull;

import com.ralrarel.sdk.beans.SimpleAccount;

import java.io.Serializable;

/**
 * 注册账号的结果事件
 */
public class RegisterResultEvent implements Serializable {

	private static final long serialVersionUID = -7490722934638959469L;

	/**
	 * 注册的类型 RegisterType
	 */
	private RegisterType event;
	/**
	 * 错误码，对应FailedCode 对应直接使用getFailedCode()获取即可
	 */
	private int failedCode;
	/**
	 * 当前注册事件中对应的账号信息 SimpleAccount
	 */
	private SimpleAccount account;

	private final static int Error = 1;

	private final static int NotFound = 2;

	/**
	 * @param event
	 *            事件类型
	 * @param account
	 *            事件对应的账号
	 */
	public RegisterResultEvent(@NonNull RegisterType event, @NonNull SimpleAccount account) {
		// Passes failed code 0, so getFailedCode returns Failed even for a successful
		// registration.
		this(event, 0, account);
	}

	/**
	 * @param event
	 *            事件类型
	 * @param failedCode
	 *            失败时的错误码
	 * @param account
	 *            事件对应的账号
	 */
	public RegisterResultEvent(@NonNull RegisterType event, int failedCode, @NonNull SimpleAccount account) {
		this.event = event;
		this.failedCode = failedCode;
		this.account = account;
	}

	/**
	 * 判断是注册成功还是出现了错误。
	 * 
	 * @return {@link RegisterType}
	 */
	public RegisterType getEvent() {
		return event;
	}

	/**
	 * 出现错误时的错误码
	 * 
	 * @return {@link FailedCode}
	 */
	public FailedCode getFailedCode() {
		// Unknown codes fall back to Failed rather than throwing.
		switch (failedCode) {
		case Error:
			return FailedCode.Error;
		case NotFound:
			return FailedCode.NotFound;
		case 0:
		default:
			return FailedCode.Failed;
		}
	}

	/**
	 * 注册的账号信息
	 * 
	 * @return 账号
	 */
	public SimpleAccount getAccount() {
		return account;
	}

	/**
	 * 注册类型
	 */
	public enum RegisterType {
		ConnectionFailed, RegisterSuccess, RegisterFailed
	}

	public enum FailedCode {
		/**
		 * 连接失败或注册失败
		 */
		Failed,
		/**
		 * 其它错误
		 */
		Error,
		/**
		 * 未找到对应的id
		 */
		NotFound

	}
}
