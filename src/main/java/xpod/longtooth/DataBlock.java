/*
 * Gives sequential reads from a slice of a byte array. It also owns static pool state:
 * initExecutor must run before submitTask or enqueueTask, since both use the fields it creates,
 * and the pool's first task is a WorkerLoop.
 */
package xpod.longtooth;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds a readable window into a byte array, plus the static pool and delayed-task queue the runtime
 * uses for tasks.
 */
class DataBlock {
	static ExecutorService executor;
	static ConcurrentLinkedQueue<DelayedTask> taskQueue;
	
	static void initExecutor(int size) {
		taskQueue = new ConcurrentLinkedQueue<DelayedTask>();
		executor = Executors.newFixedThreadPool(size);
		executor.submit(new WorkerLoop());
	}
	
	private byte[] data;
	private int offset;
	private int remaining;

	DataBlock(byte[] data, int offset, int size) {
		this.data = data;
		this.offset = offset;
		remaining = size;
	}

	final byte[] getData() {
		return data;
	}
	
	final int getRemaining() {
		return remaining;
	}

	/**
	 * Copies at most len bytes and advances the window. A longer request returns only what
	 * remains: with 10 remaining and len 16, it copies 10 and leaves 0. A len of 0 or less copies
	 * nothing.
	 */
	final int readInto(byte[] b, int off, int len) {
		if (len <= 0)
			return 0;
		if (len > remaining) {
			System.arraycopy(data, offset, b, off, remaining);
			int n = remaining;
			offset += n;
			remaining = 0;
			return n;
		} else {
			System.arraycopy(data, offset, b, off, len);
			offset += len;
			remaining -= len;
			return len;
		}
	}
	
	static void submitTask(Runnable r) {
		executor.submit(r);
	}
	
	/**
	 * A null task is ignored; otherwise the task is stored in taskQueue together with its delay in
	 * milliseconds.
	 */
	static void enqueueTask(Runnable r, int delay) {
		if (r == null)
			return;
		taskQueue.add(new DelayedTask(r, delay));
	}

}
