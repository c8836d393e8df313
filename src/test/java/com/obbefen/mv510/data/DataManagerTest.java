/*
 * Checks that DataManager's per-server cache keeps an entry for every device when a large number
 * of cached reads run on its executor. A register-success event creates the server's entry, then
 * 20000 reads of uncached type-1 devices are queued. Two barrier tasks on the pool make the test
 * thread wait until the reads before them have run, and reflection then reads mServerData to check
 * the type-1 SparseArray holds keys 0 to 19999, each with a value.
 */
package com.obbefen.mv510.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.util.SparseArray;

import com.obbefen.mv510.data.model.DeviceInfoWrap;
import com.obbefen.mv510.data.model.ServerInfoWrap;
import com.ralrarel.sdk.beans.SimpleAccount;
import com.ralrarel.sdk.event.AlwaysRegisterResultEvent;
import com.ralrarel.sdk.event.RegisterResultEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The per-server cache behind the screens' cached reads.
 */
@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {

    private static final String ADDRESS = "1000.13.0.0.9";

    @Test
    public void cachedReadsOnBothWorkersKeepEveryDeviceEntry() throws Exception {
        DataManager manager = DataManager.getInstance();
        manager.onAcceptRegisterResultEvent(new AlwaysRegisterResultEvent(new RegisterResultEvent(
                RegisterResultEvent.RegisterType.RegisterSuccess, new SimpleAccount("100", "pw", ADDRESS))));
        // reads of devices with nothing cached yet, served by the two pool workers at once
        int devices = 20000;
        for (int i = 0; i < devices; i++) {
            manager.getFAEContactsByDevice(ADDRESS, 1, i);
        }
        // both workers reach the barrier only once every read before it is done
        CyclicBarrier done = new CyclicBarrier(3);
        ExecutorService pool = (ExecutorService) field(manager, "mExecutorService");
        for (int i = 0; i < 2; i++) {
            pool.execute(() -> {
                try {
                    done.await(60, TimeUnit.SECONDS);
                } catch (Exception e) {
                    // Runnable cannot throw checked exceptions, so a timeout or broken barrier is
                    // rethrown unchecked; the broken barrier also makes the test thread's await
                    // throw.
                    throw new IllegalStateException(e);
                }
            });
        }
        done.await(60, TimeUnit.SECONDS);

        @SuppressWarnings("unchecked")
        ServerInfoWrap server = ((Map<String, ServerInfoWrap>) field(manager, "mServerData")).get(ADDRESS);
        SparseArray<DeviceInfoWrap> motors = server.getDeviceTypeMap().get(1);
        // SparseArray keeps its keys sorted, so the size check plus keyAt(i) == i proves that no
        // key from 0 to 19999 is missing or duplicated.
        assertEquals(devices, motors.size());
        for (int i = 0; i < devices; i++) {
            assertEquals(i, motors.keyAt(i));
            assertNotNull(motors.valueAt(i));
        }
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
