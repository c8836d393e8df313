/*
 * Keeps one outgoing transfer to a peer and answers the peer's packets for it. A byte array is
 * sent on request in chunks of at most 1379 bytes, starting at offset 1024. A non-null InputStream
 * is read on a worker by run() into windows of DataBlocks, which onData sends when the peer asks
 * for a window by its sequence. The Decoder routes incoming records here by stream id.
 * checkTimeout is polled to decide whether the transfer is alive; once it gives up it may enqueue
 * a runtime event and it returns false.
 */
package xpod.longtooth;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketAddress;
import java.util.concurrent.ConcurrentLinkedQueue;

final class DataSource implements Runnable {

	private String name;
	private PeerChannel session;
	private Object attachment;

	private Endpoint localAddress;
	private Endpoint remoteAddress;

	/**
	 * Next byte of data for sendNextChunk; it starts at 1024, so the first 1024 bytes are never
	 * sent from here.
	 */
	private int chunkOffset;
	byte[] data;
	private InputStream input;
	private long stateTime;
	/**
	 * 0 idle, 1 pending, 2 complete, 3 failed, as set by the setters below; stateTime is the time
	 * passed to the last setter.
	 */
	private int state;

	boolean ready;
	/**
	 * True when data holds at most 1024 bytes; setStreamReady and close also set it. While ready
	 * is set and this is false, checkTimeout applies the 60-second limit.
	 */
	private boolean smallData;
	private boolean streaming;
	private boolean streamClosed;
	int streamId;
	/**
	 * Blocks per window built by run(). It is -1 for a DatagramInputStream, which makes onData
	 * ignore requests and checkTimeout skip resends.
	 */
	int windowSize;

	/**
	 * Sequence of the next window run() builds, written at byte 19 of each block; onData receives
	 * it back as blockIndex.
	 */
	private int sendSequence;
	/**
	 * Three windows are kept so that the current window and the two before it can be sent again;
	 * -1 means no window has been taken yet.
	 */
	private int currentIndex = -1;
	private int nextIndex;
	private DataBlock[] olderPackets;
	private DataBlock[] previousPackets;
	private DataBlock[] currentPackets;
	/**
	 * Counts requests for the current window so that every second repeat of the same request is
	 * ignored.
	 */
	private int readCount;
	private long totalBytes = 0;
	private boolean newPacket = false;

	/**
	 * Holds at most one token; onData takes it before submitting run() and run() returns it in
	 * finally, so only one read of the input is submitted at a time.
	 */
	private ConcurrentLinkedQueue<Boolean> readyTokens;
	private ConcurrentLinkedQueue<DataBlock[]> blockQueue;
	private long lastActivity;

	DataSource(String name, Endpoint localAddress, Endpoint remoteAddress, int streamId, int state, byte[] data,
			InputStream input, Object attachment, PeerChannel session) {
		this.name = name;

		this.session = session;
		this.attachment = attachment;

		this.localAddress = localAddress;
		this.remoteAddress = remoteAddress;

		chunkOffset = 1024;
		this.data = data;
		this.input = input;
		this.streamId = streamId;

		ready = false;
		// data must be non-null here even for a streaming source, because its length is read.
		if (data.length <= 1024)
			smallData = true;
		else
			smallData = false;

		if (input != null) {
			streamClosed = false;
			streaming = true;
			if (input instanceof DatagramInputStream) {
				DatagramInputStream datagramStream = (DatagramInputStream) input;
				datagramStream.setSource(this);
				// The datagram stream gets this source through setSource and no token or queue is
				// made.
				this.windowSize = -1;
			} else {
				this.windowSize = 32;
				readyTokens = new ConcurrentLinkedQueue<Boolean>();
				readyTokens.add(true);
				this.blockQueue = new ConcurrentLinkedQueue<DataBlock[]>();
			}
		} else
			streamClosed = true;
		lastActivity = System.currentTimeMillis();
	}

	final long getStateTime() {
		return stateTime;
	}

	final boolean isIdle() {
		return this.state == 0;
	}

	final boolean isComplete() {
		return this.state == 2;
	}

	final boolean isPending() {
		return this.state == 1;
	}

	final void setComplete(long stateTime) {
		this.state = 2;
		this.stateTime = stateTime;
	}

	final void setPending(long stateTime) {
		this.state = 1;
		this.stateTime = stateTime;
	}

	final void setFailed(long stateTime) {
		this.state = 3;
		this.stateTime = stateTime;
	}

	final String getName() {
		return this.name;
	}

	final PeerChannel getSession() {
		return this.session;
	}

	final Object getAttachment() {
		return this.attachment;
	}

	/**
	 * Returns false once the transfer should be dropped. The limit is 60 seconds of inactivity
	 * before setReady, and also after it while smallData is false. A closed stream returns false
	 * at once. Otherwise a windowed stream idle for more than one second gets a resend and a
	 * flush.
	 */
	final boolean checkTimeout() {
		long time = System.currentTimeMillis();
		long timeOffset = time - lastActivity;
		if (!ready) {
			if (timeOffset > 60 * 1000) {
				/*
				 * can not connect the device
				 */
				LongToothRuntime.enqueueEvent(262148, attachment, Arguments.create());
				return false;
			}
		} else if (!smallData) {
			if (timeOffset > 60 * 1000) {
				LongToothRuntime.enqueueEvent(262148, attachment, Arguments.create());
				return false;
			}
		} else if (streamClosed)
			return false;
		else if (windowSize != -1) {
			if (timeOffset > 1000) {
				// Resetting lastActivity spaces resends one second apart instead of sending one on
				// every poll.
				lastActivity = time;
				System.out.println("LTDataSource resend");
				if (!smallData)
					PacketWriter.sendArgumentsResume(localAddress, remoteAddress, session.getCurrentId(),
							LongToothRuntime.getHeader(), streamId, session.getRemoteAddress());
				else if (!streamClosed && input != null && blockQueue.size() > 0) {
					System.out.println("LTEncoder.streamIncomplete " + session.getRemoteAddress());
					PacketWriter.sendStreamIncomplete(localAddress, remoteAddress, session.getCurrentId(),
							LongToothRuntime.getHeader(), streamId, session.getRemoteAddress());
				}
				session.requestFlush();
			}
		}
		return true;
	}

	final void setReady() {
		this.ready = true;
		lastActivity = System.currentTimeMillis();
	}

	final void setStreamReady() {
		// Setting smallData here moves checkTimeout from the 60-second wait to the one-second
		// resend branch.
		this.smallData = true;
		lastActivity = System.currentTimeMillis();
	}

	final void onStreamComplete(PacketHeader receiverHeader, PacketHeader senderHeader, SocketAddress from) {
		System.out.println("LTDataSource stream complete");
		PacketWriter.sendStreamCompleteAck(localAddress, remoteAddress, receiverHeader, senderHeader, streamId, from);
		// The ack goes out first, then the input is closed; streaming becomes false only if close
		// succeeds. The final event carries the name, totalBytes and 0.
		this.streamClosed = true;
		try {
			input.close();
			this.streaming = false;
		} catch (IOException e) {
			e.printStackTrace();
		}
		LongToothRuntime.enqueueEvent(393218, attachment,
				Arguments.create().add(this.name).add(totalBytes).add(0));
	}

	final void close() {
		try {
			if (input != null)
				input.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Setting all three flags makes the next checkTimeout take the streamClosed branch and
		// return false.
		this.ready = true;
		this.smallData = true;
		this.streamClosed = true;
	}

	/**
	 * Each call sends the next piece and advances chunkOffset. For example, with 3000 bytes the
	 * first call sends 1379 bytes (offset 1024 to 2403) and the second sends 597 (to 3000). The
	 * data must be longer than 1024 bytes.
	 */
	final void sendNextChunk(PacketHeader receiverHeader, PacketHeader senderHeader, SocketAddress from) {
		lastActivity = System.currentTimeMillis();
		int nextSize = data.length - chunkOffset;
		if (1379 <= nextSize)
			nextSize = 1379;
		byte[] dataChunk = new byte[nextSize];
		CryptoBytes.copyBytes(dataChunk, 0, data, chunkOffset, nextSize);
		chunkOffset += nextSize;
		PacketWriter.sendArgumentsChunk(localAddress, remoteAddress, receiverHeader, senderHeader, streamId, dataChunk, from);
	}

	final void onData(PacketHeader receiverHeader, PacketHeader senderHeader, int blockIndex, byte[] datagram,
			int offset, int length, SocketAddress from) {
		// Requests for a datagram-backed stream are ignored.
		if (this.windowSize == -1)
			return;
		LongToothRuntime.logDebug(getClass().getName(), "read", "begin %d", blockIndex);
		DataBlock[] packet = null;
		// A request for nextIndex moves to a new window: current becomes previous and previous
		// becomes older. For example, a request for 5 when nextIndex is 5 makes currentIndex 5 and
		// nextIndex 6; a later request for 3 is then served from olderPackets.
		if (blockIndex == nextIndex) {
			// The one ready token lets a single run read the input at a time.
			if (blockQueue.size() < 8 && readyTokens.poll() != null)
				DataBlock.submitTask(this);
			packet = blockQueue.poll();
			// No window is ready yet; nextIndex is not advanced, so the peer's next request for
			// the same index tries the queue again.
			if (packet == null) {
				PacketWriter.sendStreamIncomplete(localAddress, remoteAddress, receiverHeader, senderHeader, streamId, from);
				lastActivity = System.currentTimeMillis();
				return;
			}
			this.newPacket = true;
			this.olderPackets = previousPackets;
			this.previousPackets = currentPackets;
			this.currentIndex = nextIndex++;
			this.currentPackets = packet;
			this.readCount = 0;
		} else
			this.newPacket = false;
		if (blockIndex == currentIndex) {
			packet = this.currentPackets;
			this.readCount++;
			// The first request for a new window sends it (readCount 1). A repeat resets the count
			// and is dropped, and the one after that sends again.
			if (this.readCount > 1) {
				readCount = 0;
				return;
			}
		} else if (blockIndex == currentIndex - 1)
			packet = this.previousPackets;
		else if (blockIndex == currentIndex - 2)
			packet = this.olderPackets;
		else {
			LongToothRuntime.logWarn("DataSource", "read",
					"packet[%d] cannot match current packet[%d] or next packet[%d]", blockIndex, currentIndex,
					nextIndex);
			return;
		}
		try {
			int packetBytes = 0;
			// Each of the length bytes from offset 23 flags one block index; a value of 1 resends
			// that block. Null slots after the end of input are skipped.
			for (int index = 0; index < length; index++) {
				if (datagram[23 + index] == 1) {
					DataBlock block = packet[index];
					if (block != null) {
						PacketWriter.sendRaw(localAddress, remoteAddress, receiverHeader, senderHeader, block.getData(),
								block.getRemaining(), from);
						// The 24 header bytes are not counted as payload.
						packetBytes += block.getRemaining() - 24;
					}
				}
			}
			lastActivity = System.currentTimeMillis();
			LongToothRuntime.logDebug(getClass().getName(), "read", "%d streamData %d", blockIndex, packetBytes);
			// Progress is counted and reported only for the first send of a window, not for
			// resends.
			if (this.newPacket) {
				this.totalBytes += packetBytes;
				LongToothRuntime.enqueueEvent(393217, attachment,
						Arguments.create().add(this.name).add(totalBytes).add(packetBytes));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the first length bytes of data starting at index 0, and only once setReady has been
	 * called.
	 */
	final void sendData(byte[] data, int offset, int length) {
		if (ready) {
			PacketWriter.sendChunk(this.localAddress, this.remoteAddress, session.getCurrentId(),
					LongToothRuntime.getHeader(), this.streamId, data, 0, length, this.session.getRemoteAddress());
		}
	}

	@Override
	public final void run() {
		try {
			if (this.streaming) {
				// One run builds up to 8 windows, or fewer if the input ends.
				for (int taskIndex = 0; taskIndex < 8; taskIndex++) {
					DataBlock[] packet = new DataBlock[this.windowSize];
					for (int index = 0; index < this.windowSize; index++) {
						byte[] datagram;
						try {
							datagram = new byte[1400];
							// Block layout: stream id at 14, record type 6 at 18, window sequence
							// at 19, block index at 23 and payload from 24. Decoder reads the same
							// offsets for type 6.
							CryptoBytes.putIntAt(this.streamId, datagram, 14);
							datagram[18] = 6;
							CryptoBytes.putIntAt(sendSequence, datagram, 19);
							byte blockIndex = datagram[23] = (byte) index;
							int size = input.read(datagram, 24, DatagramInputStream.BYTE_COUNT_MAX);
							if (size == 0) {
								// nothing read: emit an end-of-block marker packet
								datagram[0] = 23;
								datagram[1] = 0;
								datagram[18] = 8;
								datagram[19] = -2;
								CryptoBytes.putIntAt(sendSequence, datagram, 20);
								datagram[24] = blockIndex;
								packet[index] = new DataBlock(datagram, 0, 25);
							} else if (size > 0) {
								// The value size + 22 at the start makes the frame length that
								// Decoder.onReceive computes equal size + 24, the length of this
								// block.
								CryptoBytes.putInt(size + 22, datagram);
								packet[index] = new DataBlock(datagram, 0, size + 24);
							} else if (size < 0) {
								/*
								 * end of input: close the stream and mark the
								 * last block
								 */
								input.close();
								this.streaming = false;
								datagram[0] = 22;
								packet[index] = new DataBlock(datagram, 0, 24);
								// The rest of the window stays null and the window is still queued
								// below.
								break;
							}
						} catch (Exception e) {
							e.printStackTrace();
							// A failed read ends the stream: no packet with a missing block is
							// queued, and the owner gets the failure event.
							this.streaming = false;
							close();
							LongToothRuntime.enqueueEvent(262148, attachment, Arguments.create());
							return;
						}
					}
					blockQueue.add(packet);
					// One sequence number per window, not per block.
					sendSequence++;
					if (!this.streaming)
						break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Returns the token even after a failure, so a later request can submit a new run.
			readyTokens.add(true);
		}
	}
}
