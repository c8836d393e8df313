/*
 * Builds and reads a typed argument list held in one byte array. The layout is a version byte
 * 0x01, a four-byte member count, a four-byte body size, the members, and then the count again,
 * with integers stored lowest byte first. Each member is a type byte followed by its value, and
 * strings, byte arrays and nested lists carry a four-byte length before their bytes. create gives
 * a growable writer whose add calls append members; copyTo fills in the header and trailer; parse
 * wraps received bytes in a fixed reader that records each member's offset.
 */
package xpod.longtooth;

public class LTArguments {

	public static final byte INT = 0x01;
	public static final byte LONG = 0x02;
	public static final byte BYTE = 0x03;
	public static final byte STRING = 0x04;
	public static final byte BYTES = 0x05;
	public static final byte ARGUMENTS = 0x06;
	
	private boolean resizable;
	private byte[] data;
	/**
	 * Absolute position of each member's type byte within data; only the first memberCount slots
	 * are valid.
	 */
	private int[] offsets;
	private int position;
	/**
	 * size counts member bytes only, excluding the nine header bytes and the four trailer bytes.
	 */
	private int memberCount, size;
	private byte version;
	private int start;

	/**
	 * The first member starts nine bytes after the version byte, which leaves room for the count
	 * and size that copyTo writes later. parse has already checked that the overwritten byte is
	 * 0x01, so a parsed buffer is left unchanged.
	 */
	private LTArguments(boolean resizable, byte[] data, int position, int[] offsets, int memberCount, int size) {
		data[position] = 0x01;
		version = 0x01;
		this.start = position;
		this.resizable = resizable;
		this.data = data;
		this.position = position + 9;
		this.offsets = offsets;
		this.memberCount = memberCount;
		this.size = size;
	}

	public byte getVersion() {
		return this.version;
	}
	
	public byte getType(int idx) {
		int pos = this.offsets[idx];
		return data[pos];
	}

	public int getInt(int idx) {
		int loff = this.offsets[idx];
		if (data[loff] != INT)
			throw new ClassCastException();

		++loff; // type
		return CryptoBytes.readIntAt(data, loff);
	}

	/**
	 * Appends type INT plus four value bytes. Every add does nothing on a parsed, non-resizable
	 * instance, but still returns this for chaining.
	 */
	public LTArguments add(int value) {
		if (resizable) {
			ensureCapacity(5);
			data[position] = INT; // type
			offsets[memberCount] = position;
			position += 1;

			CryptoBytes.putIntAt(value, data, position);
			position += 4;
			memberCount += 1;
			size += 5;
		}
		return this;
	}

	public long getLong(int idx) {
		int loff = this.offsets[idx];
		if (data[loff] != LONG)
			throw new ClassCastException();

		return CryptoBytes.readLongAt(data, loff + 1);
	}

	public LTArguments add(long value) {
		if (resizable) {
			ensureCapacity(9);
			data[position] = LONG; // type
			offsets[memberCount] = position;
			position += 1;

			CryptoBytes.putLongAt(value, data, position);
			position += 8;
			memberCount += 1;
			size += 9;
		}
		return this;

	}

	public byte getByte(int idx) {
		int loff = this.offsets[idx];
		if (data[loff] != BYTE)
			throw new ClassCastException();
		return data[loff + 1];
	}

	public LTArguments add(byte value) {
		if (resizable) {
			ensureCapacity(2);
			data[position] = BYTE; // type
			offsets[memberCount] = position;
			position += 1;

			data[position] = value;
			position += 1;
			memberCount += 1;
			size += 2;
		}
		return this;
	}

	public boolean getBoolean(int idx) {
		return getByte(idx) > 0;
	}

	public LTArguments add(boolean value) {
		return this.add(value ? (byte) 0x01 : 0x00);
	}

	public String getString(int idx) {
		int loff = this.offsets[idx];
		if (data[loff] != STRING)
			throw new ClassCastException();

		int length = CryptoBytes.readIntAt(data, loff + 1);
		byte[] bytes = new byte[length];
		CryptoBytes.copyBytes(bytes, 0, data, loff + 5, bytes.length);
		return new String(bytes);
	}

	/**
	 * A null string is skipped. The bytes use the platform charset, as getString does, so writer
	 * and reader must share that charset.
	 */
	public LTArguments add(String value) {
		if (value != null) {
			byte[] bytes = value.getBytes();
			int length = bytes.length + 5; // type+length+bytes'length

			if (resizable) {
				ensureCapacity(length);
				data[position] = STRING; // type
				offsets[memberCount] = position;
				position += 1;

				CryptoBytes.putIntAt(bytes.length, data, position);
				position += 4;

				CryptoBytes.copyBytes(data, position, bytes, 0, bytes.length);
				position += bytes.length;
				memberCount += 1;
				size += length;
			}
		}
		return this;
	}
	
	/**
	 * Returns the payload size: 4, 8 or 1 for numbers, the stored length for strings and byte
	 * arrays, and -1 for any other type, nested lists included.
	 */
	public int getMemberSize(int idx) {
		int loff = this.offsets[idx];
		int t = data[loff];
		if(t == INT)
			return 4;
		else if(t == LONG)
			return 8;
		else if(t == BYTE)
			return 1;
		else if(t == BYTES || t == STRING)
			return CryptoBytes.readIntAt(data, loff+1);
		else 
			return -1;
	}

	public void getBytes(int idx, byte[] bytes, int pos) {
		int loff = this.offsets[idx];
		if (data[loff] != BYTES)
			throw new ClassCastException();

		int length = CryptoBytes.readIntAt(data, loff + 1);
		CryptoBytes.copyBytes(bytes, pos, data, loff + 5, length);
	}

	public LTArguments add(byte[] bytes) {
		if (bytes != null) {
			int length = bytes.length + 5; // type+length+bytes'length
			if (resizable) {
				ensureCapacity(length);
				data[position] = BYTES; // type
				offsets[memberCount] = position;
				position += 1;

				CryptoBytes.putIntAt(bytes.length, data, position);
				position += 4;

				CryptoBytes.copyBytes(data, position, bytes, 0, bytes.length);
				position += bytes.length;
				memberCount += 1;
				size += length;
			}
		}
		return this;
	}

	public int getMemberCount() {
		return this.memberCount;
	}

	/**
	 * Adds the nine header bytes and the four trailer bytes, so a list holding one int has size 5
	 * and a total of 18.
	 */
	public int getTotalSize() {
		return this.size + 12 + 1;
	}
	
	/**
	 * Serializes args first and stores the result like a byte array under type ARGUMENTS, so the
	 * nested list carries its own header and trailer inside this member.
	 */
	public LTArguments add(LTArguments args) {
		if(args != null && resizable) {
			byte[] bytes = new byte[args.getTotalSize()];
			args.copyTo(bytes, 0);
			int length = bytes.length + 5; // type+length+bytes'length
			ensureCapacity(length);
			data[position] = ARGUMENTS; // type
			offsets[memberCount] = position;
			position += 1;
			
			CryptoBytes.putIntAt(bytes.length, data, position);
			position += 4;
			
			CryptoBytes.copyBytes(data, position, bytes, 0, bytes.length);
			position += bytes.length;
			memberCount += 1;
			size += length;
		}
		return this;
	}
	
	public LTArguments getArguments(int idx) {
		int loff = this.offsets[idx];
		if(data[loff] != ARGUMENTS)
			throw new ClassCastException();
		// Skips the type and length bytes to reach the nested version byte. The result reads from
		// this array without copying, and is null if the nested checks fail.
		return LTArguments.parse(data, loff+5);
	}

	public void copyTo(byte[] bytes, int off) {
		if (this.memberCount > 0) {
			// offsets[0] - 8 is start + 1, the count slot just after the version byte; the
			// trailing count goes right after the body. Parsed instances skip this step because
			// their bytes already hold both values.
			int loff = this.offsets[0] - 8;
			if (resizable) {
				CryptoBytes.putIntAt(this.memberCount, this.data, loff);
				loff += 4;
				CryptoBytes.putIntAt(this.size, this.data, loff);
				CryptoBytes.putIntAt(this.memberCount, this.data, loff + 4
						+ this.size);
			}
		}
		CryptoBytes.copyBytes(bytes, off, this.data, this.start, this.getTotalSize());
	}

	public boolean isResizable() {
		return this.resizable;
	}

	private void ensureCapacity(int size) {
		if (this.resizable) {
			// The extra four bytes keep room for the trailing member count that copyTo writes
			// after the last member.
			if (this.position + size + 4 > this.data.length) {
				byte[] newData = new byte[this.data.length + size + 64];
				CryptoBytes.copyBytes(newData, 0, this.data, 0, this.position);
				this.data = newData;
			}
			if (this.memberCount == this.offsets.length) {
				int[] newOffsets = new int[this.offsets.length + 10];
				System.arraycopy(this.offsets, 0, newOffsets, 0, this.offsets.length);
				this.offsets = newOffsets;
			}
		}
	}

	public static LTArguments create() {

		return new LTArguments(true, new byte[64], 0, new int[10], 0, 0);
	}

	public static LTArguments parse(byte[] bytes) {

		return parse(bytes, 0);
	}


	public static LTArguments parse(byte[] bytes, int loff) {
		// Returns null if the version byte is not 0x01 or if the trailing count differs from the
		// leading one.
		if (bytes[loff] != 0x01)
			return null;

		int mc, size;
		int start = loff;
		loff += 9;
		mc = CryptoBytes.readIntAt(bytes, loff - 8);
		size = CryptoBytes.readIntAt(bytes, loff - 4);

		if (mc != CryptoBytes.readIntAt(bytes, loff + size))
			return null;

		int[] result = new int[mc];
		// Records each member's offset in order, skipping 5 bytes for INT, 9 for LONG, 2 for BYTE,
		// and 5 plus the stored length for the others.
		for (int idx = 0; idx < mc; ++idx) {
			byte current = bytes[loff];
			if (current == INT) {
				result[idx] = loff;
				loff += 5;
			} else if (current == LONG) {
				result[idx] = loff;
				loff += 9;
			} else if (current == BYTE) {
				result[idx] = loff;
				loff += 2;
			} else if (current == BYTES || current == STRING || current == ARGUMENTS) {
				int length = CryptoBytes.readIntAt(bytes, loff + 1);
				result[idx] = loff;
				loff += 1 + 4 + length; 
			}
		}

		return new LTArguments(false, bytes, start, result, mc, size);
	}
}
