/*
 * Starts the LongTooth engine once against a local server loaded from gateway.json, then sends
 * hand-built frames to the gateway's id. When the engine reports event 131073, the handler adds
 * the "ehcc" service and opens the docked latch. Every event goes into events and every request to
 * "ehcc" goes into requests. Tests either wait in requests for a 0x5000 frame from the gateway or
 * wait in events for event 262145.
 */
package xpod.longtooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.Manifest;
import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.longtooth.LongToothServer;

/**
 * The engine against the stand-in register server, switch and gateway: it docks, and calls to the
 * gateway's id come back as requests to our own "ehcc" service, or as the engine's error event.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LongToothTest {
	/**
	 * The id that calls are sent to and that register answers must come from.
	 */
	private static final String GATEWAY = "1000.13.0.0.5";
	private static LongToothServer server;
	/**
	 * Counted down once, on event 131073; every test waits on it in startOnce().
	 */
	private static final CountDownLatch docked = new CountDownLatch(1);
	private static final BlockingQueue<Object[]> events = new LinkedBlockingQueue<Object[]>();
	private static final BlockingQueue<ServiceRequest> requests = new LinkedBlockingQueue<ServiceRequest>();

	@Before
	public void startOnce() throws Exception {
		// The class lock and null check start the server and engine only once; later tests only
		// wait on the latch.
		synchronized (LongToothTest.class) {
			if (server == null) {
				Application app = RuntimeEnvironment.getApplication();
				Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
				server = LongToothServer.start(0, new File("stubs/longtooth-server/gateway.json"));
				System.setProperty("longtooth.register.host", "127.0.0.1");
				System.setProperty("longtooth.register.port", String.valueOf(server.getPort()));
				// hex that is no RSA key: the licence check runs and fails, the engine runs unlicensed
				LongTooth.start(app, 1000, 13, System.getProperty("longtooth.app.key", "00"), new LongToothEventHandler() {
					@Override
					public void onEvent(int eventId, Object target, Arguments args) {
						// The service is added before the latch opens, so by the time a test
						// passes the wait, "ehcc" is ready to take answers.
						if (eventId == 131073) {
							LongTooth.addService("ehcc", new Service() {
								@Override
								public void onRequest(ServiceRequest request) {
									requests.add(request);
								}
							});
							docked.countDown();
						}
						// Every event, 131073 included, is queued with its target and arguments,
						// so a test can look for any event id.
						events.add(new Object[] { eventId, target, args });
					}
				});
			}
		}
		assertEquals("docked", true, docked.await(30, TimeUnit.SECONDS));
	}

	/** An EHCC frame: 40-byte big-endian head (event type at 34, payload length at 36), then the payload. */
	private static byte[] frame(int eventType, byte[] payload) {
		// Only byte 39 of the length field is written, so payloads must be under 256 bytes; for
		// eventType 0x1000, bytes 34 and 35 become 0x10 and 0x00.
		byte[] f = new byte[40 + payload.length];
		f[34] = (byte) (eventType >> 8);
		f[35] = (byte) eventType;
		f[39] = (byte) payload.length;
		System.arraycopy(payload, 0, f, 40, payload.length);
		return f;
	}

	private static byte[] register(String user, String password) {
		byte[] u = user.getBytes(StandardCharsets.UTF_8);
		byte[] p = password.getBytes(StandardCharsets.UTF_8);
		byte[] a = GATEWAY.getBytes(StandardCharsets.UTF_8);
		// Five single bytes come besides the strings: three length prefixes and the fixed bytes 1
		// and 0 before the address. For "100", "ag300pw" and the 13-character gateway id that
		// makes 5+3+7+13 = 28.
		byte[] b = new byte[5 + u.length + p.length + a.length];
		int i = 0;
		b[i++] = (byte) u.length;
		System.arraycopy(u, 0, b, i, u.length);
		i += u.length;
		b[i++] = (byte) p.length;
		System.arraycopy(p, 0, b, i, p.length);
		i += p.length;
		b[i++] = 1;
		b[i++] = 0;
		b[i++] = (byte) a.length;
		System.arraycopy(a, 0, b, i, a.length);
		return frame(0x1000, b);
	}

	/** The payload of the next register answer that reaches our "ehcc" service from the gateway. */
	private static byte[] registerAnswer() throws InterruptedException {
		while (true) {
			// Frames other than 0x5000 are skipped; the loop ends only on a register answer or on
			// thirty seconds with no request.
			ServiceRequest r = requests.poll(30, TimeUnit.SECONDS);
			assertNotNull("answer", r);
			byte[] f = r.getArguments();
			if (((f[34] & 0xFF) << 8 | (f[35] & 0xFF)) == 0x5000) {
				assertEquals(GATEWAY, r.getRemoteLongTooth());
				// The payload is everything after the 40-byte head.
				byte[] p = new byte[f.length - 40];
				System.arraycopy(f, 40, p, 0, p.length);
				return p;
			}
		}
	}

	@Test
	public void registerOfKnownUserComesBackAsSuccess() throws Exception {
		LongTooth.call(GATEWAY, "ehcc", register("100", "ag300pw"), null, GATEWAY, null);
		// The first payload byte is the result, and a known user and password must give 1.
		assertEquals(1, registerAnswer()[0]);
	}

	@Test
	public void wrongPasswordComesBackAsFailure() throws Exception {
		LongTooth.call(GATEWAY, "ehcc", register("100", "wrong"), null, GATEWAY, null);
		byte[] p = registerAnswer();
		// For a wrong password, the test expects 2 in the first payload byte and 1 in the second.
		assertEquals(2, p[0]);
		assertEquals(1, p[1]);
	}

	@Test
	public void serviceThePeerDoesNotHaveEndsInEvent262145() throws Exception {
		// A fresh object marks this call; the error event must hand back this same attachment on
		// its ServiceResponse target.
		Object attachment = new Object();
		LongTooth.call(GATEWAY, "nosuch", register("100", "ag300pw"), null, attachment, null);
		// Other events, such as the docking one, may already be queued; they are skipped until
		// 262145 arrives or thirty seconds pass with no event.
		while (true) {
			Object[] e = events.poll(30, TimeUnit.SECONDS);
			assertNotNull("event 262145", e);
			if ((Integer) e[0] == 262145) {
				assertSame(attachment, ((ServiceResponse) e[1]).getAttachment());
				// The event's arguments carry, at index 0, the service name that was asked for.
				assertEquals("nosuch", ((Arguments) e[2]).getString(0));
				return;
			}
		}
	}
}
