/*
 * Stand-in for the LongTooth register server, switch and gateway (no such service can be had
 * here): the byte helpers they share. Integers on the LongTooth wire are little-endian; argument
 * lists are: byte 1, int count, int body size, the members, int count again.
 */
package stubs.longtooth;

import java.io.ByteArrayOutputStream;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

final class Wire {
	static final byte INT = 1, LONG = 2, BYTE = 3, STRING = 4, BYTES = 5;

	private Wire() {
	}

	static int readInt(byte[] b, int off) {
		return (b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8 | (b[off + 2] & 0xFF) << 16 | (b[off + 3] & 0xFF) << 24;
	}

	static void putInt(int v, byte[] b, int off) {
		b[off] = (byte) v;
		b[off + 1] = (byte) (v >> 8);
		b[off + 2] = (byte) (v >> 16);
		b[off + 3] = (byte) (v >> 24);
	}

	/** A frame of the given size with its length field (size - 2) and record type/action set. */
	static byte[] frame(int size, int type, int action) {
		byte[] b = new byte[size];
		b[0] = (byte) (size - 2);
		b[1] = (byte) ((size - 2) >> 8);
		b[18] = (byte) type;
		b[19] = (byte) action;
		b[20] = 1;
		return b;
	}

	/** One argument list member: its type byte and its value (Integer, Byte or byte[]). */
	static final class Member {
		final byte type;
		final Object value;

		Member(byte type, Object value) {
			this.type = type;
			this.value = value;
		}
	}

	static byte[] args(Object... values) {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (Object v : values) {
			byte[] four = new byte[4];
			if (v instanceof Integer) {
				body.write(INT);
				putInt((Integer) v, four, 0);
				body.write(four, 0, 4);
			} else if (v instanceof Byte) {
				body.write(BYTE);
				body.write((Byte) v);
			} else {
				byte[] bytes = (byte[]) v;
				body.write(BYTES);
				putInt(bytes.length, four, 0);
				body.write(four, 0, 4);
				body.write(bytes, 0, bytes.length);
			}
		}
		byte[] members = body.toByteArray();
		byte[] out = new byte[13 + members.length];
		out[0] = 1;
		putInt(values.length, out, 1);
		putInt(members.length, out, 5);
		System.arraycopy(members, 0, out, 9, members.length);
		putInt(values.length, out, 9 + members.length);
		return out;
	}

	/** Parses an argument list at off; null if the bytes are not one. */
	static List<Member> parseArgs(byte[] b, int off) {
		if (b.length < off + 13 || b[off] != 1)
			return null;
		int count = readInt(b, off + 1);
		int size = readInt(b, off + 5);
		if (count < 0 || size < 0 || off + 13 + size > b.length || readInt(b, off + 9 + size) != count)
			return null;
		List<Member> list = new ArrayList<Member>();
		int p = off + 9;
		int end = p + size;
		for (int i = 0; i < count; ++i) {
			if (p >= end)
				return null;
			byte type = b[p];
			if (type == INT) {
				list.add(new Member(type, readInt(b, p + 1)));
				p += 5;
			} else if (type == LONG) {
				p += 9;
				list.add(new Member(type, null));
			} else if (type == BYTE) {
				list.add(new Member(type, b[p + 1]));
				p += 2;
			} else if (type == STRING || type == BYTES) {
				int len = readInt(b, p + 1);
				if (len < 0 || p + 5 + len > end)
					return null;
				byte[] v = new byte[len];
				System.arraycopy(b, p + 5, v, 0, len);
				list.add(new Member(type, v));
				p += 5 + len;
			} else
				return null;
		}
		return p == end ? list : null;
	}

	/** DES in CFB64 mode without padding, the key also being the IV, as the engine does it. */
	static byte[] des(int mode, byte[] data, byte[] key) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/CFB64/NoPadding");
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)),
				new IvParameterSpec(key));
		return cipher.doFinal(data);
	}

	/** Opens what the engine RSA-encrypted with our public key, one 128-byte block at a time. */
	static byte[] rsaOpen(byte[] data, PrivateKey key) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, key);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int off = 0; off < data.length; off += 128) {
			byte[] block = cipher.doFinal(data, off, Math.min(128, data.length - off));
			out.write(block, 0, block.length);
		}
		return out.toByteArray();
	}

	/** The 12 bytes of a LongTooth id "group.region.a.b.c". */
	static byte[] nodeAddress(String id) {
		String[] p = id.trim().split("[.]");
		byte[] b = new byte[12];
		putInt(Integer.parseInt(p[0]), b, 0);
		putInt(Integer.parseInt(p[1]), b, 4);
		putInt(Integer.parseInt(p[2]) << 20 | Integer.parseInt(p[3]) << 10 | Integer.parseInt(p[4]), b, 8);
		return b;
	}

	static String nodeId(byte[] b, int off) {
		int code = readInt(b, off + 8);
		return readInt(b, off) + "." + readInt(b, off + 4) + "." + ((code >> 20) & 0xfff) + "." + ((code >> 10) & 0x3ff)
				+ "." + (code & 0x3ff);
	}

	/** A route header: the 6 bytes of (sequence << 28 | session), as a long for map keys. */
	static long header(int session, int sequence) {
		return ((long) (session & 0xFFFFFFF)) | ((long) (sequence & 0xFFFFF)) << 28;
	}

	static long readHeader(byte[] b, int off) {
		long v = 0;
		for (int i = 5; i >= 0; --i)
			v = v << 8 | (b[off + i] & 0xFF);
		return v;
	}

	static void putHeader(long h, byte[] b, int off) {
		for (int i = 0; i < 6; ++i)
			b[off + i] = (byte) (h >> (8 * i));
	}
}
