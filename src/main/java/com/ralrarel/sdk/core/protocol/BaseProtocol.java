/*
 * Holds what every command and response shares: the server address, a protocol number fixed at
 * construction, and a username that defaults to empty. Only getUsername can be overridden, and
 * PPRegisterCMD overrides it with its own field, so setUsername does not change what that class
 * reports.
 */
package com.ralrarel.sdk.core.protocol;

import android.support.annotation.NonNull;

public abstract class BaseProtocol {

	private String address = ""; //通讯服务器地址
	private short protocolId = 0; // 指令/应答协议号
	private String username = "";

	public BaseProtocol(@NonNull String address, short protocolID) {
		this.address = address;
		this.protocolId = protocolID;
	}

	public final String getAddress() {
		return address;
	}

	public final void setAddress(String address) {
		this.address = address;
	}

	public final short getProtocolID() {
		return protocolId;
	}

	public String getUsername() {
		return username;
	}

	public final void setUsername(String username) {
		this.username = username;
	}
}
