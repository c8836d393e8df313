package xpod.longtooth;

import java.net.SocketAddress;

/**
 * A slice of bytes queued for a socket. Null data is the wake-up marker of the TCP writer.
 */
class Packet {
	private byte[] data;
	private int offset;
	private int length;
	SocketAddress address;

	Packet(byte[] data, int offset, int length) {
		// Keeps the caller's array itself, so its bytes must stay unchanged until the packet is
		// written.
		this.data = data;
		this.offset = offset;
		this.length = length;
	}

	final byte[] getData() {
		return data;
	}

	final int getOffset() {
		return offset;
	}

	final int getLength() {
		return length;
	}

	final SocketAddress getAddress() {
		return address;
	}
}
