package xpod.longtooth;

import java.net.SocketAddress;

/**
 * A way out of this peer. A null address sends over the endpoint's own stream (the relay through
 * the switch); any other address is a direct datagram.
 */
interface Endpoint {
	boolean isReady();

	/**
	 * Sends len bytes of buf from off: off 4 with len 10 sends bytes 4 to 13.
	 */
	void sendData(byte[] buf, int off, int len, SocketAddress address);
}
