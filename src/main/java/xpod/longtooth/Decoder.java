/*
 * Splits a stream of length-prefixed frames into packets and dispatches each one by the record
 * type at byte 18 and the action at byte 19. Packets go to DataSource and DataDestination objects
 * found through the runtime, to PacketWriter for replies, or to the abstract hooks a subclass
 * implements. onReceive holds an unfinished frame in a per-instance buffer between calls, so bytes
 * from separate streams must not be mixed in one instance. Most branches read a token at 14,
 * headers at 8 and 2, and act only when byte 20 is 1.
 */
package xpod.longtooth;

import java.net.SocketAddress;

abstract class Decoder<T extends Endpoint> {
	private byte[] packet = null;
	private byte[] buffer;
	/**
	 * Number of bytes of an unfinished frame held at the start of buffer; 0 means nothing is held.
	 */
	private int packetLength;

	Decoder() {
		this.buffer = new byte[131072];
		this.packetLength = 0;
	}

	final void reset() {
		// Drops any held bytes, so the next onReceive parses its datagram from the start.
		this.packetLength = 0;
	}

	final void onReceive(byte[] datagram, int length, T localEndpoint, T remoteEndpoint, SocketAddress socketAddress) {
		// With nothing held, the datagram is parsed in place. One or two bytes are too few to read
		// a length, so they are saved for the next call.
		if (this.packetLength == 0) {
			this.packet = datagram;
			if (length == 2) {
				this.buffer[0] = datagram[0];
				this.buffer[1] = datagram[1];
			} else if (length == 1)
				this.buffer[0] = datagram[0];
		} else {
			// Held bytes exist, so the new bytes are appended after them and parsing runs on the
			// buffer, which holds at most 131072 bytes.
			CryptoBytes.copyBytes(this.buffer, this.packetLength, datagram, 0, length);
			this.packetLength += length;
			this.packet = this.buffer;
			length = this.packetLength;
		}
		int offset = 0;
		while (length > 2) {
			// Frame length is 2 plus the low 16 bits of the int at the frame start. For example, a
			// value of 98 gives a 100-byte frame.
			int size = 2 + (CryptoBytes.readIntAt(this.packet, offset) & 0xFFFF);
			// The frame is incomplete: its bytes are moved to the start of buffer and their count
			// becomes packetLength below.
			if (length < size) {
				CryptoBytes.copyBytes(this.buffer, 0, this.packet, offset, length);
				break;
			}
			byte[] chunkBytes = new byte[size];
			CryptoBytes.copyBytes(chunkBytes, 0, this.packet, offset, size);
			try {
				// Frames decoded here get a null socket address. An exception is caught so that
				// later frames in the same datagram are still decoded.
				decodePacket(chunkBytes, size, localEndpoint, remoteEndpoint, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			offset += size;
			length -= size;
			// The loop stops at two or fewer bytes, so those bytes are copied into buffer before
			// packet, which may be the caller's array, is released.
			if (length == 2 || length == 1) {
				this.buffer[0] = this.packet[offset];
				if (length == 2)
					this.buffer[1] = this.packet[offset + 1];
			}
		}
		this.packetLength = length;
	}

	/**
	 * length is the frame size; for frames cut by onReceive it equals packet.length.
	 */
	final void decodePacket(byte[] packet, int length, T localEndpoint, T remoteEndpoint, SocketAddress socketAddress) {
		byte recordType = packet[18];
		byte entryAction = packet[19];
		LongToothRuntime.logDebug(getClass().getName(), "decode", "decode:type=1%s,action=2%s,length=3%s", recordType,
				entryAction, length);
		// Data block in the layout DataSource.run builds: window sequence at 19, block index at
		// 23, payload from 24.
		if (recordType == 6) {
			DataDestination dest = LongToothRuntime.findDestination(CryptoBytes.readIntAt(packet, 14));
			if (dest != null)
				dest.writeBlock(CryptoBytes.readIntAt(packet, 19), packet[23], packet, 24, length - 24);
			return;
		}
		// Request for a window by the sequence at 19; the bytes from 23 are one resend flag per
		// block, passed to onData.
		if (recordType == 7) {
			DataSource source = LongToothRuntime.findRequest(CryptoBytes.readIntAt(packet, 14));
			if (source != null)
				source.onData(new PacketHeader(packet, 8), new PacketHeader(packet, 2), CryptoBytes.readIntAt(packet, 19),
					packet, 23, length - 23, socketAddress);
			return;
		}
		if (recordType == 10) {
			if (entryAction == 1) {
				DataDestination dest = LongToothRuntime.findDestination(CryptoBytes.readIntAt(packet, 14));
				if (dest != null)
					dest.queueBlock(packet, 20, length - 20);
			}
		} else if (recordType == 8) {
			// End-of-block marker, which DataSource.run builds when a read returns 0: sequence at
			// 20 and block index at 24.
			if (entryAction == -2) {
				DataDestination dest = LongToothRuntime.findDestination(CryptoBytes.readIntAt(packet, 14));
				if (dest != null)
					dest.writeBlock(CryptoBytes.readIntAt(packet, 20), packet[24], packet, 25, 1400);
			} else if (entryAction == 2) {
				if (packet[20] == 1) {
					DataDestination dest = LongToothRuntime.findDestination(CryptoBytes.readIntAt(packet, 14));
					System.out.println("STREAM_INCOMPLETE_ACTION %s" + socketAddress);
					if (dest != null)
						dest.finishBlock();
				}
			} else if (entryAction == 1) {
				// The ack is sent even when no source is registered for the token, so the sender
				// still gets an answer.
				if (packet[20] == 1) {
					int requestToken = CryptoBytes.readIntAt(packet, 14);
					DataSource source = LongToothRuntime.findRequest(requestToken);
					LongToothRuntime.logDebug(getClass().getName(), "decode", "STREAM_COMPLETE_ACTION %s", source);
					if (source == null) {
						PacketHeader requestHeader = new PacketHeader(packet, 8);
						PacketHeader replyHeader = new PacketHeader(packet, 2);
						PacketWriter.sendStreamCompleteAck(localEndpoint, remoteEndpoint, requestHeader, replyHeader, requestToken,
							socketAddress);
					} else
						source.onStreamComplete(new PacketHeader(packet, 8), new PacketHeader(packet, 2),
							socketAddress);
				}
			} else if (entryAction == -1) {

			}
		} else if (recordType == 5) {
			// Chunk payload starts at 21. When receiveChunk returns true, a task is submitted
			// according to the destination's concrete type. An unknown token gets a
			// sendArgumentsComplete reply.
			if (entryAction == 1) {
				if (packet[20] == 1) {
					int payloadOffset = 21;
					int payloadSize = length - payloadOffset;

					int requestToken = CryptoBytes.readIntAt(packet, 14);
					DataDestination dest = LongToothRuntime.findDestination(requestToken);
					if (dest != null) {
						if (dest.receiveChunk(packet, payloadOffset, payloadSize, socketAddress)) {
							if (dest instanceof ServiceRequestImpl) {
								ServiceRequestImpl request = (ServiceRequestImpl) dest;
								DataBlock.submitTask(new RequestTask(request, socketAddress));
							} else if (dest instanceof ServiceResponseImpl) {
								ServiceResponseImpl response = (ServiceResponseImpl) dest;
								DataBlock.submitTask(new ResponseTask(response, socketAddress));
							}
						}
					} else {
						PacketHeader requestHeader = new PacketHeader(packet, 8);
						PacketHeader replyHeader = new PacketHeader(packet, 2);
						PacketWriter.sendArgumentsComplete(localEndpoint, remoteEndpoint, requestHeader, replyHeader, requestToken,
								socketAddress);
					}
				}
			} else if (entryAction == -1) {
				if (packet[20] == 1) {
					DataSource source = LongToothRuntime.findRequest(CryptoBytes.readIntAt(packet, 14));
					if (source != null)
						source.sendNextChunk(new PacketHeader(packet, 8), new PacketHeader(packet, 2),
								socketAddress);
				}
			} else if (entryAction == 2) {
				if (packet[20] == 1) {
					DataSource source = LongToothRuntime.findRequest(CryptoBytes.readIntAt(packet, 14));
					if (source != null)
						source.setStreamReady();
				}
			} else if (entryAction == -2) {
				if (packet[20] == 1) {
					DataDestination dest = LongToothRuntime.findDestination(CryptoBytes.readIntAt(packet, 14));
					if (dest != null)
						dest.requestNextChunk(socketAddress);
				}
			}

		} else if (recordType == 4) {
			// Layout: node id at 33, reply token at 45, window size at 53, name length at 54, then
			// the name, the total size and the payload. For example, a 5-byte name gives
			// requestOffset 60, the total size at 60 to 63 and the payload from 64.
			if (entryAction == 1) {
				if (packet[20] == 1) {
					int payloadSize;
					// the service name (length at byte 54) starts at byte 55, followed by the total size
					int requestOffset = 21 + 2 + 32 + (packet[54] & 0xFF);

					payloadSize = length - (requestOffset + 4);
					byte[] payloadBytes = new byte[payloadSize];
					int totalSize = CryptoBytes.readIntAt(packet, requestOffset);
					// A first piece larger than the declared total is dropped without a reply.
					if (totalSize < payloadBytes.length)
						return;
					CryptoBytes.copyBytes(payloadBytes, 0, packet, requestOffset + 4, payloadBytes.length);

					PacketHeader requestHeader = new PacketHeader(packet, 8);
					NodeAddress sourceId = new NodeAddress(packet, 33);
					PacketHeader replyHeader = new PacketHeader(packet, 2);
					int requestToken = CryptoBytes.readIntAt(packet, 14);
					int replyToken = CryptoBytes.readIntAt(packet, 45);
					byte windowSize = packet[53];
					String serviceName = new String(packet, 21 + 2 + 32, packet[21 + 2 + 32 - 1] & 0xFF);

					Service service = LongToothRuntime.findService(serviceName);
					if (service != null) {
						ServiceRequestImpl request = (ServiceRequestImpl) LongToothRuntime
								.findDestination(requestToken);
						// A request token that is already registered is answered by sendTo and no
						// second request is made.
						if (request != null) {
							request.sendTo(socketAddress);
							System.out.println("LTServiceRequest is existed " + requestToken);
							return;
						}
						PeerChannel session = LongToothRuntime.createNode(sourceId, localEndpoint, remoteEndpoint);
						session.setCurrentId(requestHeader);

						if (socketAddress != null)
							session.setRemoteAddress(socketAddress);
						request = new ServiceRequestImpl(session, serviceName, service, replyToken);
						request.configure(remoteEndpoint, localEndpoint, requestHeader, replyHeader, requestToken,
								windowSize);

						LongToothRuntime.registerDestination(request);
						// If the whole payload came in this packet, the task starts now. Otherwise
						// a buffer of totalSize is allocated and this piece is its first chunk.
						if (totalSize == payloadBytes.length) {
							request.setArguments(payloadBytes, payloadBytes.length, payloadBytes.length);
							DataBlock.submitTask(new RequestTask(request, socketAddress));
						} else {
							request.setArguments(new byte[totalSize], 0, totalSize);
							request.receiveChunk(payloadBytes, 0, payloadBytes.length, socketAddress);
						}
					} else {
						// An unknown service name gets a not-found reply carrying the name, and an
						// event is enqueued.
						byte[] replyBuffer = serviceName.getBytes();
						PacketWriter.sendServiceNotFound(localEndpoint, replyHeader, remoteEndpoint, requestHeader,
								replyToken, (byte) 4, replyBuffer, socketAddress);
						LongToothRuntime.enqueueEvent(262146, null,
								Arguments.create().add(serviceName));
					}
				}
			} else if (entryAction == -1) {
				System.out.println("SERVICE_REQUEST_ACK_ACTION");
				if (packet[20] == 1) {
					DataSource source = LongToothRuntime.findRequest(CryptoBytes.readIntAt(packet, 14));
					if (source != null)
						source.setReady();
				}
			} else if (entryAction == 2) {
				if (packet[20] == 1) {
					int payloadSize;
					int sessionToken = CryptoBytes.readIntAt(packet, 14);
					// Response layout: window size at 25, total size at 26 and payload from 30.
					int dataOffset = 14 + 4 + 8;

					payloadSize = length - (dataOffset + 4);
					byte[] payloadBytes = new byte[payloadSize];
					CryptoBytes.copyBytes(payloadBytes, 0, packet, dataOffset + 4, payloadBytes.length);

					PacketHeader requestHeader = new PacketHeader(packet, 8);
					PacketHeader replyHeader = new PacketHeader(packet, 2);
					int totalSize = CryptoBytes.readIntAt(packet, 14 + 4 + 8);
					if (totalSize < payloadBytes.length)
						return;
					byte windowSize = packet[14 + 4 + 8 - 1];

					// The first copy takes the pending session out, configures it and registers
					// it. A repeat finds it as a destination and resends. If neither exists, only
					// an ack is sent.
					ServiceResponseImpl response = LongToothRuntime.removeSession(sessionToken);
					if (response != null) {
						response.configure(remoteEndpoint, localEndpoint, requestHeader, replyHeader, sessionToken, windowSize);
						LongToothRuntime.registerDestination(response);
						if (totalSize == payloadBytes.length) {
							response.setArguments(payloadBytes, payloadBytes.length, payloadBytes.length);
							DataBlock.submitTask(new ResponseTask(response, socketAddress));
						} else {
							response.setArguments(new byte[totalSize], 0, totalSize);
							response.receiveChunk(payloadBytes, 0, payloadBytes.length, socketAddress);
						}
					} else {
						response = (ServiceResponseImpl) LongToothRuntime.findDestination(sessionToken);
						if (response == null) {
							PacketWriter.sendServiceResponseAck(localEndpoint, remoteEndpoint, requestHeader, replyHeader,
									sessionToken, socketAddress);
						} else
							response.sendTo(socketAddress);
					}
				}
			} else if (entryAction == -2) {
				if (packet[20] == 1) {
					int sessionToken = CryptoBytes.readIntAt(packet, 14);
					DataSource source = LongToothRuntime.findRequest(sessionToken);
					if (source != null)
						source.setReady();
				}
			}

		} else if (recordType == 1) {
			if (entryAction == -1) {
				if (packet[20] == 1) {
					// Key at 21, mask at 25, and any remaining bytes from 29 go to onAnnounce.
					int remoteKey = CryptoBytes.readIntAt(packet, 21);
					int mask = CryptoBytes.readIntAt(packet, 25);
					byte[] extraData = new byte[length - (29)];
					CryptoBytes.copyBytes(extraData, 0, packet, 29, extraData.length);
					onAnnounce(localEndpoint, remoteEndpoint, remoteKey, mask, extraData);
				}
			} else if (entryAction == -2) {
				if (packet[20] == 1) {
					byte[] extraData = new byte[length - (21)];
					CryptoBytes.copyBytes(extraData, 0, packet, 21, extraData.length);
					onRegisterRequestAck(extraData);
				}
			}

		} else if (recordType == 2) {
			if (entryAction == -1) {
				if (packet[20] == 1) {
					// packet.length is used here; it matches length for frames from onReceive.
					byte[] extraData = new byte[packet.length - (21)];
					CryptoBytes.copyBytes(extraData, 0, packet, 21, extraData.length);
					onSwitchDock(localEndpoint, remoteEndpoint, extraData);
				}
			} else if (entryAction == -2) {
				if (packet[20] == 1) {
					PacketHeader requestHeader = new PacketHeader(packet, 8);
					NodeAddress nodeId = new NodeAddress(packet, 21);
					onNodeInfo(requestHeader, nodeId);
				}
			} else if (entryAction == -3) {
				if (packet[20] == 1) {
					// The time passed on is the local receipt time, not a value from the packet.
					long replyTime = System.currentTimeMillis();
					onTimeEvent(replyTime);
				}
			}
		} else if (recordType == 127) {
			// Token at 14, error type at 20, and data from 21 for every action.
			int requestToken = CryptoBytes.readIntAt(packet, 14);
			byte[] extraData = new byte[length - 21];
			CryptoBytes.copyBytes(extraData, 0, packet, 21, extraData.length);
			byte errorType = packet[20];
			// Action 4 with an error type other than 1 does nothing; any other action goes to
			// onDeviceEvent.
			if (entryAction == 4) {
				if (errorType == 1) {
					ServiceResponseImpl response = LongToothRuntime.removeSession(requestToken);
					if (response != null)
						response.deliver();
					// The event is enqueued even when no session matched, with a null response.
					LongToothRuntime.enqueueEvent(262145, response,
							Arguments.create().add(new String(extraData)));
					return;
				}
			} else
				onDeviceEvent(requestToken, entryAction, errorType, extraData);
		} else if (recordType == 9) {
			if (entryAction == 2) {
				System.out.println("LAN_LINK_NEGOTIATE_ACTION:" + socketAddress);
				// Builds a 20-byte key from the 8-byte time at 21 and the local node id at 8. An
				// ack is sent only if its hash equals the int at 29.
				long sentTime = CryptoBytes.readLongAt(packet, 21);
				byte[] lanKey = new byte[20];
				CryptoBytes.putLong(sentTime, lanKey);
				NodeAddress localNodeId = LongToothRuntime.getRegistration();
				localNodeId.writeTo(lanKey, 8);

				int hashValue = CryptoBytes.readIntAt(packet, 29);
				if (CryptoBytes.hashBytes(lanKey) == hashValue) {
					PacketWriter.sendLanNegotiateAck(localEndpoint, remoteEndpoint, localNodeId,
							CryptoBytes.readIntAt(packet, 14), socketAddress);
				}
			} else if (entryAction == -2) {
				// The same check uses the node id of the session found by the token. The log line
				// is written whether or not the hash matched.
				PeerChannel session = LongToothRuntime.findNodeById(CryptoBytes.readIntAt(packet, 14));
				if (session != null) {
					long sentTime = CryptoBytes.readLongAt(packet, 21);
					byte[] lanKey = new byte[20];
					CryptoBytes.putLong(sentTime, lanKey);
					session.getLtId().writeTo(lanKey, 8);

					int hashValue = CryptoBytes.readIntAt(packet, 29);
					if (CryptoBytes.hashBytes(lanKey) == hashValue) {
						session.onLanAck(socketAddress);
					}
					LongToothRuntime.logInfo("Decoder", "lanLinkNegotiateAck", "remote ltid %s[%s]", session.getLtId(),
							LongToothRuntime.getRegistration());
				}
			} else if (entryAction == 4) {
				onBroadcast(packet, length);
			}
		} else {
			// Unknown record types are logged with a hex dump of the whole frame.
			String codeString = "";
			for (int index = 0; index < length; index++)
				codeString += Integer.toHexString(packet[index] & 0xFF) + " ";
			LongToothRuntime.logError("Decoder", "decode",
					"invalid packet %d %d %s", recordType, length, codeString);
		}
	}

	/**
	 * Called for record type 127 with every action except 4.
	 */
	abstract void onDeviceEvent(int requestToken, byte entryAction, byte errorType, byte[] extraData);

	abstract void onTimeEvent(long replyTime);

	abstract void onNodeInfo(PacketHeader requestHeader, NodeAddress nodeId);

	abstract void onAnnounce(Endpoint localEndpoint, Endpoint remoteEndpoint, int remoteKey, int mask,
			byte[] extraData);

	abstract void onSwitchDock(Endpoint localEndpoint, Endpoint remoteEndpoint, byte[] config);

	abstract void onBroadcast(byte[] packet, int length);

	abstract void onRegisterRequestAck(byte[] extraData);
}
