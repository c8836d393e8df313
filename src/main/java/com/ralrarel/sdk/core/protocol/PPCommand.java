/*
 * Defines protocol numbers for client-to-server commands and one AbstractCommand subclass per
 * command. Each constructor binds its protocol number through the base class. Each getData builds
 * the payload in one of three ways: length-prefixed strings, fixed-width fields, or, for
 * PPReportDeviceTokenCMD2X, the inherited GsonUtil conversion of the object. PPKeepAliveCMD sends
 * no payload and returns null.
 */
package com.ralrarel.sdk.core.protocol;

import com.google.gson.annotations.Expose;
import com.ralrarel.sdk.core.ObbefenPPUtils;

/**
 * 客户端发出的指令
 */
public class PPCommand {

	/* iphone上报设备pushtoken给消息中心 */
	public static final short EVT_IPHONE_TO_MFCB_REPORT_DEVICE_TOKEN = -28639;

	/**
	 * iphone上报设备pushtoken给消息中心(2.x)指令
     */
	public static final short EVT_IPHONE_TO_MFCB_REPORT_DEVICE_TOKEN_2X = -28593;

	/* 现场单元PNP发现消息 */
	public static final short EVT_UNIT_PNP_DISCOVER = -28415;

	/* 客户端向服务器发送注册指令 */
	public static final short CMD_IDP_TO_MFCB_REGISTER = 0x1000;

	/* 客户端向服务器发送心跳包指令 */
	public static final short CMD_IDP_TO_MFCB_KEEP_ALIVE = 0x100f;

	/* 通知协商心跳超时时间 */
	public static final short CMD_CONSULT_KEEP_ALIVE_TIMEOUT = 0x1010;

	/* 单元或客户端协商加密信息 */
	public final static short CMD_UNIT_TO_MFCB_CRYPT_INFO = 0x10b1;

	/**
	 * iphone上报设备pushtoken指令
	 */
	public static class PPReportDeviceTokenCMD extends AbstractCommand {

		private String deviceToken; // ios消息推送token
		private String deviceLanguage; // 设备语言

		/**
		 * @param address
		 * @param deviceToken ios消息推送token
		 * @param deviceLanguage 设备语言
         */
		public PPReportDeviceTokenCMD(String address, String deviceToken, String deviceLanguage) {
			super(address, EVT_IPHONE_TO_MFCB_REPORT_DEVICE_TOKEN);
			this.deviceToken = deviceToken;
			this.deviceLanguage = deviceLanguage;
		}

		/**
		 * The layout is [token length][token][language length][language], with each length in one
		 * byte. For example, a 3-byte token and a 2-byte language give 2 + 3 + 2 = 7 bytes: 3,
		 * token, 2, language. The byte cast keeps only the low 8 bits, so a field over 255 bytes
		 * records a wrong length.
		 */
		@Override
		public byte[] getData() throws Exception {
			byte[] tokenBuffer = ObbefenPPUtils.StringToUTF8Byte(deviceToken);
			byte[] languageBuffer = ObbefenPPUtils.StringToUTF8Byte(deviceLanguage);

			byte[] cmdData = new byte[2 + tokenBuffer.length + languageBuffer.length];
			int byteIndex = 0;
			cmdData[byteIndex++] = ((byte) tokenBuffer.length);
			System.arraycopy(tokenBuffer, 0, cmdData, byteIndex, tokenBuffer.length);
			byteIndex += tokenBuffer.length;
			cmdData[byteIndex++] = ((byte) languageBuffer.length);
			System.arraycopy(languageBuffer, 0, cmdData, byteIndex, languageBuffer.length);

			return cmdData;
		}
	}

	/**
	 *  iphone上报设备pushtoken指令 2.0以上版本
     */
	public static class PPReportDeviceTokenCMD2X extends AbstractCommand {
		/**
		 * This class has no getData override, so its payload is the whole object passed through
		 * AbstractCommand.getData and GsonUtil.toJson. The fields below are what that conversion
		 * reads.
		 */
		@Expose
		private String push_type = null; // 推送平台
		@Expose
		private String platform = null; // 推送平台是否为正式版本 1
		@Expose
		private String bundleID = null; // 包名（UTF8编码）
		@Expose
		private String registration_id = null; // 设备码
		@Expose
		private String alias_id = null; // 别名,非必填
		@Expose
		private String language = null; // 消息推送语言
		@Expose
		private String appKey = null;

		@Expose
		private String masterSecret = null;

        @Expose
        private String mi_activity; // 小米推送所需字段

        @Expose
        private boolean mipush; // 是否为小米推送

        /**
         * 是否为小米推送平台
         * @param ismipush
         * @param log
         */
		public void setMiPush(boolean ismipush, String log) {
			// Both values are used only if set before getData is called; until then mipush is
			// false and mi_activity is null.
			mipush = ismipush;
			mi_activity = log;
		}

		/**
		 * @param langague
		 * @param push_type 推送平台
		 * @param platform  推送平台是否为正式版本 1
		 * @param bundleID 包名（UTF8编码）
		 * @param registration_id  jpush的设备ID
		 * @param alias_id 别名,非必填
         */
		public PPReportDeviceTokenCMD2X(String address, String langague, String push_type, String platform, String bundleID, String registration_id, String alias_id) {
			super(address, EVT_IPHONE_TO_MFCB_REPORT_DEVICE_TOKEN_2X);
			this.language = langague;
			this.push_type = push_type;
			this.platform = platform;
			this.bundleID = bundleID;
			this.registration_id = registration_id;
			this.alias_id = alias_id;
		}

		/**
		 * appKey and masterSecret stay null unless set, and must be set before getData for the
		 * conversion to include their values.
		 */
		public void setAppKey(String appKey) {
			this.appKey = appKey;
		}

		public void setMasterSecret(String masterSecret) {
			this.masterSecret = masterSecret;
		}
	}

	/**
	 * 现场单元PNP发现消息
	 * 
	 */
	public static class PPPnpDiscverCMD extends AbstractCommand {

		/**
		 * 设备类型
		 */
		private byte unitType = 0x0;
		/**
		 * 设备子类型
		 */
		private byte unitSubType = 0x0;

		public PPPnpDiscverCMD(String address, byte unitType, byte subType) {
			super(address, EVT_UNIT_PNP_DISCOVER);
			this.unitType = unitType;
			this.unitSubType = subType;
		}

		/**
		 * Exactly two bytes: the unit type, then the subtype.
		 */
		@Override
		public byte[] getData() throws Exception {
			byte[] data = new byte[2];
			data[0] = unitType;
			data[1] = unitSubType;
			return data;
		}
	}

	/**
	 * 客户端登录注册指令
	 * 
	 */
	public static final class PPRegisterCMD extends AbstractCommand {

		/**
		 * 登录用户名,推送中的subClientID值
		 */
		private String username = "";

		/**
		 * 登录密码
		 */
		private String password = "";

		/**
		 * 设备类型
		 */
		private byte deviceType = 0;

		/**
		 * app版本号，推送时为token，视频中为cliendId
		 */
		private String appVersion = "";

		/**
		 * @param address
		 *            通讯服务器地址,如果使用默认通讯服务器,则传入空串
		 * @param user
		 *            登录用户名,推送中的subClientID值
		 * @param pwd
		 *            登录密码
		 * @param deviceType
		 *            设备类型 1-Android 2-IPhone
		 * @param appVersion
		 *            app版本号，推送时为token，视频中为cliendId
		 */
		public PPRegisterCMD(String address, String user, String pwd, byte deviceType, String appVersion) {
			super(address, CMD_IDP_TO_MFCB_REGISTER);
			username = user;
			password = pwd;
			this.deviceType = deviceType;
			this.appVersion = appVersion;
		}

		/**
		 * Returns this class's own username field, which hides the one in BaseProtocol. A later
		 * setUsername on the base therefore does not change this value or the registered user name
		 * in the payload.
		 */
		@Override
		public String getUsername() {
			return username;
		}

		/**
		 * The layout is [user len][user][pwd len][pwd][deviceType][version len][version][address
		 * len][address]. The 5 extra bytes are the four length bytes plus deviceType. For example,
		 * a 4-byte user, a 6-byte password, a 3-byte version and an empty address give 5 + 4 + 6 +
		 * 3 + 0 = 18 bytes. Each length is cast to one byte, so a field over 255 bytes records a
		 * wrong length.
		 */
		@Override
		public byte[] getData() throws Exception {
			byte[] userBuffer = ObbefenPPUtils.StringToUTF8Byte(username);
			byte[] pwdBuffer = ObbefenPPUtils.StringToUTF8Byte(password);
			byte[] versionBuffer = ObbefenPPUtils.StringToUTF8Byte(appVersion);
			byte[] addressBuffer = ObbefenPPUtils.StringToUTF8Byte(getAddress());
			byte[] cmdData = new byte[5 + userBuffer.length + pwdBuffer.length + versionBuffer.length + addressBuffer.length];
			int byteIndex = 0;
			// 登入用户名
			cmdData[byteIndex++] = ((byte) userBuffer.length);
			System.arraycopy(userBuffer, 0, cmdData, byteIndex, userBuffer.length);
			byteIndex += userBuffer.length;
			// 登入密码
			cmdData[byteIndex++] = ((byte) pwdBuffer.length);
			System.arraycopy(pwdBuffer, 0, cmdData, byteIndex, pwdBuffer.length);
			byteIndex += pwdBuffer.length;
			// 设备类型
			cmdData[byteIndex++] = deviceType;
			// app版本号
			cmdData[byteIndex++] = ((byte) versionBuffer.length);
			System.arraycopy(versionBuffer, 0, cmdData, byteIndex, versionBuffer.length);
			byteIndex += versionBuffer.length;
			// 客户端请求中心的IP地址
			cmdData[byteIndex++] = ((byte) addressBuffer.length);
			System.arraycopy(addressBuffer, 0, cmdData, byteIndex, addressBuffer.length);
			return cmdData;
		}
	}

	/**
	 * Request the server to transmit the keep alive packet interval time class.
	 * 
	 */
	public static final class PPQueryKeepAliveTimeCMD extends AbstractCommand {

		/**
		 * Client sends keepalive interval time to EGW.
		 */
		private short keepAliveTime;


		/**
		 * Instantiates a new PP query keepalive time request.
		 */
		public PPQueryKeepAliveTimeCMD(String address, short time) {
			super(address, CMD_CONSULT_KEEP_ALIVE_TIMEOUT);
			keepAliveTime = time;
		}

		/**
		 * Two bytes of the short, in the same order FrameHead uses for its two-byte fields.
		 */
		@Override
		public byte[] getData() throws Exception {
			return new byte[] { ObbefenPPUtils.toByte(keepAliveTime, true),
					ObbefenPPUtils.toByte(keepAliveTime, false) };
		}
	}

	/**
	 * 
	 * 客户端向服务器发送心跳包指令
	 * 
	 */
	public static final class PPKeepAliveCMD extends AbstractCommand {

		/**
		 * @param address
		 *            通讯服务器地址,如果使用默认通讯服务器,则传入空串
		 */
		public PPKeepAliveCMD(String address) {
			super(address, CMD_IDP_TO_MFCB_KEEP_ALIVE);
		}

		/**
		 * There is no payload, so callers get null here rather than an empty array and must handle
		 * that.
		 */
		@Override
		public byte[] getData() throws Exception {
			return null;
		}

	}

	/**
	 * 单元或客户端申请协商加密信息请求
	 *
	 */
	public final static class PPConsultCryptCMD extends AbstractCommand {

		/**
		 * 0--不支持 1--支持
		 */
		private byte cryptSupport;

		/**
		 * 0--AES加密方式 1--Code Book加密方式
		 **/
		private byte cryptType;

		/**
		 * 0--Default crypt algorithm(default 0) 1--CRC64
		 */
		private byte cryptAlgorithm;

		/**
		 * 密码本可使用索引号最小值
		 */
		private int codeBookMinIndex;

		/**
		 * 密码本可使用索引号最大值
		 */
		private int codeBookMaxIndex;

		public PPConsultCryptCMD(String address, byte cryptSupport, byte cryptType, byte cryptAlgorithm, int codeBookMin, int codeBookMax) {
			super(address, CMD_UNIT_TO_MFCB_CRYPT_INFO);
			this.cryptSupport = cryptSupport;
			this.cryptType = cryptType;
			this.cryptAlgorithm = cryptAlgorithm;
			this.codeBookMinIndex = codeBookMin;
			this.codeBookMaxIndex = codeBookMax;
		}

		/**
		 * Builds 11 bytes: support at 0, type at 1, algorithm at 2, the minimum index at 3 to 6
		 * and the maximum index at 7 to 10, each index converted by to4Bytes.
		 */
		public byte[] getData() throws Exception {

			byte[] data = new byte[1 + 1 + 1 + 4 + 4];
			int index = 0;
			data[index++] = cryptSupport;
			data[index++] = cryptType;
			data[index++] = cryptAlgorithm;
			byte[] buffers = ObbefenPPUtils.to4Bytes(codeBookMinIndex);
			System.arraycopy(buffers, 0, data, index, buffers.length);
			index += buffers.length;
			buffers = ObbefenPPUtils.to4Bytes(codeBookMaxIndex);
			System.arraycopy(buffers, 0, data, index, buffers.length);
			index += buffers.length;

			return data;
		}
	}

}
