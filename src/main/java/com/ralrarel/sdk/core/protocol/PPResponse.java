package com.ralrarel.sdk.core.protocol;

import com.ralrarel.sdk.core.ObbefenPPUtils;
import com.ralrarel.sdk.utils.LogUtil;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

/**
 * Defines protocol numbers for server-to-client responses and an AbstractResponse subclass for
 * each. Each subclass's setData decodes the payload into a public Serializable result object.
 * Parsers of length-prefixed fields call checkFieldLength before copying, so a field that is
 * negative or runs past the array end throws IllegalArgumentException. The restart-register and
 * keep-alive responses ignore their payload.
 */
public class PPResponse {

	/* 服务器通知客户端重新发送消息 */
	public final static short EVT_MFCB_TO_UNIT_RESTART_REGISTER = -0x6e00;

	/* 消息中心登录注册处理应答指令 */
	public final static short ACK_MFCB_TO_UNIT_REGISTER = 0x5000;

	/* 消息中心心跳包应答指令 */
	public final static short ACK_MFCB_TO_UNIT_KEEP_ALIVE = 0x500f;

	/* 服务器通知客户端重新定义心跳超时时间 */
	public final static short ACK_CONSULT_KEEP_ALIVE_TIMEOUT = 0x5010;

	/* 消息中心发送加密信息给单元或客户端 */
	public final static short ACK_MFCB_TO_UNIT_CRYPT_INFO = 0x50B1;

	/* 现场单元PNP发现响应消息 */
	public final static short EVT_UNIT_PNP_ACK = -28414;

	/**
	 * Ensures a field of length bytes starting at offset fits inside data. For example, with
	 * length 10, offset 8 and field length 3, 8 + 3 = 11 exceeds 10 and it throws. Length bytes
	 * are signed, so a prefix of 0x80 or more reads as negative and is rejected here.
	 */
	private static void checkFieldLength(byte[] data, int offset, int length) {
		if (length < 0 || offset + length > data.length) {
			throw new IllegalArgumentException("invalid field length: " + length);
		}
	}

	/**
	 * PNP Response消息
	 * 
	 */
	static public class PPPnpDiscoverACK extends AbstractResponse {

		public PnpDiscoverACK pnpDiscoverACK = null;

		public PPPnpDiscoverACK(String address) {
			super(address, EVT_UNIT_PNP_ACK);
		}

		@Override
		public void setData(byte[] data) throws Exception {

			// The payload holds four length-prefixed fields in order: phone number, password, URL,
			// key. The length bytes themselves are read unchecked, so an empty array, or one that
			// ends right after a field, throws ArrayIndexOutOfBoundsException.
			pnpDiscoverACK = new PnpDiscoverACK();
			pnpDiscoverACK.phoneNumberLen = data[0];
			checkFieldLength(data, 1, pnpDiscoverACK.phoneNumberLen);
			pnpDiscoverACK.phoneNumber = new byte[pnpDiscoverACK.phoneNumberLen];
			int byteIndex = 1;
			// A byte counter is enough because checkFieldLength has already rejected negative
			// lengths, leaving at most 127.
			for (byte m = 0; m < pnpDiscoverACK.phoneNumberLen; m++) {
				pnpDiscoverACK.phoneNumber[m] = data[byteIndex++];

			}
			pnpDiscoverACK.passwordLen = data[byteIndex++];
			checkFieldLength(data, byteIndex, pnpDiscoverACK.passwordLen);
			pnpDiscoverACK.password = new byte[pnpDiscoverACK.passwordLen];
			for (byte m = 0; m < pnpDiscoverACK.passwordLen; m++) {
				pnpDiscoverACK.password[m] = data[byteIndex++];

			}
			pnpDiscoverACK.urlLen = data[byteIndex++];
			checkFieldLength(data, byteIndex, pnpDiscoverACK.urlLen);
			pnpDiscoverACK.url = new byte[pnpDiscoverACK.urlLen];
			for (byte m = 0; m < pnpDiscoverACK.urlLen; m++) {
				pnpDiscoverACK.url[m] = data[byteIndex++];
			}
			pnpDiscoverACK.keyLen = data[byteIndex++];
			checkFieldLength(data, byteIndex, pnpDiscoverACK.keyLen);
			pnpDiscoverACK.key = new byte[pnpDiscoverACK.keyLen];
			for (byte m = 0; m < pnpDiscoverACK.keyLen; m++) {
				pnpDiscoverACK.key[m] = data[byteIndex++];
			}

		}

	}

	public static class PnpDiscoverACK implements Serializable {

		private static final long serialVersionUID = 1L;
		public byte phoneNumberLen = 0;
		public byte[] phoneNumber = null;
		public byte passwordLen = 0;
		public byte[] password = null;
		public byte urlLen = 0;
		public byte[] url = null;
		public byte keyLen = 0;
		public byte[] key = null;

		/**
		 * True only when all four arrays exist and each matches its recorded length, as after a
		 * setData that completed without throwing.
		 */
		public boolean isCorrect() {
			return password != null && password.length == passwordLen
					&& phoneNumber != null
					&& phoneNumber.length == phoneNumberLen && url != null
					&& url.length == urlLen && key != null
					&& key.length == keyLen;
		}

	}

	/**
	 * Protocol Event :: 服务器通知客户端重新发送消息 Restart Registration
	 * class.
	 * 
	 */
	static public class PPRestartRegisterACK extends AbstractResponse {

		public PPRestartRegisterACK(String address) {
			super(address, EVT_MFCB_TO_UNIT_RESTART_REGISTER);
		}

		/**
		 * The payload is ignored; receiving this protocol number is the whole message.
		 */
		@Override
		public void setData(byte[] data) throws Exception {
		}
	}

	/**
	 * 
	 * Protocol Name :: 客户端向服务器发送心跳包应答指令
	 * 
	 */
	static public class PPKeepAliveACK extends AbstractResponse {

		public PPKeepAliveACK(String address) {
			super(address, ACK_MFCB_TO_UNIT_KEEP_ALIVE);
		}

		@Override
		public void setData(byte[] data) throws Exception {
		}
	}

	public static class KeepAliveTimeACK implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * Holds the derived value computed in setData, not the raw two bytes received.
		 */
		public short keepAliveTime;
	}

	/**
	 * 
	 * Protocol Name :: 服务器通知客户端重新定义心跳超时时间
	 * 
	 */
	static public class PPQueryKeepAliveTimeACK extends AbstractResponse {

		public KeepAliveTimeACK keepAliveTimeACK = null;

		public PPQueryKeepAliveTimeACK(String address) {
			super(address, ACK_CONSULT_KEEP_ALIVE_TIMEOUT);
		}

		@Override
		public void setData(byte[] data) throws Exception {
			keepAliveTimeACK = new KeepAliveTimeACK();
			// The first byte is the high one, giving an unsigned 16-bit value that is cast to
			// short, halved and reduced by 2. For example, 0x00, 0x3C gives 60 / 2 - 2 = 28.
			// Values of 0x8000 or more become negative before the division, so 0xFFFF gives -1 / 2
			// - 2 = -2.
			keepAliveTimeACK.keepAliveTime = (short) ((short) ((data[0] << 8) & 0xff00 | data[1] & 0xff) / 2 - 2);
		}
	}

	/**
	 * 
	 * Protocol Name :: 消息中心登录注册处理应答
	 * 
	 */
	static public class PPRegisterACK extends AbstractResponse {

		public RegisterACK registerACK = null;

		public PPRegisterACK(String address) {
			super(address, ACK_MFCB_TO_UNIT_REGISTER);
		}

		@Override
		public void setData(byte[] data) throws Exception {

			registerACK = new RegisterACK();

			// 第一个字节变量，1-登入成功同时返回数据内容，2-登录失败（附带失败码）
			if (data[0] == 0x01) {
				registerACK.registerStatus = data[0];
				int byteIndex = 1;
				registerACK.broadcastNumLen = data[byteIndex++];
				checkFieldLength(data, byteIndex, registerACK.broadcastNumLen);
				registerACK.broadcastNum = new byte[registerACK.broadcastNumLen];
				// byteIndex advances together with m, so after the loop it points at the next
				// length byte.
				for (byte m = 0; m < registerACK.broadcastNumLen; m++, byteIndex++)
					registerACK.broadcastNum[m] = data[byteIndex];
				registerACK.egwIpLen = data[byteIndex++];
				checkFieldLength(data, byteIndex, registerACK.egwIpLen);
				registerACK.egwIp = new byte[registerACK.egwIpLen];
				for (byte m = 0; m < registerACK.egwIpLen; m++, byteIndex++) {
					registerACK.egwIp[m] = data[byteIndex];
				}

				// The address is decoded only for the log line; registerACK keeps the raw bytes.
				try {
					LogUtil.d("PPResponse", "PPRegisterACK : ",
							new String(registerACK.egwIp, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

			} else if (data[0] == 0x02) {
				registerACK.registerStatus = data[0];
				// A failure response must hold at least two bytes, or this read throws.
				registerACK.registerFailedCode = data[1];
			} else {
				registerACK.registerStatus = data[0];
			}

		}
	}

	public static class RegisterACK implements Serializable {

		private static final long serialVersionUID = 1L;
		/**
		 * Register Status :: 1-登入成功；2-登入失败
		 */
		public byte registerStatus;
		/**
		 * 消息推送的订阅信息（第二 个字节变量为其长度）
		 */
		public byte broadcastNumLen = 0;

		public byte[] broadcastNum = null;

		/**
		 * Set only for status 2; on success the length fields and arrays are filled instead, and
		 * otherwise they keep their defaults of 0 and null.
		 */
		public byte registerFailedCode = 0;

		public byte egwIpLen = 0;

		public byte[] egwIp = null;
	}

	/**
	 * 
	 * 消息中心发送加密信息给单元或客户端
	 * 
	 */
	public static class PPConsultCryptACK extends AbstractResponse {

		public ConsultCryptACK cryptACK = null;

		public PPConsultCryptACK(String address) {
			super(address, ACK_MFCB_TO_UNIT_CRYPT_INFO);
		}

		@Override
		public void setData(byte[] data) throws Exception {

			cryptACK = new ConsultCryptACK();
			// A fixed 7-byte layout: flag, type, algorithm, then a 4-byte code book index. Java
			// evaluates the arguments left to right, so the four increments pass bytes 3 to 6 in
			// order. A shorter array throws ArrayIndexOutOfBoundsException.
			byte byteIndex = 0;
			cryptACK.cryptFlag = data[byteIndex++];
			cryptACK.cryptType = data[byteIndex++];
			cryptACK.cryptAlgorithm = data[byteIndex++];
			cryptACK.codeBookIndex = ObbefenPPUtils.toInt(data[byteIndex++],
					data[byteIndex++], data[byteIndex++], data[byteIndex++]);

		}
	}

	public static class ConsultCryptACK implements Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 * Filled in wire order by PPConsultCryptACK.setData.
		 */
		public byte cryptFlag;
		public byte cryptType;
		public byte cryptAlgorithm;
		public int codeBookIndex;
	}

}
