package xpod.longtooth;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Owns one TCP socket, with a reader and a writer submitted to the DataBlock pool. Subclasses receive data,
 * connect and error callbacks.
 */
abstract class TcpLink {

	abstract void onError(int errorCode);

	abstract void onData(byte[] buffer, int length);

	abstract void onConnected();

	/**
	 * Volatile because the reader and writer tasks compare their own queue with this field from
	 * other threads, and connect replaces it.
	 */
	private volatile LinkedBlockingQueue<Packet> sendQueue = new LinkedBlockingQueue<Packet>();

	/**
	 * Added to only by the output task, without the lock.
	 */
	long bytesWritten;

	private Socket socket;

	private boolean connected;

	private SocketAddress remoteAddress;

	final SocketAddress getRemoteAddress() {
		return remoteAddress;
	}

	final void connect(final SocketAddress remoteAddress) {

		synchronized (this) {

			// A no-op while a socket exists; disconnect clears it.
			if (socket != null) {
				return;
			}

			// A fresh queue drops leftovers from a previous connection. The empty wake-up packet
			// queued by disconnect stays in the old queue, for the old output task.
			sendQueue = new LinkedBlockingQueue<Packet>();

			// A new socket each time, since a closed Socket cannot connect again.
			socket = new Socket();
			this.remoteAddress = remoteAddress;

			try {
				// Blocks while holding the lock, so disconnect and connect on other threads wait
				// until it returns.
				socket.connect(remoteAddress);

				connected = true;

				// Both tasks are submitted only after the connect succeeds; each captures the
				// current queue when it starts.
				DataBlock.submitTask(inputTask);
				DataBlock.submitTask(outputTask);
			} catch (Throwable e) {
				// The socket goes back to null so that a later connect can try again; onError runs
				// while the lock is still held.
				try {
					socket.close();
				} catch (IOException e2) {
				}

				socket = null;
				// The code for a failed connect; the output task reports -65534 or -65533 instead.
				onError(-65532);
			}

		}

	}

	final void disconnect() {

		synchronized (this) {
			// Cleared even without a socket, so send drops data from here on.
			connected = false;
			if (socket == null)
				return;

			try {
				// Closing the socket makes a blocked read in the input task fail, which ends that
				// task.
				socket.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Cleared first, so the wake-up packet is the next one the output task takes.
			sendQueue.clear();
			// empty packet wakes up the output task
			sendQueue.add(new Packet(null, 0, 0));

			socket = null;
		}

	}

	public final void send(byte[] data, int index, int length) {
		try {
			// Data sent while not connected is dropped without notice.
			if (connected) {
				// The queue is unbounded, so put does not wait for the writer.
				sendQueue.put(new Packet(data, index, length));
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private InputTask inputTask = new InputTask();

	private OutputTask outputTask = new OutputTask();

	final class InputTask implements Runnable {

		private TcpLink owner = TcpLink.this;

		@Override
		public final void run() {
			System.out.println(owner.getClass() + " input task start");
			// The queue of this task's connection; a later connect gives the next one its own.
			LinkedBlockingQueue<Packet> queue = sendQueue;

			try {
				// The buffer is reused on every read, so onData must copy anything it keeps before
				// returning.
				byte[] buffer = new byte[65536];

				InputStream in = owner.socket.getInputStream();

				while (connected) {

					int read = -1;

					try {
						// A read that throws counts as end of stream.
						read = in.read(buffer);
					} catch (Exception e) {
					}

					if (read < 0) {
						// Only this connection is ended, not one connected since.
						if (queue == sendQueue)
							owner.disconnect();
						System.out.println(owner.getClass() + " input task end");
						return;
					}

					// Runs on the reader's thread; length is at least 1, because a read into a
					// non-empty buffer returns 1 or more, or -1.
					owner.onData(buffer, read);

				}

			} catch (Exception e) {
				owner.disconnect();
				e.printStackTrace();
			}

			System.out.println(owner.getClass() + " input task end");
		}

	}

	final class OutputTask implements Runnable {

		private TcpLink owner = TcpLink.this;

		@Override
		public final void run() {
			// The queue of this task's connection; a later connect gives the next one its own.
			LinkedBlockingQueue<Packet> queue = sendQueue;

			try {
				// Runs on the writer's thread before any write; anything it throws is ignored.
				owner.onConnected();
			} catch (Exception e) {
			}

			try {
				System.out.println(owner.getClass() + " output task start");
				OutputStream out = owner.socket.getOutputStream();

				// Grows to fit a larger packet or merged batch and keeps that size for later
				// writes.
				byte[] buffer = new byte[10000];

				// Ends once disconnect clears connected or a later connect has replaced the queue.
				while (connected && queue == sendQueue) {
					try {
						int buffIndex = 0;
						Packet head = queue.take();
						int i = head.getOffset();
						int len = head.getLength();
						// The empty wake-up packet has null data, so this throws. The catch below
						// swallows it, and the loop then finds connected is false or a new queue.
						if (len > buffer.length)
							buffer = Arrays.copyOf(buffer, len);
						System.arraycopy(head.getData(), i, buffer, buffIndex, len);
						buffIndex += len;
						// merge queued packets into one write
						while (buffIndex < 8096) {
							Packet n = queue.poll();
							if (n == null) {
								break;
							}
							i = n.getOffset();
							len = n.getLength();
							if (buffIndex + len > buffer.length)
								buffer = Arrays.copyOf(buffer, buffIndex + len);
							System.arraycopy(n.getData(), i, buffer, buffIndex, len);
							buffIndex += len;
						}
						out.write(buffer, 0, buffIndex);
						owner.bytesWritten += buffIndex;
					} catch (IOException e) {
						// a failed write ends the task, which reports it through onError
						break;
					} catch (Exception e) {
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			int errorCode;
			// Still true when a write failed. False when disconnect woke the loop.
			if (connected) {
				errorCode = -65534;
			} else {
				errorCode = -65533;
			}

			// An output task left from an earlier connection leaves the new one alone.
			if (queue == sendQueue) {
				// Disconnects before onError, so the callback finds no socket and can call connect
				// again.
				owner.disconnect();

				owner.onError(errorCode);
			}

			System.out.println(owner.getClass() + " output task end");
		}
	}

}
