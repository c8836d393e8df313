package xpod.longtooth;

import java.net.Inet4Address;
import java.net.InetAddress;

/**
 * Implements the Decoder hooks for the node's registration with its switch server and for device
 * events. An announce is answered with an authorized request. The register ack stores remoteId and
 * the server address and sets SwitchLink.state to 10. The switch-dock reply decrypts the
 * registration, builds the packet header from remoteId and sets the state to 60; a time reply sets
 * it to 80. onSwitchDock reads the remoteId stored by onRegisterRequestAck, so that ack must
 * arrive first. Device errors become runtime events, and broadcasts from other valid nodes go to
 * their channel's listener.
 */
final class LongToothDecoder extends Decoder<Endpoint> {
	private long lanId;
	/**
	 * Set by onRegisterRequestAck; 0 until then.
	 */
	private int remoteId;
	private LongToothPeer config;

	LongToothDecoder(LongToothPeer config, long lanId) {
		super();
		this.config = config;
		this.lanId = lanId;
	}

	@Override
	final void onDeviceEvent(int remoteToken, byte entryAction, byte errorType, byte[] extraData) {
		Object attachment = null;
		// Actions -1 and 1 enqueue an event only for error type 1.
		if (entryAction == -1) {
			if (errorType == 1) {
				LongToothRuntime.enqueueEvent(131074, null,
						Arguments.create());
			}
		} else if (entryAction == 1) {
			if (errorType == 1) {
				LongToothRuntime.enqueueEvent(163841, null,
						Arguments.create().add(extraData));
			}
		} else if (entryAction == 2) {
			// The node address is read from the start of extraData.
			PeerChannel session = LongToothRuntime.findNode(new NodeAddress(extraData, 0));
			if (session != null) {
				session.failPending();
			}
		} else if (entryAction == 3) {
			// extraData holds the error code and its detail. Some codes look up the token negated.
			// One event is enqueued for every action-3 record, with a null attachment when no
			// branch set one.
			byte errorCode = extraData[0];
			byte errorCodeDetail = extraData[1];
			Arguments arguments = Arguments.create();

			if (errorCode == 4) {
				if (errorCodeDetail == 1) {
					ServiceResponseImpl response = LongToothRuntime.removeSession(-remoteToken);
					response.getNode().setCurrentId(null);
					attachment = response.getAttachment();
				} else if (errorCodeDetail == -1) {

				} else if (errorCodeDetail == 2) {
					DataSource stream = LongToothRuntime.findRequest(-remoteToken);
					if (stream != null)
						attachment = stream.getAttachment();
				}
			} else if (errorCode == 8) {
				if (errorCodeDetail == 2) {
					DataSource stream = LongToothRuntime.findRequest(remoteToken);
					arguments.add(stream.getSession().getLtId().toString());
					attachment = stream.getAttachment();
				}
			} else if (errorCode == 6) {
				DataSource stream = LongToothRuntime.findRequest(-remoteToken);
				arguments.add(stream.getSession().getLtId().toString());
				attachment = stream.getAttachment();
				// Code 6 also enqueues a progress event with 0 bytes.
				LongToothRuntime.enqueueEvent(393217, attachment, Arguments.create().add(0L));
			} else if (errorCode == 7) {
				DataDestination destination = LongToothRuntime.findDestination(remoteToken);
				attachment = destination;
				arguments.add(destination.getNode().getLtId().toString());
			}
			LongToothRuntime.enqueueEvent(163844, attachment, arguments);
		}
	}

	@Override
	final void onSwitchDock(Endpoint localEndpoint, Endpoint remoteEndpoint, byte[] config) {
		try {
			LTArguments arguments = LTArguments.parse(config);
			// Member 0 is the encrypted registration; member 1 is saved as a license only when
			// there are exactly two members.
			byte[] encryptBytes = new byte[arguments.getMemberSize(0)];
			arguments.getBytes(0, encryptBytes, 0);
			if (arguments.getMemberCount() == 2) {
				byte[] licenseBytes = new byte[arguments.getMemberSize(1)];
				arguments.getBytes(1, licenseBytes, 0);
				LicenseManager.saveLicense(this.config.getAppId(), this.config.getNetworkId(), licenseBytes);
			}

			// The decrypted ints are the app state, the sequence number and the registration.
			LTArguments infoArguments = LTArguments.parse(CryptoBytes.desDecrypt(encryptBytes, LongToothRuntime.getKeyBytes()));
			int appState = infoArguments.getInt(0);
			int sequenceNo = infoArguments.getInt(1);
			LongToothRuntime.switchRegistration(infoArguments.getInt(2));
			LongToothRuntime.setHeader(new PacketHeader(remoteId, sequenceNo));

			// Both paths set the app state; the debug path also refreshes the LAN and enqueues a
			// different event.
			if (LongToothRuntime.isDebugEnabled()) {
				LongToothRuntime.setAppState(appState, true);
				LongToothRuntime.refreshLan();
				LongToothRuntime.enqueueEvent(131079, null, Arguments.create());
			} else {
				LongToothRuntime.setAppState(appState, true);
				LongToothRuntime.enqueueEvent(131073, null, Arguments.create());
			}
			this.config.getSwitchLink().state = 60;
			LongToothRuntime.logInfo("LTDecoder", "onSwitchDockAck", "%s", LongToothRuntime.getHeader());
		} catch (Exception e) {
			// A parse or decrypt failure is logged and the link state is left unchanged.
			e.printStackTrace();
			Logger.debug(getClass().getName() + ".onSwitchDockAck", e.getMessage());
		}
	}

	@Override
	final void onNodeInfo(PacketHeader requestHeader, NodeAddress nodeId) {
		PeerChannel session = LongToothRuntime.findNode(nodeId);
		if (session != null)
			session.setCurrentId(requestHeader);
	}

	@Override
	final void onAnnounce(Endpoint localEndpoint, Endpoint remoteEndpoint, int remoteKey, int mask, byte[] keyBytes) {
		// The directory key is saved only when bytes were sent; the reply then loads the stored
		// license and directory key.
		if (keyBytes.length > 0)
			LicenseManager.saveDirectoryKey(keyBytes);
		int appId = this.config.getAppId();
		int networkId = this.config.getNetworkId();
		PacketWriter.sendAuthorizedRequest(localEndpoint, remoteEndpoint, lanId, remoteKey, mask, appId, networkId,
				this.config.getSharedKey(), LongToothRuntime.getKeyBytes(), LicenseManager.getDeviceKey(),
				LicenseManager.loadLicense(appId, networkId), LicenseManager.loadDirectoryKey());
	}

	@Override
	final void onRegisterRequestAck(byte[] config) {
		try {
			LTArguments arguments = LTArguments.parse(CryptoBytes.desDecrypt(config, LongToothRuntime.getKeyBytes()));
			int appState = arguments.getInt(0);
			LongToothRuntime.setAppState(appState, false);
			// App state 0 is recorded, but the link and remoteId are left as they were.
			if (appState != 0) {
				remoteId = arguments.getInt(1);
				byte[] addressBytes = new byte[4];
				// The int is written as 4 bytes and read back as an IPv4 address.
				CryptoBytes.putInt(arguments.getInt(2), addressBytes);
				InetAddress remoteHost = Inet4Address.getByAddress(addressBytes);
				int remotePort = arguments.getInt(3);

				LongToothPeer.SwitchLink link = this.config.getSwitchLink();
				link.serverAddress = remoteHost;
				link.serverPort = remotePort;
				this.config.getSwitchLink().state = 10;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.debug(getClass().getName() + ".onRegisterRequestAck", e.getMessage());
		}
	}

	@Override
	final void onTimeEvent(long replyTime) {
		this.config.getSwitchLink().state = 80;
		LongToothRuntime.enqueueEvent(131077, null, Arguments.create().add(replyTime));
	}

	@Override
	final void onBroadcast(byte[] packet, int length) {
		NodeAddress senderId = new NodeAddress(packet, 21);
		// Broadcasts from an invalid node or from this node itself are ignored.
		if (senderId.isValid() && !LongToothRuntime.getRegistration().equals(senderId)) {
			int broadcastId = CryptoBytes.readIntAt(packet, 33);
			// The name length is the low 8 bits of the int at 37, and the name starts at 38. For
			// example, length 60 with a 10-byte name leaves 12 channel bytes from 48.
			int channelNameSize = CryptoBytes.readIntAt(packet, 37) & 0xFF;
			String channelName = new String(packet, 38, channelNameSize);
			byte[] channelBytes = new byte[length - 38 - channelNameSize];
			CryptoBytes.copyBytes(channelBytes, 0, packet, 38 + channelNameSize, channelBytes.length);
			LongToothBroadcastListener listener = LongToothRuntime.findBroadcastListener(channelName);
			if (listener != null)
				this.config.getDispatcher().enqueueListenerBroadcast(broadcastId, senderId, channelName, channelBytes, listener);
		}
	}
}
