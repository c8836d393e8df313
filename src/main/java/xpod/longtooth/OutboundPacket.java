package xpod.longtooth;

import java.net.SocketAddress;

/**
 * A packet with the address it goes to, for the UDP sender.
 */
final class OutboundPacket extends Packet {
	OutboundPacket(byte[] data, int offset, int length, SocketAddress address) {
		super(data, offset, length);
		// The address travels with the bytes, so the UDP sender knows where this packet goes.
		this.address = address;
	}
}
