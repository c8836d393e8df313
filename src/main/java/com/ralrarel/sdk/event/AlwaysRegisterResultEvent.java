/*
 * Wraps a RegisterResultEvent and exposes its type, failure code and account by delegation. It is
 * a distinct event class carrying the same data as the event it wraps.
 */
package com.ralrarel.sdk.event;

import android.support.annotation.NonNull;

import com.ralrarel.sdk.beans.SimpleAccount;

import java.io.Serializable;

public class AlwaysRegisterResultEvent implements Serializable {

	private static final long serialVersionUID = -7490722934638959469L;
	private RegisterResultEvent event;

	public AlwaysRegisterResultEvent(@NonNull RegisterResultEvent event) {
		this.event = event;
	}

	/**
	 * 判断是注册成功还是出现了错误。
	 * 
	 * @return {@link RegisterResultEvent.RegisterType}
	 */
	public RegisterResultEvent.RegisterType getEvent() {
		return event.getEvent();
	}

	/**
	 * 出现错误时的错误码
	 * 
	 * @return {@link RegisterResultEvent.FailedCode}
	 */
	public RegisterResultEvent.FailedCode getFailedCode() {
		// Maps the wrapped code onto the same enum constant; a null code throws here, because
		// switch on an enum dereferences it.
		switch (event.getFailedCode()) {
		case Error:
			return RegisterResultEvent.FailedCode.Error;
		case NotFound:
			return RegisterResultEvent.FailedCode.NotFound;
		case Failed:
		default:
			return RegisterResultEvent.FailedCode.Failed;
		}
	}

	/**
	 * 注册账号时对应的账号
	 * 
	 * @return 账号
	 */
	public SimpleAccount getAccount() {
		return event.getAccount();
	}

}
