/*
 * Reassembles a stream from numbered chunks. addChunk stores each chunk in one of 256 slots. Once
 * a round of chunkCount slots, or every slot up to the end marker, is filled, it moves them to
 * chunkQueue in slot order. read takes blocks from that queue and keeps a partly read one in
 * pendingChunk. Subclasses supply requestMore, called under lock when the queue runs low, and
 * onComplete, called when the end marker's round fills.
 */
package xpod.longtooth;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

abstract class ChunkedInputStream extends InputStream {
   private DataBlock pendingChunk;
   int readIndex;
   int[] lengths;
   int[] offsets;
   boolean finished;
   LinkedBlockingQueue<DataBlock> chunkQueue;
   private int maxBuffered;
   ReentrantLock lock;
   byte[][] chunks;
   int chunkCount;
   int expectedCount;
   boolean refillPending;
   private int filled;

   ChunkedInputStream(int size) {
      this.chunks = new byte[256][];
      this.lengths = new int[256];
      this.offsets = new int[256];
      this.lock = new ReentrantLock();
      // Only the low 8 bits count: a size of 300 gives rounds of 44 chunks and a maxBuffered of
      // 176 blocks.
      this.chunkCount = size & 255;
      this.chunkQueue = new LinkedBlockingQueue();
      this.maxBuffered = this.chunkCount << 2;

      for(int i = 0; i < 256; ++i) {
         this.lengths[i] = -1;
      }

   }

   final int addChunk(int index, byte[] data, int offset, int length) {
      // An out-of-range index, a negative length or a slot not marked -1 returns -1 without
      // touching any state.
      if(index >= 0 && index < this.lengths.length && length >= 0 && lengths[index] == -1) {
         this.lock.lock();
         this.chunks[index] = data;
         this.offsets[index] = offset;
         this.lengths[index] = length;
         if(length == 0) {
            // A zero-length chunk is the end marker; an empty chunk 2 means slots 0 to 2 finish
            // the stream.
            this.expectedCount = index + 1;
         }

         ++this.filled;
         if(this.filled == this.expectedCount) {
            this.finished = true;
            this.onComplete();
         }

         int limit = this.chunkCount;
         if(this.expectedCount > 0) {
            limit = this.expectedCount;
         }

         try {
            // With chunkCount 4 and that marker, the third add finishes the stream and limit is 3,
            // so blocks 0, 1 and the empty block 2 are queued in that order.
            if(this.filled == limit) {
               for(int k = 0; k < limit; ++k) {
                  byte[] chunk = this.chunks[k];
                  this.chunkQueue.add(new DataBlock(chunk, this.offsets[k], this.lengths[k]));
                  this.chunks[k] = null;
                  this.lengths[k] = -1;
               }

               if(!this.finished) {
                  ++this.readIndex;
                  this.filled = 0;
                  // Another batch is requested only when none is outstanding and fewer than
                  // maxBuffered blocks are waiting.
                  if(!this.refillPending && this.chunkQueue.size() < this.maxBuffered) {
                     this.refillPending = true;
                     this.requestMore();
                  } else {
                     this.refillPending = false;
                  }
               }
            }
         } catch (Exception e) {
            e.printStackTrace();
         }

         this.lock.unlock();
         return this.filled;
      } else {
         return -1;
      }
   }

   @Override
   public int read() throws IOException {
      byte[] buffer = new byte[1];
      int count = this.read(buffer);
      // Gives 0 to 255 for a byte, -2 when nothing arrived in time, and -1 at the end.
      return count > 0?buffer[0] & 255:(count == 0?-2:-1);
   }

   @Override
   public void close() throws IOException {
      this.chunkQueue.add(new DataBlock(null, 0, 0));
   }

   @Override
   public int read(byte[] destination, int offset, int length) {
      DataBlock chunk;

      if(this.pendingChunk == null) {
         chunk = this.chunkQueue.poll();

         while(chunk == null || chunk.getRemaining() == 1400) {
            if(this.chunkCount < 255) {
               this.lock.lock();
               if(chunk == null && !this.refillPending) {
                  this.refillPending = true;
                  this.requestMore();
               }

               this.lock.unlock();
            }

            try {
               // Each wait lasts up to one second, and a timeout returns 0.
               chunk = this.chunkQueue.poll(1L, TimeUnit.SECONDS);
               if(chunk == null) {
                  return 0;
               }
            } catch (Exception e) {
               e.printStackTrace();
            }
         }

         if(chunk.getRemaining() == 0) {
            return -1;
         }

         if(chunk.getRemaining() == -1 || chunk.getRemaining() == 1400) {
            return 0;
         }
      } else {
         chunk = this.pendingChunk;
         this.pendingChunk = null;
      }

      int bytesRead = chunk.readInto(destination, offset, length);
      // Leftover bytes are read first on the next call.
      if(chunk.getRemaining() > 0) {
         this.pendingChunk = chunk;
      }

      return bytesRead;
   }

   abstract void requestMore();

   abstract void onComplete();
}
