/*
 * Receives one incoming stream: argument bytes arrive in chunks into an array set up beforehand,
 * and data blocks are assembled by a BlockStream. configure must run before the block methods,
 * because it creates the stream and only does so for a non-zero block count. Blocks for the packet
 * after the one being read are parked in three 256-slot arrays, and requestMore moves them into
 * the stream once the reader reaches that packet. Progress goes back to the sender through
 * PacketWriter queries, chunk acks, arguments-complete and stream-complete messages.
 */
package xpod.longtooth;

import java.io.IOException;
import java.net.SocketAddress;

abstract class DataDestination {
	
    /**
     * Time in ms of the last refill request: 0 before any request, and -1 after onComplete, which
     * makes isAlive return false.
     */
    private long lastReceived = 0;
    
    /**
     * One past the newest read index that triggered an acknowledging query; blocks tagged with
     * this index are parked rather than added to the stream.
     */
    private int currentPacket;
    private int blockCount;
    private int streamId;
    
    private byte[] arguments;
    private int totalSize;
    private int receivedSize;
    
    private Endpoint localEndpoint;
    private Endpoint remoteEndpoint;
    
    private PacketHeader remoteHeader;
    private PacketHeader localHeader;
    
    private PeerChannel node;
    
    /**
     * Parking slots for blocks of the next packet, indexed by block number 0 to 255; a length of
     * -1 marks an empty slot.
     */
    private byte[][] blockData = new byte[256][];
    private int[] blockLengths = new int[256];
    private int[] blockOffsets = new int[256];
    
    private ChunkedInputStream blocks;
    
    DataDestination(PeerChannel node) {
    	this.node = node;
    	for (int i = 0; i < 256; ++i) {
    		blockLengths[i] = -1;
    	}
    }
    
    final PeerChannel getNode() {
        return node;
    }
    
    final void closeBlockBuffer() {
        if (blocks != null) {
            try {
                blocks.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    final Endpoint getLocalEndpoint() {
    	return localEndpoint;
    }
    
    final Endpoint getRemoteEndpoint() {
    	return remoteEndpoint;
    }
    
    final PacketHeader getLocalHeader() {
    	return localHeader;
    }
    
    final PacketHeader getRemoteHeader() {
    	return remoteHeader;
    }
    
    final void configure(Endpoint remoteEndpoint, Endpoint localEndpoint, 
    		PacketHeader remoteHeader, PacketHeader localHeader, int streamId, int blockCount) {
        this.localEndpoint = localEndpoint;
        this.remoteEndpoint = remoteEndpoint;
        this.remoteHeader = remoteHeader;
        this.localHeader = localHeader;
        this.streamId = streamId;
        
        if (blockCount != 0) {
        	// Only the low 8 bits are kept, so the count fits the 256 slots; for example, 300
        	// becomes 44. With a count of 0 no stream is created and getBlockBuffer returns null.
        	this.blockCount = blockCount & 0xFF;
            blocks = new BlockStream(blockCount);
        }
    }
    
    /**
     * arguments must already be large enough for totalSize bytes, since receiveChunk writes at
     * receivedSize without growing it.
     */
    final void setArguments(byte[] arguments, int receivedSize, int totalSize) {
    	this.arguments = arguments;
    	this.receivedSize = receivedSize;
    	this.totalSize =totalSize;
    }
    
    public byte[] getArguments() {
		return arguments;
	}
    
    int getStreamId() {
    	return streamId;
    }
    
    public final ChunkedInputStream getBlockBuffer() {
        return blocks;
    }
    
    final boolean requestNextChunk(SocketAddress address) {
    	if (totalSize > receivedSize) {
    		PacketWriter.sendArgumentsChunkAck(localEndpoint, remoteEndpoint, remoteHeader, localHeader, streamId, address);
    		return true;
    	}
    	return false;
    }
    
    final boolean receiveChunk(byte[] data, int offset, int size, SocketAddress address) {
    	// A chunk is copied only if it fits in the declared total. Otherwise arguments-complete is sent and
    	// true is returned without copying.
    	if (totalSize > receivedSize && receivedSize + size <= totalSize) {
    		CryptoBytes.copyBytes(arguments, receivedSize, data, offset, size);    	
	    	receivedSize += size;
	    	
        	// Example: with a total of 100 and 60 received, a 30-byte chunk makes 90, so an ack
        	// asks for more and false is returned; a further 10-byte chunk reaches 100 and falls
        	// through to arguments-complete.
        	if (totalSize > receivedSize) { 
	    		PacketWriter.sendArgumentsChunkAck(localEndpoint, remoteEndpoint, remoteHeader, localHeader, streamId, address);
	    		return false;
	    	}
    	}
    	PacketWriter.sendArgumentsComplete(localEndpoint, remoteEndpoint, remoteHeader, localHeader, streamId, address);
    	return true;
    }
    
    final void queueBlock(byte[] data, int offset, int size) {
        blocks.chunkQueue.add(new DataBlock(data, 20, size));
    }
    
    /**
     * Blocks for the packet being read go straight into the stream, blocks for currentPacket are
     * parked for requestMore, and blocks for any other packet are logged and dropped. The first
     * block seen for a new read index advances currentPacket and sends a query with every flag set
     * for that next packet.
     */
    final void writeBlock(int packet, byte block, byte[] data, int offset, int size) {
        int index = block & 0xFF;
        if (packet == blocks.readIndex) {
        	if (currentPacket <= packet) {
        		currentPacket = packet + 1;
                // send query back
                byte[] dataFlags = new byte[blockCount];
                for (int i = 0; i < blockCount; ++i)
                	dataFlags[i] = 1;
                PacketWriter.sendQuery(localEndpoint, remoteEndpoint, remoteHeader, localHeader, streamId, 
                		currentPacket, dataFlags, node.getRemoteAddress());
        	}
            // addChunk returns a negative value for a block that is already present; that case is
            // only logged.
            if (blocks.addChunk(index, data, offset, size) < 0) {
                LongToothRuntime.logInfo("DataDestination setData", "write", "incoming packet[%d] block[%d] duplicate", packet, block);
            }
        } else if (packet == currentPacket) {
        	// A later block with the same index overwrites the parked one.
        	blockData[index] = data;
			blockOffsets[index] = offset;
			blockLengths[index] = size;
        }
        else {
        	LongToothRuntime.logInfo("DataDestination", "write", "incoming packet[%d] is not current packet[%d]", packet, blocks.readIndex);	
        }
    }
    
    /**
     * For a stream with fewer than 255 blocks, once more than 1000 ms pass after the last request,
     * a flush and a fresh query are sent, and requestMore restarts the timer. The method returns
     * false only after onComplete has set lastReceived to -1.
     */
    final boolean isAlive(){
    	if (blocks != null && blockCount < 255 && lastReceived > 0) {
			long now = System.currentTimeMillis();
			// over 1s from last received
			if (0 < lastReceived && (now - lastReceived) > 1e3) {
				lastReceived = now;
				node.requestFlush();
				blocks.requestMore();
				System.out.println("LTDataDestination reload");
			}
		}
    	return lastReceived != -1;
    }

	final void finishBlock() {
		// refillPending is checked and set under the stream's lock, so while it stays set, only
		// the first caller triggers requestMore.
		if (blocks != null && blockCount < 255) {
			blocks.lock.lock();
			if (!blocks.refillPending) {
				blocks.refillPending = true;
				blocks.requestMore();
			}
			blocks.lock.unlock();
		}
	}
    
    final class BlockStream extends ChunkedInputStream {
    	
    	private DataDestination outer;

		public BlockStream(int blockCount) {
			super(blockCount);
			outer = DataDestination.this;
		}
    	
		/**
		 * Once the reader has reached currentPacket, the parked blocks are moved into the stream
		 * and their slots are emptied. Then a query for readIndex flags each missing block below
		 * expectedCount, or below chunkCount when no count is known. Example: with chunkCount 4,
		 * expectedCount 3 and lengths {10,-1,-1,-1}, the flags are {0,1,1,0}. After the stream is
		 * finished, all flags stay 0.
		 */
		@Override
		final void requestMore() {
			long now = System.currentTimeMillis();
			outer.lastReceived = now;
			if (outer.currentPacket == outer.blocks.readIndex && outer.currentPacket > 0) {
				for (int i = 0; i < outer.blockCount; ++i) {
					if (outer.blockLengths[i] == -1) {
						// not received
						continue;
					}
					outer.blocks.addChunk(i, outer.blockData[i], outer.blockOffsets[i], outer.blockLengths[i]);
					outer.blockLengths[i] = -1;
				}
			}
			
			int sequence = readIndex;
			byte[] dataFlags = new byte[outer.blockCount];
			if (!finished) {
				int fill = chunkCount;
				if (expectedCount > 0) {
					fill = expectedCount;
				}
				// flag for what blocks we need
				for (int i = 0; i < chunkCount; ++i) {
					if (i < fill) {
						if (lengths[i] == -1)
							dataFlags[i] = 1;
						else
							dataFlags[i] = 0;
					} else
						dataFlags[i] = 0;
				}
			}
			PacketWriter.sendQuery(outer.localEndpoint, outer.remoteEndpoint, outer.remoteHeader, 
					outer.localHeader, outer.streamId, readIndex, dataFlags, outer.node.getRemoteAddress());
		}
		
		@Override
		final void onComplete() {
			// Setting -1 stops the refill timer in isAlive and makes isAlive return false.
			outer.lastReceived = -1;
			PacketWriter.sendStreamComplete(outer.localEndpoint, outer.remoteEndpoint, outer.remoteHeader, 
					outer.localHeader, outer.streamId, outer.node.getRemoteAddress());
		}
		
    	@Override
        public final void close()
        throws IOException {
            // A close after the stream has finished does not send a second stream-complete.
            if (!finished) {
                super.close();
                onComplete();
            }
        }
    }
}
