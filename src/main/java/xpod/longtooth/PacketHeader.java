/*
 * Packs a 28-bit session id and a 20-bit sequence number into one long through CryptoBytes. Six
 * bytes of that encoding are copied to and from packet data.
 */
package xpod.longtooth;

final class PacketHeader {
	private byte[] encodedBytes;
	private int sessionId;
	private int sequenceNo;

	public PacketHeader(byte[] data, int offset) {
		encodedBytes = new byte[8];
		CryptoBytes.copyBytes(encodedBytes, 0, data, offset, 6);
		long l = CryptoBytes.readLong(encodedBytes);
		// Example: session 5 and sequence 3 encode as 5 | 3<<28; masking the low 28 bits gives
		// back 5, and shifting right by 28 then masking 20 bits gives back 3.
		sessionId = (int) (l & 0xFFFFFFFL);
		sequenceNo = (int) (l >> 28 & 0xFFFFFL);
	}

	PacketHeader(int sessionId, int sequenceNo) {	
		this.sessionId = sessionId & 0xFFFFFFF;
		this.sequenceNo = sequenceNo & 0xFFFFF;
		encodedBytes = new byte[8];
		CryptoBytes.putLong((long) sessionId | (long) sequenceNo << 28, encodedBytes);
	}

	final void encodeInto(byte[] data, int offset) {
		CryptoBytes.copyBytes(data, offset, encodedBytes, 0, 6);
	}

	final int getSequenceNo() {
		return sequenceNo;
	}
	
	final boolean isValid() {
		return sessionId != 0 && sequenceNo != 0;
	}

	@Override
	public final String toString() {
		return sessionId + ":" + sequenceNo;
	}
}
