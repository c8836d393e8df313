/*
 * Builds and parses the fixed-length header that precedes a message payload. The constructors take
 * the protocol version and customer ID from the application context, and take the event type,
 * phone number, payload length and crypt choice from the caller. buildFrameByteArray writes these
 * fields at fixed offsets into a zeroed array sized for header plus payload. checkFrameHead reads
 * the same offsets back from received bytes and rebuilds a FrameHead through the six-argument
 * constructor. The MAC address is static: it is loaded once when the class initializes and retried
 * by the constructor while it is null.
 */
package com.ralrarel.sdk.core.protocol;

import android.text.TextUtils;

import com.ralrarel.sdk.AbstractApplication;
import com.ralrarel.sdk.core.ObbefenPPUtils;
import com.ralrarel.sdk.core.PrivateConstant;
import com.ralrarel.sdk.utils.LogUtil;
import com.ralrarel.sdk.utils.Tools;

import java.io.UnsupportedEncodingException;

/**
 * 消息结构 <br>
 * 
 */
 public class FrameHead {
	private static final String TAG = "FrameHead";
	private short version; // Protocol Version
	private short phoneNum; // Phone Number
	/**
	 * Shared by all instances and written into bytes 4 to 9 of every built frame.
	 */
	private static String macAddress;
	private byte customerId; // 产品ID信息

	private byte cryptFlag; // Crypt Flag
	private static final byte PayLoadCrypted = 1;
	private static final byte PayLoadUnCrypted = 0;

	private short eventType;
	private int payLoadLength;

	static {
		macAddress = Tools.getMacAddress();
		LogUtil.d(TAG, "macAddres : ", macAddress);
	}

	/**
	 * The phone number string must parse as a short. If it is empty or fails to parse, the value
	 * is 100. For example, "123" gives 123, while "40000" overflows a short and gives 100.
	 */
	public FrameHead(short eventType, String phoneNum, int payLoadLenth, boolean crypted) {
		AbstractApplication app = AbstractApplication.getContext();
		version = app.getVersion();

		try {
			if (!TextUtils.isEmpty(phoneNum))
				this.phoneNum = Short.parseShort(phoneNum);
			else
				this.phoneNum = 100;
		} catch (Exception e) {
			this.phoneNum = 100;
		}
		// Retries the lookup when the static initializer got null, so later frames can still carry
		// a real address.
		if (null == macAddress) {
			synchronized (FrameHead.class) {
				macAddress = Tools.getMacAddress();
			}
		}
		customerId = app.getCustomerId();
		// The encrypted flag is set only when encryption is requested and there is a payload. For
		// example, crypted true with length 0 still gives PayLoadUnCrypted.
		cryptFlag = crypted && (payLoadLenth > 0) ? PayLoadCrypted : PayLoadUnCrypted;

		this.eventType = eventType;
		this.payLoadLength = payLoadLenth;
	}

	/**
	 * The chained constructor first fills version and customer ID from the application. This
	 * constructor then overwrites them, so values parsed from a received header are kept even when
	 * they differ.
	 */
	public FrameHead(short version, byte customeId, short eventType, String phoneNumber, int payLoadLenth, boolean crypted) {
		this(eventType, phoneNumber, payLoadLenth, crypted);
		this.version = version;
		this.customerId = customeId;
	}

	public boolean isCrypted() {
		return (cryptFlag == PayLoadCrypted);
	}

	public short getEventType() {
		return this.eventType;
	}

	public int getPayLoadLength() {
		return payLoadLength;
	}

	/**
	 * The array is sized FrameHeadLen plus payloadLength, and only the header fields are written.
	 * The payload region after the header stays zero for the caller to fill, and so do bytes 12 to
	 * 33. FrameHeadLen must be at least 40, because bytes up to index 39 are written.
	 */
	public byte[] buildFrameByteArray() {
		byte[] frame = new byte[PrivateConstant.FrameHeadLen + payLoadLength];
		frame[0] = ObbefenPPUtils.toByte(version, true);
		frame[1] = ObbefenPPUtils.toByte(version, false);
		frame[2] = ObbefenPPUtils.toByte(phoneNum, true);
		frame[3] = ObbefenPPUtils.toByte(phoneNum, false);
		// getMacBytes always returns six bytes, which land at offsets 4 through 9 next to the
		// customer ID at 10.
		byte[] macBytes = getMacBytes(macAddress);
		System.arraycopy(macBytes, 0, frame, 4, macBytes.length);
		frame[10] = customerId;

		frame[11] = cryptFlag;

		frame[34] = ObbefenPPUtils.toByte(eventType, true);
		frame[35] = ObbefenPPUtils.toByte(eventType, false);

		frame[36] = ObbefenPPUtils.toByte(payLoadLength, 0);
		frame[37] = ObbefenPPUtils.toByte(payLoadLength, 1);
		frame[38] = ObbefenPPUtils.toByte(payLoadLength, 2);
		frame[39] = ObbefenPPUtils.toByte(payLoadLength, 3);
		return frame;
	}

	/**
	 * 解析消息头
	 * 
	 * @param head
	 * @return
	 */
	public static FrameHead checkFrameHead(byte[] head, int length) {
		// Returns null only for a null array, a too-short array, a length other than FrameHeadLen,
		// or a negative payload length. A version, customer ID or crypt flag that does not match
		// is logged but still accepted.
		if (null == head) {
			LogUtil.d(TAG, "checkFrameHead  invalid head == null !!!");
			return null;
		}
		if ((head != null && head.length < length) || length != PrivateConstant.FrameHeadLen) {
			LogUtil.d(TAG, "checkFrameHead  invalid head length !!!");
			return null;
		}
		byte[] phoneNumBytes = new byte[2];
		AbstractApplication app = AbstractApplication.getContext();

		short version = ObbefenPPUtils.toShort(head[0], head[1]);
		if (version != app.getVersion()) {
			LogUtil.d(TAG, "checkFrameHead  error protocol version : ", version);
		}

		System.arraycopy(head, 2, phoneNumBytes, 0, 2);
		short phoneNum = ObbefenPPUtils.toShort(phoneNumBytes[0], phoneNumBytes[1]);

		byte customerId = head[10];

		if (customerId != app.getCustomerId()) {
			LogUtil.d(TAG, "checkFrameHead  error Customer ID : ", customerId);
		}

		byte cryptFlag = head[11];
		if (!(cryptFlag == PayLoadCrypted || cryptFlag == PayLoadUnCrypted)) {
			LogUtil.d(TAG, "checkFrameHead  error Crypt Flag : ", cryptFlag);
		}

		short eventType = ObbefenPPUtils.toShort(head[34], head[35]);

		// The four bytes are read as a signed int, so a top bit set in the length field yields a
		// negative value and the check below rejects it.
		int payLoadLength = ObbefenPPUtils.toInt(head[36], head[37], head[38], head[39]);
		LogUtil.d(TAG, "checkFrameHead PayLoadLength = ", payLoadLength);
		if (payLoadLength < 0) {
			LogUtil.d(TAG, "checkFrameHead  invalid PayLoadLength !!!");
			return null;
		}

		// Any flag byte other than PayLoadCrypted, including out-of-range values that were only
		// logged, is treated as unencrypted.
		boolean crypted = (cryptFlag == PayLoadCrypted);
		// The parsed phone number goes back through String.valueOf because the constructor takes
		// it as text and parses it again.
		return new FrameHead(version, customerId, eventType, String.valueOf(phoneNum), payLoadLength, crypted);
	}

	/**
	 * 将mac字符串转为byte数组
	 * 
	 * @param macString
	 * @return
	 */
	private static byte[] getMacBytes(String macString) {
		// Removes the '.' or ':' separators, then reads the remaining text as twelve hex
		// characters, two per byte. For example, "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF",
		// giving 0xAA, 0xBB and so on. With no address available, all six bytes stay zero. The
		// joined text needs at least twelve characters, or indexing past the array throws.
		byte[] macBytes = new byte[6];
		String[] macSplit;
		StringBuilder macSb = new StringBuilder(12);
		if (macString == null || "".equals(macString)) {
			LogUtil.d(TAG, "getMac error  :: mac address is null");
			macString = Tools.getMacAddress();
			if (macString == null || "".equals(macString))
				return macBytes;
		}

		if (macString.contains(".")) {
			macSplit = macString.split("\\.");
		} else
			macSplit = macString.split("\\:");

		for (int i = 0; i < macSplit.length; i++) {
			macSb.append(macSplit[i]);
		}

		byte[] mBytes = null;
		try {
			mBytes = macSb.toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return macBytes;
		}
		macBytes[0] = twoByteToMac(mBytes, 0);
		macBytes[1] = twoByteToMac(mBytes, 2);
		macBytes[2] = twoByteToMac(mBytes, 4);
		macBytes[3] = twoByteToMac(mBytes, 6);
		macBytes[4] = twoByteToMac(mBytes, 8);
		macBytes[5] = twoByteToMac(mBytes, 10);

		return macBytes;
	}

	private static byte twoByteToMac(byte[] sourceData, int index) {
		if (null == sourceData) {
			LogUtil.d(TAG, "twoByteToMac ourceData is null!");
			return 0;
		}
		// The first character gives the high nibble and the second the low one. For example,
		// 'A','B' gives (10 << 4) + 11 = 171, stored as byte 0xAB.
		return (byte) ((byte) (ascTobyte(sourceData[index]) << 4) + (ascTobyte(sourceData[index + 1])));
	}

	/**
	 * Digits map to 0 to 9, and letters count up from 10 starting at 'a' or 'A', so 'f' gives 15.
	 * Any other character maps to 0.
	 */
	private static byte ascTobyte(byte asc) {
		byte val = 0;
		if (asc >= '0' && asc <= '9') {
			val = (byte) (asc - '0');
		} else if (asc >= 'a' && asc <= 'z') {
			val = (byte) (asc - 'a' + 10);
		} else if (asc >= 'A' && asc <= 'Z') {
			val = (byte) (asc - 'A' + 10);
		}

		return val;
	}

}
