/*
 * Runs the SDK inside the application the app uses and checks the events it raises for register,
 * keep-alive, unregister, wrong password, a bad address and LAN discovery. The gateway server, the
 * system properties and one Subscriber are set up once and shared by all tests through static
 * fields. Every event the Subscriber takes goes into one queue. Each test's start() grants
 * permissions on the fresh application, creates SDKCoreService from the intent the application
 * started, waits for LongTooth to dock and then clears the queue. Tests read the queue through
 * next(), which drops events of other types, so they must ask for events in the order they arrive.
 */
package com.ralrarel.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.obbefen.mv510.TestApp;
import com.ralrarel.sdk.app.ag300.AG300Application;
import com.ralrarel.sdk.beans.SimpleAccount;
import com.ralrarel.sdk.core.service.SDKCoreService;
import com.ralrarel.sdk.event.AlwaysRegisterResultEvent;
import com.ralrarel.sdk.event.PnpDiscoverResultEvent;
import com.ralrarel.sdk.event.RegisterResultEvent;
import com.ralrarel.sdk.event.RemovedAccountEvent;
import com.ralrarel.sdk.publisher.EventBusPublisher;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.longtooth.LongToothServer;
import xpod.longtooth.LongTooth;

/**
 * The SDK as the app joins it: the application starts SDKCoreService, which starts LongTooth; accounts
 * go through MultiNetManager to the stand-in gateway, and answers come back as events.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AG300Application.class)
public class MultiNetManagerTest {
	/**
	 * The address used for register and unregister, and the one the answers and removed-account
	 * events are checked to carry.
	 */
	private static final String GATEWAY = "1000.13.0.0.5";
	/**
	 * Started on a free port the first time start() runs and kept for the rest of the run; its
	 * port is published in the longtooth.register.port property.
	 */
	private static LongToothServer server;
	/**
	 * Static so the one Subscriber registered in start() feeds every test; start() clears it so
	 * each test sees only events raised after docking.
	 */
	private static final BlockingQueue<Object> events = new LinkedBlockingQueue<Object>();

	/**
	 * All four handlers add to the same queue, so next() can filter by type and a test can assert
	 * that no event of any of these types arrived.
	 */
	public static class Subscriber {
		@Subscribe
		public void onRegister(RegisterResultEvent e) {
			events.add(e);
		}

		@Subscribe
		public void onAlways(AlwaysRegisterResultEvent e) {
			events.add(e);
		}

		@Subscribe
		public void onRemoved(RemovedAccountEvent e) {
			events.add(e);
		}

		@Subscribe
		public void onPnp(PnpDiscoverResultEvent e) {
			events.add(e);
		}
	}

	@Before
	public void start() throws Exception {
		// The class lock and null check make the server, properties and subscriber a one-time
		// setup; a second Subscriber would put every event into the queue twice.
		synchronized (MultiNetManagerTest.class) {
			if (server == null) {
				server = LongToothServer.start(0, new File("stubs/longtooth-server/gateway.json"));
				System.setProperty("longtooth.register.host", "127.0.0.1");
				System.setProperty("longtooth.register.port", String.valueOf(server.getPort()));
				System.setProperty("longtooth.app.key", "00");
				System.setProperty("pnp.broadcast.address", "127.0.0.1");
				EventBusPublisher.register(new Subscriber());
			}
		}
		// Granted on every run, because each test gets its own application instance.
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		// the application started the SDK service; the service starts LongTooth once the permissions are there
		Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// Checks that the application itself started SDKCoreService; the same intent is then
		// passed to buildService, so the service is created with it.
		assertEquals(SDKCoreService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(SDKCoreService.class, started).create();
		// the main looper goes idle after some work: the service's idle handler starts LongTooth
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
			}
		});
		// idle() runs the posted no-op and everything queued before it, then leaves the main
		// looper idle.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		// docked while this test's application holds the permissions: the next test's application
		// has none until its own start, and LongToothProcessor would miss the started event
		for (int i = 0; i < 200 && !TestApp.longToothStarted(); i++)
			Thread.sleep(100);
		// Confirms the engine is running with developer id 1000 before any test body runs.
		assertEquals(1000, LongTooth.getDeveloperId());
		// Drops events raised during start-up or left over from earlier tests, so next() returns
		// only what this test's own calls produce.
		events.clear();
	}

	/**
	 * Takes events in arrival order and discards those of other types. It fails with the type's
	 * simple name after thirty seconds without any event. A discarded event is lost, so asking for
	 * AlwaysRegisterResultEvent before RegisterResultEvent would lose the register result.
	 */
	private static <T> T next(Class<T> type) throws InterruptedException {
		while (true) {
			Object e = events.poll(30, TimeUnit.SECONDS);
			assertNotNull(type.getSimpleName(), e);
			if (type.isInstance(e))
				return type.cast(e);
		}
	}

	/** Registers until LongTooth is up (a connect before it has docked fails). */
	private static RegisterResultEvent register(String address, String password) throws Exception {
		// The deadline is checked only after a ConnectionFailed, so the last failure is returned
		// rather than looping forever; each try can also wait up to thirty seconds inside next().
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			MultiNetManager.instance().register(new SimpleAccount("100", password, address));
			RegisterResultEvent e = next(RegisterResultEvent.class);
			if (e.getEvent() != RegisterResultEvent.RegisterType.ConnectionFailed || System.currentTimeMillis() > end)
				return e;
			Thread.sleep(300);
		}
	}

	@Test
	public void registerSucceedsKeepsAliveAndUnregisterRemovesIt() throws Exception {
		final BlockingQueue<String> local = new LinkedBlockingQueue<String>();
		// Collects the keep-alive timer action sent through the local broadcast manager, so the
		// test can see that a successful register started the timer.
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				local.add(intent.getAction());
			}
		}, new IntentFilter(PrivateConstant.KeepAliveStartTimer_Action));

		RegisterResultEvent e = register(GATEWAY, "ag300pw");
		assertEquals(RegisterResultEvent.RegisterType.RegisterSuccess, e.getEvent());
		assertEquals(GATEWAY, e.getAccount().getAddress());
		// A successful register raises an AlwaysRegisterResultEvent as well, and it must also
		// report RegisterSuccess.
		assertEquals(RegisterResultEvent.RegisterType.RegisterSuccess, next(AlwaysRegisterResultEvent.class).getEvent());
		// LocalBroadcastManager hands broadcasts to receivers on the main looper, so the action
		// reaches local only after idle().
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PrivateConstant.KeepAliveStartTimer_Action, local.poll());

		// three timer ticks: each keep-alive is answered, so the registration holds (two misses drop it)
		for (int i = 0; i < 3; i++) {
			MultiNetManager.instance().checkKeepAlive("timer");
			Thread.sleep(1000);
		}
		// An empty queue after three ticks means neither a removal nor a register event was
		// raised, so the answered keep-alives kept the account.
		assertNull(events.poll());

		MultiNetManager.instance().unregister(GATEWAY);
		assertEquals(GATEWAY, next(RemovedAccountEvent.class).getAccount().getAddress());
		// A second unregister of the same address and a keep-alive check with a null reason must
		// not raise another RemovedAccountEvent; the half-second sleep gives such an event time to
		// arrive.
		MultiNetManager.instance().unregister(GATEWAY);
		MultiNetManager.instance().checkKeepAlive(null);
		Thread.sleep(500);
		assertNull("removed once only", events.poll());
	}

	@Test
	public void wrongPasswordIsRegisterFailedWithError() throws Exception {
		// register() stops retrying on any result but ConnectionFailed, so the first answer the
		// gateway gives comes back here.
		RegisterResultEvent e = register(GATEWAY, "wrong");
		assertEquals(RegisterResultEvent.RegisterType.RegisterFailed, e.getEvent());
		assertEquals(RegisterResultEvent.FailedCode.Error, e.getFailedCode());
	}

	@Test
	public void addressThatIsNoLongToothIdFailsToConnect() throws Exception {
		// Not retried through register(): for this address ConnectionFailed is the expected
		// result, not a sign that the engine is still docking.
		MultiNetManager.instance().register(new SimpleAccount("100", "ag300pw", "127.0.0.1"));
		assertEquals(RegisterResultEvent.RegisterType.ConnectionFailed, next(RegisterResultEvent.class).getEvent());
	}

	@Test
	public void pnpFindsTheGatewayThatAnswersOnTheLan() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Reports an active, connected Wi-Fi network before discovery starts.
		Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		final DatagramSocket gateway = new DatagramSocket(((AG300Application) RuntimeEnvironment.getApplication()).getIPV4Port(), InetAddress.getByName("127.0.0.1"));
		try {
			Thread responder = new Thread() {
				@Override
				public void run() {
					try {
						DatagramPacket in = new DatagramPacket(new byte[1024], 1024);
						gateway.receive(in);
						byte[] f = in.getData();
						// Reads the 16-bit big-endian value at head bytes 34 and 35 and answers
						// only when it is 0x9101; any other datagram ends the thread without an
						// answer.
						if (((f[34] & 0xFF) << 8 | (f[35] & 0xFF)) != 0x9101)
							return;
						// Length-prefixed fields: 3 followed by the user "100", 7 followed by the
						// password "ag300pw", then two zero bytes, 14 bytes in all.
						byte[] payload = { 3, '1', '0', '0', 7, 'a', 'g', '3', '0', '0', 'p', 'w', 0, 0 };
						// The answer reuses the 40-byte head with 0x9102 at bytes 34 and 35; the
						// length is written only into byte 39, which works because 14 is under
						// 256.
						byte[] ack = new byte[40 + payload.length];
						ack[34] = (byte) 0x91;
						ack[35] = 0x02;
						ack[39] = (byte) payload.length;
						System.arraycopy(payload, 0, ack, 40, payload.length);
						gateway.send(new DatagramPacket(ack, ack.length, in.getSocketAddress()));
					} catch (Exception e) {
					}
				}
			};
			responder.start();
			SingleNetManager.instance().startPnp();
			// The assertions expect the account's address to be the loopback address the answer
			// came from, and its user and password to be the two payload fields.
			SimpleAccount found = next(PnpDiscoverResultEvent.class).getAccount();
			assertEquals("127.0.0.1", found.getAddress());
			assertEquals("100", found.getUsername());
			assertEquals("ag300pw", found.getPassword());
		} finally {
			// Closing the socket also ends a responder still blocked in receive(), because receive
			// then throws.
			gateway.close();
		}
	}
}
