/*
 * Packs typed values into one byte array and reads them back by member index. The layout is a
 * version byte, a 4-byte member count, a 4-byte body size, the members, and then the count again.
 * Each member is a type tag followed either by a fixed-size value or by a 4-byte length and that
 * many bytes. create returns a growable writer whose header and trailer are filled in only by
 * copyTo. parse checks an existing array and returns a read-only view over it, or null; integer
 * encoding is handled by CryptoBytes.
 */
package xpod.longtooth;

public class Arguments {

	public static final byte INT = 1;
	public static final byte LONG = 2;
	public static final byte BYTE = 3;
	public static final byte STRING = 4;
	public static final byte BYTES = 5;
	public static final byte ARGUMENTS = 6;

	/**
	 * Shared with the caller's array for parsed instances, including nested ones read through
	 * getArguments.
	 */
	private byte[] buffer;

	/**
	 * Next free byte for a new member; it starts 9 bytes past startOffset, after the header.
	 */
	private int writeOffset;

	/**
	 * offsets[i] is where member i's type tag sits; only the first count entries are meaningful.
	 */
	private int[] offsets;

	private int count;

	/**
	 * Counts body bytes only, tags and length prefixes included; the header and trailer are
	 * excluded.
	 */
	private int size;

	/**
	 * True only for instances from create; parsed instances ignore every add and just return this.
	 */
	private boolean resizable;

	private byte version;

	private int startOffset;

	private Arguments(boolean resizable, byte[] buffer, int writeOffset,
					  int[] offsets, int count, int size) {
		this.buffer = buffer;
		// parse has already required this byte to be 1, so for a parsed view this write leaves the
		// array unchanged.
		this.buffer[writeOffset] = 1;
		this.version = 1;
		this.startOffset = writeOffset;
		this.resizable = resizable;
		this.writeOffset = writeOffset + 9;
		this.offsets = offsets;
		this.count = count;
		this.size = size;
	}

	public byte getVersion() {
		return version;
	}

	/**
	 * offsetIndex is a member's position, 0 for the first one added, not a byte offset.
	 */
	public byte getType(int offsetIndex) {
		int offset = offsets[offsetIndex];
		return buffer[offset];
	}

	public int getInt(int offsetIndex) {
		int offset = offsets[offsetIndex];
		// A mismatched tag throws ClassCastException instead of converting, so each member must be
		// read with the getter for the type it was added as.
		if (buffer[offset] != INT) {
			throw new ClassCastException();
		}
		return CryptoBytes.readIntAt(buffer, offset + 1);
	}

	public Arguments add(int value) {
		if (resizable) {
			// 5 bytes: the INT tag and a 4-byte value; ensureCapacity also keeps room for the
			// trailing count.
			ensureCapacity(5);
			buffer[writeOffset] = INT;
			offsets[count] = writeOffset;
			writeOffset += 1;
			CryptoBytes.putIntAt(value, buffer, writeOffset);
			writeOffset += 4;
			count += 1;
			size += 5;
		}
		return this;
	}

	public long getLong(int offsetIndex) {
		int offset = offsets[offsetIndex];
		if (buffer[offset] != LONG) {
			throw new ClassCastException();
		}
		return CryptoBytes.readLongAt(buffer, offset + 1);
	}

	public Arguments add(long value) {
		if (resizable) {
			ensureCapacity(9);
			buffer[writeOffset] = LONG;
			offsets[count] = writeOffset;
			writeOffset += 1;
			CryptoBytes.putLongAt(value, buffer, writeOffset);
			writeOffset += 8;
			count += 1;
			size += 9;
		}
		return this;
	}

	public byte getByte(int offsetIndex) {
		int offset = offsets[offsetIndex];
		if (buffer[offset] != BYTE) {
			throw new ClassCastException();
		}
		return buffer[offset + 1];
	}

	public Arguments add(byte value) {
		if (resizable) {
			ensureCapacity(2);
			buffer[writeOffset] = BYTE;
			offsets[count] = writeOffset;
			writeOffset += 1;
			buffer[writeOffset] = value;
			writeOffset += 1;
			count += 1;
			size += 2;
		}
		return this;
	}

	public boolean getBoolean(int offsetIndex) {
		// Any positive byte reads as true; add(boolean) writes 1 or 0.
		return getByte(offsetIndex) > 0;
	}

	public Arguments add(boolean value) {
		return add(value ? (byte) 1 : (byte) 0);
	}

	public String getString(int offsetIndex) {
		int offset = offsets[offsetIndex];
		if (buffer[offset] != STRING) {
			throw new ClassCastException();
		}
		int length = CryptoBytes.readIntAt(buffer, offset + 1);
		byte[] stringBytes = new byte[length];
		CryptoBytes.copyBytes(stringBytes, 0, buffer, offset + 5,  stringBytes.length);
		return new String(stringBytes);
	}

	public Arguments add(String value) {
		if (value == null) {
			// A null value adds nothing and leaves count unchanged, so later members keep their
			// indexes.
			return this;
		}
		// Both directions use the platform default charset, so a string reads back the same only
		// when writer and reader share that charset.
		byte[] stringBytes = value.getBytes();
		// Example: "ab" gives 2 bytes, so the member takes 1 tag byte, 4 length bytes and 2 data
		// bytes, 7 in all.
		int memberTotalSize = 5 + stringBytes.length;
		if (resizable) {
			ensureCapacity(memberTotalSize);
			buffer[writeOffset] = STRING;
			offsets[count] = writeOffset;
			writeOffset += 1;
			CryptoBytes.putIntAt(stringBytes.length, buffer, writeOffset);
			writeOffset += 4;
			CryptoBytes.copyBytes(buffer, writeOffset, stringBytes, 0,  stringBytes.length);
			writeOffset += stringBytes.length;
			count += 1;
			size += memberTotalSize;
		}
		return this;
	}

	/**
	 * Returns the payload length without the tag or length prefix; ARGUMENTS and unknown tags give
	 * -1.
	 */
	public int getMemberSize(int offsetIndex) {
		int offset = offsets[offsetIndex];
		int size = -1;
		switch (buffer[offset]) {
			case INT:
				size = 4;
				break;
			case LONG:
				size = 8;
				break;
			case BYTE:
				size = 1;
				break;
			case BYTES:
			case STRING:
				size = CryptoBytes.readIntAt(buffer, offset + 1);
				break;
			default:
				break;
		}
		return size;
	}

	public void getBytes(int offsetIndex, byte[] output, int outputOffset) {
		int offset = offsets[offsetIndex];
		if (buffer[offset] != BYTES) {
			throw new ClassCastException();
		}
		int length = CryptoBytes.readIntAt(buffer, offset + 1);
		// output must have room for getMemberSize bytes from outputOffset.
		CryptoBytes.copyBytes(output, outputOffset, buffer, offset + 5,  length);
	}

	public Arguments add(byte[] value) {
		if (value == null) {
			return this;
		}
		int memberTotalSize = 5 + value.length;
		if (resizable) {
			ensureCapacity(memberTotalSize);
			buffer[writeOffset] = BYTES;
			offsets[count] = writeOffset;
			writeOffset += 1;
			CryptoBytes.putIntAt(value.length, buffer, writeOffset);
			writeOffset += 4;
			CryptoBytes.copyBytes(buffer, writeOffset, value, 0,  value.length);
			writeOffset += value.length;
			count += 1;
			size += memberTotalSize;
		}
		return this;
	}

	public int getMemberCount() {
		return count;
	}

	public int getTotalSize() {
		// 13 is the 9 header bytes plus the 4-byte trailing count. Example: after create, add(7)
		// and add("ab"), size is 5 + 7 = 12 and the total is 25.
		return size + 13;
	}

	public Arguments add(Arguments arguments) {
		if (arguments == null) {
			return this;
		}
		if (resizable) {
			// The nested instance is serialised through copyTo, which also fills in its header and
			// trailer, and is then stored as one length-prefixed member.
			byte[] buffer = new byte[arguments.getTotalSize()];
			arguments.copyTo(buffer, 0);
			int memberTotalSize = 5 + buffer.length;
			ensureCapacity(memberTotalSize);
			this.buffer[writeOffset] = ARGUMENTS;
			offsets[count] = writeOffset;
			writeOffset += 1;
			CryptoBytes.putIntAt( buffer.length, this.buffer, writeOffset);
			writeOffset += 4;
			CryptoBytes.copyBytes(this.buffer, writeOffset, buffer, 0, buffer.length);
			writeOffset += buffer.length;
			count += 1;
			size += memberTotalSize;
		}
		return this;
	}

	public  Arguments getArguments(int offsetIndex) {
		int offset = offsets[offsetIndex];
		if (buffer[offset] != ARGUMENTS) {
			throw new ClassCastException();
		}
		// The nested view shares this buffer and starts after the tag and length prefix; it is
		// null if the bytes there fail parse's checks.
		return parse(buffer, offset + 5);
	}

	/**
	 * A resizable instance must go through here before its bytes are used, because its header and
	 * trailer are written only now; output needs getTotalSize bytes from outputOffset.
	 */
	public void copyTo(byte[] output, int outputOffset) {
		if (count > 0) {
			// offsets[0]-8 is the count field right after the version byte. With no members,
			// the header and trailer are already zero counts.
			int outputIndex = offsets[0] - 8;
			if (resizable) {
				// header: member count and body size, trailer: member count
				CryptoBytes.putIntAt(count, buffer, outputIndex);
				outputIndex += 4;
				CryptoBytes.putIntAt(size, buffer, outputIndex);
				outputIndex += 4;
				// The trailer sits right after the body: with startOffset 0 and size 12, the count
				// goes at byte 21.
				CryptoBytes.putIntAt(count, buffer, outputIndex + size);
			}
		}
		// A parsed (nested) instance starts inside its parent's buffer.
		CryptoBytes.copyBytes(output, outputOffset, buffer, startOffset, getTotalSize());
	}

	public boolean isResizable() {
		return resizable;
	}

	private void ensureCapacity(int newSize) {
		if (resizable) {
			// The extra 4 bytes keep room for the trailing count that copyTo writes after the
			// body.
			if (writeOffset + newSize + 4 > buffer.length) {
				// Grows by the requested size plus 64 spare bytes; only bytes before writeOffset
				// are copied, since nothing after them has been written yet.
				byte[] newBuffer = new byte[buffer.length + newSize + 64];
				CryptoBytes.copyBytes(newBuffer, 0, buffer, 0, writeOffset);
				buffer = newBuffer;
			}
			// Checked before each add stores offsets[count], which would otherwise run past the
			// array.
			if (count == offsets.length) {
				int[] newOffsets = new int[offsets.length + 10];
				System.arraycopy(offsets, 0, newOffsets, 0, offsets.length);
				offsets = newOffsets;
			}
		}
	}

	public static Arguments create() {
		// Starts with 64 bytes and 10 offset slots; both grow on demand.
		return new Arguments(true, new byte[64], 0, new int[10], 0, 0);
	}

	public static Arguments parse(byte[] buffer) {
		return parse(buffer, 0);
	}

	public static Arguments parse(byte[] buffer, int startOffset) {
		// At least the 9 header bytes must lie at or after startOffset.
		if (buffer == null || startOffset < 0 || startOffset > buffer.length - 9) {
			return null;
		}
		if (buffer[startOffset] == 1) {
			int offset = startOffset + 9;
			int count = CryptoBytes.readIntAt(buffer, startOffset + 1);
			int size = CryptoBytes.readIntAt(buffer, startOffset + 5);
			// size must leave room for both the body and the 4-byte trailer inside the array.
			if (count < 0 || size < 0 || size > buffer.length - offset - 4) {
				return null;
			}
			int end = offset + size;
			// every member takes at least two bytes
			if (count > size / 2) {
				return null;
			}
			// The trailing count must repeat the header count, or the whole buffer is rejected.
			if (count == CryptoBytes.readIntAt(buffer, end)) {
				int[] indexArray = new int[count];
				// Walks the members in order, checks that each lies inside the body and records
				// where each tag sits; an unknown tag or an overrun returns null.
				for (int memberSeq = 0; memberSeq < count; memberSeq++) {
					if (offset >= end) {
						return null;
					}
					byte memberType = buffer[offset];
					int memberSize;
					if (memberType == INT) {
						memberSize = 5;
					}
					else if (memberType == LONG) {
						memberSize = 9;
					}
					else if (memberType == BYTE) {
						memberSize = 2;
					}
					else if (memberType == BYTES || memberType == STRING || memberType == ARGUMENTS) {
						if (offset + 5 > end) {
							return null;
						}
						int length = CryptoBytes.readIntAt(buffer, offset + 1);
						if (length < 0 || length > end - offset - 5) {
							return null;
						}
						memberSize = 5 + length;
					}
					else {
						return null;
					}
					if (memberSize > end - offset) {
						return null;
					}
					indexArray[memberSeq] = offset;
					offset += memberSize;
				}
				// The array is not copied, so later changes to it show through this view.
				return new Arguments(false, buffer, startOffset, indexArray, count, size);
			}
		}
		return null;
	}

}
