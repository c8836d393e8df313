/*
 * Checks that the real-time screen shows the gateway's values, follows edits to the server's data,
 * and opens HV records for the chosen side. setValue follows the server object returned by
 * TestApp.begin through its gateway and ag300 fields and edits the JSON params in place; the
 * screen picks up the change on a later read, which waitFor polls for. The static helpers leads,
 * shows and find are also used by other tests in the package. Each test runs between TestApp.begin
 * and TestApp.end.
 */
package com.obbefen.mv510.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obbefen.mv510.R;
import com.obbefen.mv510.TestApp;
import com.ralrarel.sdk.app.ag300.AG300Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import stubs.longtooth.LongToothServer;

/**
 * The gateway's real-time screen, opened from the device list against the stand-in gateway.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class RealTimeActivityTest {
    /**
     * Kept so that setValue can edit the data this session's server answers with.
     */
    private LongToothServer server;
    private RealTimeActivity activity;

    @Before
    public void openFromDeviceList() throws Exception {
        server = TestApp.begin();
        activity = AlarmSteps.openRealTime();
    }

    @After
    public void tearDown() throws Exception {
        TestApp.end();
    }

    private String text(int id) {
        TextView tv = activity.findViewById(id);
        // Returns null while the id is not in the layout, so a waitFor condition evaluates to
        // false instead of throwing while the screen is still being built.
        return tv == null ? null : tv.getText().toString();
    }

    @Test
    public void showsAndRefreshesLiveValues() throws Exception {
        // Each shown value is the raw parameter value with its unit added; the edit below turns
        // "6120" into "6120V".
        assertTrue(TestApp.waitFor(() -> "6000V".equals(text(R.id.other_voltage_a_value_tv))
                && "83℃".equals(text(R.id.temp_winding_1_value_tv))
                && "2.1".equals(text(R.id.vibr_x_axis_value_tv)), 20000));

        // The voltage belongs to the device of type 3 and the vibration velocity to the device of
        // type 1, matching the "type" each device entry carries.
        setValue(3, "input_voltage_a", "6120");
        setValue(1, "Velocity 1-X", "2.6");
        // The finally block restores the starting values even if the wait fails, so that later
        // reads of the same data see them again.
        try {
            assertTrue(TestApp.waitFor(() -> "6120V".equals(text(R.id.other_voltage_a_value_tv))
                    && "2.6".equals(text(R.id.vibr_x_axis_value_tv)), 20000));
        } finally {
            setValue(3, "input_voltage_a", "6000");
            setValue(1, "Velocity 1-X", "2.1");
        }
    }

    @Test
    public void hvRecordsShowTheChosenSidesRecordsAndCounts() throws Exception {
        // The work-time row exists only once the screen has built that section, so its presence is
        // polled before the click.
        assertTrue(TestApp.waitFor(() -> activity.findViewById(R.id.cumulative_work_time_layout) != null, 20000));
        activity.findViewById(R.id.cumulative_work_time_layout).performClick();
        assertTrue(TestApp.waitFor(() -> TestApp.top() instanceof HVRecordsActivity, 10000));
        Activity hv = TestApp.top();
        RecyclerView records = hv.findViewById(R.id.hv_records_list_view);
        // The cumulative side lists three rows, one opening and two closings, and the counters
        // must agree: "Closed: 2 times" and "Opened: 1 times".
        assertTrue(TestApp.waitFor(() -> records.getChildCount() == 3 && shows(records, "2026-12-05 18:22:40")
                && shows(records, "Switch opened") && shows(records, "Switch closed")
                && shows(hv.findViewById(R.id.hv_records_close_tv), "Closed: 2 times")
                && shows(hv.findViewById(R.id.hv_records_open_tv), "Opened: 1 times"), 20000));

        // The inverter button switches sides; the same list then drops to two rows, with one
        // closing and one opening counted.
        hv.findViewById(R.id.hv_records_inverter_btn).performClick();
        assertTrue(TestApp.waitFor(() -> records.getChildCount() == 2 && shows(records, "2026-12-06 06:59:30")
                && shows(hv.findViewById(R.id.hv_records_close_tv), "Closed: 1 times")
                && shows(hv.findViewById(R.id.hv_records_open_tv), "Opened: 1 times"), 20000));
    }

    /** Taps the view and checks the screen it starts, with the extras that screen reads. */
    static Intent leads(View view, Class<?> screen, String key, int value, int deviceType) {
        // performClick returns true only if a click listener ran, so a view with no handler fails
        // here. getNextStartedActivity takes the next recorded start and removes it, so
        // consecutive leads calls each see the intent from their own tap.
        assertTrue(view.performClick());
        Intent intent = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Every screen reached this way gets the gateway's id under keyServerAddress and the
        // device info parcel.
        assertEquals(TestApp.GATEWAY_ID, intent.getStringExtra("keyServerAddress"));
        assertEquals(deviceType, ((AG300Response.DeviceDetailInfo) intent.getParcelableExtra("KeyDeviceInfo")).type);
        if (key != null) {
            // The default of -1 makes a missing extra fail unless -1 is the expected value.
            assertEquals(value, intent.getIntExtra(key, -1));
        }
        return intent;
    }

    static boolean shows(View view, String text) {
        // A depth-first search: true if any TextView in the tree, the root included, has exactly
        // this text. A view that is neither a TextView nor a ViewGroup gives false.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString().equals(text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    static View find(View view, Class<?> cls) {
        // Returns the first match in pre-order, the root included, or null when no view in the
        // tree is of the class.
        if (cls.isInstance(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), cls);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Changes a parameter's value in the stand-in gateway's data. */
    private void setValue(int deviceType, String name, String value) throws Exception {
        Object data = field(field(server, "gateway"), "ag300");
        // Holding the ag300 object's monitor means no other code locking that same object can run
        // in the middle of the edit.
        synchronized (data) {
            for (JsonElement d : ((JsonObject) field(data, "data")).getAsJsonArray("devices")) {
                // Every param with the given name, in every device of the given type, is
                // overwritten; when nothing matches, nothing changes and no error is raised.
                if (d.getAsJsonObject().get("type").getAsInt() != deviceType) continue;
                for (JsonElement p : d.getAsJsonObject().getAsJsonArray("params")) {
                    if (name.equals(p.getAsJsonObject().get("name").getAsString())) {
                        p.getAsJsonObject().addProperty("value", value);
                    }
                }
            }
        }
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField searches only the object's own class, so a field declared in a
        // superclass throws NoSuchFieldException.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
