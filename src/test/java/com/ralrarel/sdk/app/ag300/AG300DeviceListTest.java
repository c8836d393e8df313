package com.ralrarel.sdk.app.ag300;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.Manifest;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;

import com.ralrarel.sdk.beans.SimpleAccount;
import com.ralrarel.sdk.core.MultiNetManager;
import com.ralrarel.sdk.core.service.SDKCoreService;
import com.ralrarel.sdk.event.RegisterResultEvent;
import com.ralrarel.sdk.publisher.EventBusPublisher;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import stubs.longtooth.LongToothServer;

/**
 * The SDK as the app uses it, against the stand-in gateway: the SDK service starts LongTooth,
 * the login registers the gateway account, and the device-list query sent the way DataManager
 * sends it comes back to an EventBus subscriber as AG300Response's device list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AG300Application.class)
public class AG300DeviceListTest {
	private static final String GATEWAY = "1000.13.0.0.5";
	/**
	 * Subscribers run on the posting thread (POSTING), which is not the test thread, so the queue
	 * must be thread-safe.
	 */
	private final BlockingQueue<Object> events = new LinkedBlockingQueue<Object>();

	@Subscribe(threadMode = ThreadMode.POSTING)
	public void onRegister(RegisterResultEvent event) {
		events.add(event);
	}

	@Subscribe(threadMode = ThreadMode.POSTING)
	public void onDeviceList(AG300Response.PPQueryAllDeviceListACK ack) {
		events.add(ack);
	}

	/** The next event of this type (or null after 30 s), running the main looper meanwhile. */
	private <T> T next(Class<T> type) throws InterruptedException {
		// At most 600 rounds. A 50 ms sleep happens only when the queue is empty, so the wait is
		// about 30 s. Events of other types are dropped.
		for (int i = 0; i < 600; i++) {
			// The main looper is run each round so main-thread posts from the SDK get delivered.
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			Object e = events.poll();
			if (type.isInstance(e))
				return type.cast(e);
			if (e == null)
				Thread.sleep(50);
		}
		return null;
	}

	@Test
	public void deviceListQueryAfterLoginBringsTheDataFilesDevices() throws Exception {
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		// Port 0 lets the server take a free port, and the SDK is pointed at it through getPort.
		LongToothServer server = LongToothServer.start(0, new File("stubs/longtooth-server/gateway.json"));
		try {
			// These properties must be set before the SDK service is created, since that is when
			// LongTooth reads them.
			System.setProperty("longtooth.register.host", "127.0.0.1");
			System.setProperty("longtooth.register.port", String.valueOf(server.getPort()));
			// hex that is no RSA key (the placeholder is no hex): the engine runs unlicensed
			System.setProperty("longtooth.app.key", System.getProperty("longtooth.app.key", "00"));
			// Subscribes before the service exists so no register result is missed.
			EventBusPublisher.register(this);
			// the application started the SDK service; its idle handler starts LongTooth once the
			// main looper goes idle after some work
			Robolectric.buildService(SDKCoreService.class,
					Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create();
			new Handler(Looper.getMainLooper()).post(() -> {
			});

			// the login form's register, again each half second while LongTooth is still docking
			RegisterResultEvent result = null;
			// Up to 60 tries, 500 ms apart (about 30 s). A retry happens only while the result is
			// ConnectionFailed, and the first try has no sleep.
			for (int i = 0; i < 60 && (result == null || result.getEvent() == RegisterResultEvent.RegisterType.ConnectionFailed); i++) {
				if (result != null)
					Thread.sleep(500);
				MultiNetManager.instance().register(new SimpleAccount("100", "ag300pw", GATEWAY));
				result = next(RegisterResultEvent.class);
				// A null here means next gave up after its 30 s.
				assertNotNull("register result", result);
			}
			assertEquals(RegisterResultEvent.RegisterType.RegisterSuccess, result.getEvent());

			AG300Command.PPQueryDeviceListCMD command = new AG300Command.PPQueryDeviceListCMD(GATEWAY);
			command.device_index = 0;
			command.device_type = 0;
			command.info_list = 1;
			MultiNetManager.instance().sendCommand(command);

			AG300Response.PPQueryAllDeviceListACK ack = next(AG300Response.PPQueryAllDeviceListACK.class);
			assertNotNull("device list", ack);
			assertEquals(GATEWAY, ack.getAddress());
			List<String> devices = new ArrayList<String>();
			for (AG300Response.DeviceDetailInfo d : ack.allDeviceList.device_list)
				devices.add(d.type + "/" + d.index + " " + d.name + " " + d.address + " " + d.info_list.size());
			// Each entry has the form type/index name address count-of-info_list, for example "3/0
			// Inverter 1 1000.13.0.0.5 3". The values come from gateway.json.
			assertEquals("[3/0 Inverter 1 " + GATEWAY + " 3, 1/0 Motor 1 " + GATEWAY + " 2]", devices.toString());
		} finally {
			// Unregisters in finally so the bus does not keep this test instance after a failure.
			EventBusPublisher.unregister(this);
			server.close();
		}
	}

	/** A device detail and an alarm history item passed between screens keep every field. */
	@Test
	public void deviceDetailAndAlarmHistoryItemComeBackWholeFromAParcel() {
		AG300Response.DeviceDetailInfo device = new AG300Response.DeviceDetailInfo();
		AG300Response.DeviceNodesCountItem count = new AG300Response.DeviceNodesCountItem();
		count.para_type = 2;
		count.para_count = 5;
		device.count_list.add(count);
		AG300Response.DeviceStatusItem status = new AG300Response.DeviceStatusItem();
		status.para_status = 1;
		status.para_name = "Run";
		device.status_list.add(status);
		AG300Response.AlarmHistoryInfoItem item = new AG300Response.AlarmHistoryInfoItem();
		item.resume = "2026-12-13 09:30:00";
		item.appearance = "Trip";

		// Both objects share one parcel and are read back in write order. Each CREATOR must
		// consume exactly what its writeToParcel wrote, or the second read goes wrong.
		Parcel parcel = Parcel.obtain();
		device.writeToParcel(parcel, 0);
		item.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		AG300Response.DeviceDetailInfo deviceCopy = AG300Response.DeviceDetailInfo.CREATOR.createFromParcel(parcel);
		AG300Response.AlarmHistoryInfoItem itemCopy = AG300Response.AlarmHistoryInfoItem.CREATOR.createFromParcel(parcel);
		parcel.recycle();

		// The lists are compared with equals, so the item classes need field-wise equals.
		assertEquals(device.count_list, deviceCopy.count_list);
		assertEquals(device.status_list, deviceCopy.status_list);
		assertEquals("2026-12-13 09:30:00 Trip", itemCopy.resume + " " + itemCopy.appearance);
	}
}
