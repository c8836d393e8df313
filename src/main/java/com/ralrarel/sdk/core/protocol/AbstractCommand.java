/*
 * Base for outgoing commands; getData defaults to this object converted by GsonUtil.toJson, and
 * subclasses may override it.
 */
package com.ralrarel.sdk.core.protocol;

import com.ralrarel.sdk.utils.GsonUtil;

public abstract class AbstractCommand extends BaseProtocol {

	public AbstractCommand(String address, short protocolID) {
		super(address, protocolID);
	}

	public byte[] getData() throws Exception {
		return GsonUtil.toJson(this);
	}

}
