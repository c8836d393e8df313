/*
 * Tests parts of the engine directly on a runtime started once in startRuntime. A TcpLink sends a
 * 12000-byte packet to a local ServerSocket, a DataSource has an input that throws, and a
 * BroadcastSender has a listener that throws. The runtime's events go into one shared queue as id
 * and target, so a test can wait for a given event on its own attachment.
 */
package xpod.longtooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.BeforeClass;
import org.junit.Test;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The engine's streams, socket and broadcast tasks on their own, over the runtime's pool and event
 * dispatcher.
 */
public class StreamsTest {
	private static final BlockingQueue<Object[]> events = new LinkedBlockingQueue<Object[]>();

	@BeforeClass
	public static void startRuntime() {
		LongToothRuntime.startRuntime(8, 1000, 13, new LongToothEventHandler() {
			@Override
			public void onEvent(int eventId, Object target, Arguments args) {
				// Only the id and target are kept; tests match on both.
				events.add(new Object[] { eventId, target });
			}
		});
		LongToothRuntime.switchRegistration(5);
	}

	@Test
	public void socketWritesAPacketLargerThanItsBuffer() throws Exception {
		ServerSocket server = new ServerSocket(0);
		TcpLink link = new TcpLink() {
			@Override
			void onError(int errorCode) {
			}

			@Override
			void onData(byte[] buffer, int length) {
			}

			@Override
			void onConnected() {
			}
		};
		link.connect(new InetSocketAddress("127.0.0.1", server.getLocalPort()));
		Socket peer = server.accept();
		// A ten-second read timeout makes a stalled send fail with an exception instead of hanging
		// the test.
		peer.setSoTimeout(10000);
		byte[] data = new byte[12000];
		// Only the last byte is nonzero, so finding 7 at 11999 shows the whole packet arrived and
		// not just a first chunk.
		data[11999] = 7;
		link.send(data, 0, data.length);
		byte[] got = new byte[data.length];
		int n = 0;
		InputStream in = peer.getInputStream();
		while (n < got.length) {
			int r = in.read(got, n, got.length - n);
			// read returns -1 if the link closes early, and the assertion turns that into a
			// failure.
			assertTrue("stream open", r > 0);
			n += r;
		}
		assertEquals(7, got[11999]);
		link.disconnect();
		peer.close();
		server.close();
	}

	@Test
	public void streamWhoseInputFailsEndsInEvent262148() throws Exception {
		Object attachment = new Object();
		InputStream failing = new InputStream() {
			@Override
			public int read() throws IOException {
				throw new IOException("gone");
			}
		};
		new DataSource("s", null, null, 1, 1024, new byte[0], failing, attachment, null).run();
		while (true) {
			Object[] e = events.poll(10, TimeUnit.SECONDS);
			if (e == null)
				fail("no event 262148 for the failed stream");
			// Events for other targets are skipped, because the queue is shared with the other
			// tests.
			if ((Integer) e[0] == 262148 && e[1] == attachment)
				return;
		}
	}

	@Test
	public void broadcastListenerThatThrowsDoesNotHoldLaterBroadcasts() throws Exception {
		final BroadcastSender sender = new BroadcastSender(null, null);
		final NodeAddress from = LongToothRuntime.getRegistration();
		// The first listener's exception may or may not reach this thread, and either way is
		// accepted; what counts is that the sender still delivers the next broadcast.
		try {
			sender.enqueueListenerBroadcast(1, from, "t", new byte[0], new LongToothBroadcastListener() {
				@Override
				public void onBroadcast(String senderLongToothId, String topic, byte[] payload) {
					throw new IllegalStateException("listener fails");
				}
			});
		} catch (IllegalStateException expected) {
		}
		final CountDownLatch delivered = new CountDownLatch(1);
		// The second enqueue runs on a daemon thread, so if the sender is stuck after the first
		// failure, the test fails on the latch timeout instead of blocking forever.
		Thread other = new Thread() {
			@Override
			public void run() {
				sender.enqueueListenerBroadcast(2, from, "t", new byte[0], new LongToothBroadcastListener() {
					@Override
					public void onBroadcast(String senderLongToothId, String topic, byte[] payload) {
						delivered.countDown();
					}
				});
			}
		};
		other.setDaemon(true);
		other.start();
		assertTrue("second broadcast delivered", delivered.await(10, TimeUnit.SECONDS));
	}
}
