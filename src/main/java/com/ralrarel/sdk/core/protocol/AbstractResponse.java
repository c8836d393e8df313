/*
 * Base for incoming responses; each subclass decodes its received payload bytes in setData.
 */
package com.ralrarel.sdk.core.protocol;

public abstract class AbstractResponse extends BaseProtocol{

	public AbstractResponse(String address, short protocolID) {
		super(address, protocolID);
	}

	public abstract void setData(byte[] data) throws Exception;

}
