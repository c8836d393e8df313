/*
 * Static byte helpers for the package: little-endian packing and unpacking of ints and longs, hex
 * conversion, a 20-byte hash, MD5, and DES and RSA wrappers over the standard JCA ciphers. The put
 * and read methods are exact inverses, since both write and read the lowest byte first at the
 * given offset, and the read side goes through the two private assemblers at the end. Each cipher
 * method builds a new key and Cipher on every call, so the only shared state is the random
 * generator.
 */
package xpod.longtooth;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

final class CryptoBytes
{
	private static Random random = new Random();
	static long nextRandomLong() {
		return random.nextLong();
	}

	static void putInt(int val, byte[] buff) 
	{
		putIntAt(val, buff, 0);
	}


	/**
	 * Writes val lowest byte first into buff[off..off+3]; 0x01020304 gives 04 03 02 01. The caller
	 * must leave four bytes of room after off, or an ArrayIndexOutOfBoundsException is thrown.
	 */
	static void putIntAt(int val, byte[] buff, int off) {
		buff[off + 3] = (byte) (val >> 24);
		buff[off + 2] = (byte) (val >> 16);
		buff[off + 1] = (byte) (val >> 8);
		buff[off] = (byte) val;
	}

	static void putLongAt(long val, byte[] buff, int off) {
		buff[off + 7] = (byte) (val >> 56);
		buff[off + 6] = (byte) (val >> 48);
		buff[off + 5] = (byte) (val >> 40);
		buff[off + 4] = (byte) (val >> 32);
		buff[off + 3] = (byte) (val >> 24);
		buff[off + 2] = (byte) (val >> 16);
		buff[off + 1] = (byte) (val >> 8);
		buff[off] = (byte) val;
	}
	
	static void putLong(long val, byte[] buff) 
	{
		putLongAt(val, buff, 0);
	}

	static long readLongAt(byte[] buff, int off) {
		return bytesToLong(buff[off + 0], buff[off + 1], buff[off + 2],
				buff[off + 3], buff[off + 4], buff[off + 5], buff[off + 6],
				buff[off + 7]);
	}

	static long readLong(byte[] buff) {
		return bytesToLong(buff[0], buff[1], buff[2], buff[3], buff[4],
				buff[5], buff[6], buff[7]);
	}

	static int readIntAt(byte[] buff, int off) {
		return bytesToInt(buff[off + 0], buff[off + 1], buff[off + 2],
				buff[off + 3]);
	}

	static int readInt(byte[] buff) {
		return bytesToInt(buff[0], buff[1], buff[2], buff[3]);
	}

	static void copyBytes(byte[] target, int ti, byte[] source, int si,
			int length) {
		System.arraycopy(source, si, target, ti, length);
	}

	/**
	 * Emits two uppercase hex digits per byte. The 0xFF mask drops the sign, so the byte 0xAF
	 * gives 175, whose digits 10 and 15 are above '9' and are shifted to 'A' and 'F'. An empty
	 * array gives an empty string.
	 */
	static String toHex(byte[] src) {
		final int length = src.length;
		int offset = 0;

		StringBuilder result = new StringBuilder();
		for (int i = 0; i < length + offset; i++) {
			int data = (0xFF & src[i]);
			int a = '0' + ((data / 16) % 16);
			int b = '0' + (data % 16);
			if (a <= '9')
				result.append((char) a);
			else
				result.append((char) (a - '0' - 10 + 'A'));
			if (b <= '9')
				result.append((char) b);
			else
				result.append((char) (b - '0' - 10 + 'A'));
		}
		return result.toString();
	}

	/**
	 * Accepts upper or lower case digits, so "1f" becomes the byte 0x1F. Odd length or any other
	 * character throws IllegalArgumentException. The string is turned into bytes with the platform
	 * charset, so each hex character is assumed to encode as one byte.
	 */
	static byte[] fromHex(String vec) {
		if (vec.length() % 2 != 0)
			throw new IllegalArgumentException(vec);

		byte[] bytes = vec.getBytes();
		byte[] buff = new byte[bytes.length / 2];
		for (int i = 0; i < bytes.length; i += 2) {
			int a, b;
			if (bytes[i] >= 'a' && bytes[i] <= 'f')
				a = bytes[i] - 'a' + 10;
			else if (bytes[i] >= 'A' && bytes[i] <= 'F')
				a = bytes[i] - 'A' + 10;
			else if (bytes[i] >= '0' && bytes[i] <= '9')
				a = bytes[i] - '0';
			else
				throw new IllegalArgumentException(vec);

			if (bytes[i + 1] >= 'a' && bytes[i + 1] <= 'f')
				b = bytes[i + 1] - 'a' + 10;
			else if (bytes[i + 1] >= 'A' && bytes[i + 1] <= 'F')
				b = bytes[i + 1] - 'A' + 10;
			else if (bytes[i + 1] >= '0' && bytes[i + 1] <= '9')
				b = bytes[i + 1] - '0';
			else
				throw new IllegalArgumentException(vec);

			buff[i / 2] = (byte) ((a << 4) | b);
		}

		return buff;
	}

	/**
	 * Folds exactly the first 20 bytes with multiplier 31, so code must hold at least 20 bytes,
	 * and any later bytes are ignored. Bytes are added signed, so 0xFF contributes -1.
	 */
	static int hashBytes(byte[] code) {
		int hash = 0;
		for (int i = 0; i < 20; i++)
			hash = 31 * hash + code[i];
		return hash;
	}

	/**
	 * Returns the 16-byte MD5 digest, or null after printing the stack trace if the runtime has no
	 * MD5 provider.
	 */
	static byte[] md5(byte[] buff) {
		try {
			MessageDigest md;
			md = MessageDigest.getInstance("MD5");
			md.update(buff);
			return md.digest();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The key serves both as DES key material and as the CFB64 initialization vector, which must
	 * be eight bytes, so the key must be exactly eight bytes. desDecrypt recovers the data only
	 * when it is given the same key.
	 */
	static byte[] desEncrypt(byte[] toEncrypt, byte[] key) throws Exception {
		DESKeySpec desKeySpec = new DESKeySpec(key);
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		SecretKey secretKey = keyFactory.generateSecret(desKeySpec);

		Cipher cipher = Cipher.getInstance("DES/CFB64/NoPadding");
		IvParameterSpec iv = new IvParameterSpec(key);

		cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);

		byte encryptedData[] = cipher.doFinal(toEncrypt);

		return encryptedData;
	}

	static byte[] desDecrypt(byte[] toDecrypt, byte[] key) throws Exception {
		DESKeySpec desKeySpec = new DESKeySpec(key);
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		SecretKey secretKey = keyFactory.generateSecret(desKeySpec);

		Cipher cipher = Cipher.getInstance("DES/CFB64/NoPadding");
		IvParameterSpec iv = new IvParameterSpec(key);
		cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);

		byte decryptedData[] = cipher.doFinal(toDecrypt);

		return decryptedData;
	}

	/**
	 * Encrypts in slices of at most 117 bytes, the largest PKCS#1 v1.5 input for a 128-byte
	 * modulus, and concatenates the ciphertext blocks. With a 1024-bit key, 300 input bytes become
	 * slices of 117, 117 and 66, which give 384 output bytes. Empty input gives an empty array.
	 */
	static byte[] rsaEncrypt(byte[] toEncrypt, byte[] publicKey)
			throws Exception {
		X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKey);
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		PublicKey key = keyFactory.generatePublic(keySpec);
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		int enSize = 117;
		int inputLen = toEncrypt.length;
		int offSet = 0;
		byte[] cache;
		int i = 0;
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		while (inputLen - offSet > 0) {
			if (inputLen - offSet > enSize)
				cache = cipher.doFinal(toEncrypt, offSet, enSize);
			else
				cache = cipher.doFinal(toEncrypt, offSet, inputLen - offSet);
			byteArrayOutputStream.write(cache, 0, cache.length);
			i++;
			offSet = i * enSize;
		}
		byte[] encryptedData = byteArrayOutputStream.toByteArray();
		byteArrayOutputStream.close();
		return encryptedData;
	}

	/**
	 * BigInteger reads modulus and exponent as signed big-endian values. The provider's default
	 * RSA transformation then runs in decrypt mode over 128-byte blocks, which match the blocks
	 * that rsaEncrypt produces for a 1024-bit key.
	 */
	static byte[] rsaDecrypt(byte[] toDecrypt, byte[] modulus, byte[] exponent)
			throws Exception {
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		BigInteger modulusValue = new BigInteger(modulus);
		BigInteger exponentValue = new BigInteger(exponent);
		RSAPublicKeySpec keyspec = new RSAPublicKeySpec(modulusValue,
				exponentValue);
		PublicKey key = keyFactory.generatePublic(keyspec);

		Cipher cihper = Cipher.getInstance(keyFactory.getAlgorithm());
		cihper.init(Cipher.DECRYPT_MODE, key);

		int enSize = 128;
		int inputLen = toDecrypt.length;
		int offSet = 0;
		byte[] cache;
		int i = 0;
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		while (inputLen - offSet > 0) {
			if (inputLen - offSet > enSize)
				cache = cihper.doFinal(toDecrypt, offSet, enSize);
			else
				cache = cihper.doFinal(toDecrypt, offSet, inputLen - offSet);
			byteArrayOutputStream.write(cache, 0, cache.length);
			i++;
			// i << 7 equals i * 128, so the offset moves forward one block on each pass.
			offSet = i << 7;
		}
		byte[] decryptedData = byteArrayOutputStream.toByteArray();
		byteArrayOutputStream.close();
		return decryptedData;
	}

	// little-endian: a is the lowest byte
	private static int bytesToInt(byte a, byte b, byte c, byte d) {
		// d needs no mask, because shifting its sign-extended int left by 24 pushes every extended
		// bit out.
		return (a & 0xff) | ((b & 0xff) << 8)
				| ((c & 0xff) << 16) | (d << 24);
	}

	// little-endian: a is the lowest byte
	private static long bytesToLong(byte a, byte b, byte c, byte d, byte e,
			byte f, byte g, byte h) {
		// h needs no mask for the same reason: the shift by 56 discards all of its sign-extended
		// bits.
		return (((long) h << 56) | (((long) g & 0xff) << 48)
				| (((long) f & 0xff) << 40) | (((long) e & 0xff) << 32)
				| (((long) d & 0xff) << 24) | (((long) c & 0xff) << 16)
				| (((long) b & 0xff) << 8) | ((long) a & 0xff));
	}
}
