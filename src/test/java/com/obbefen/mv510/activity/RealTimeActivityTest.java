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
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obbefen.mv510.R;
import com.obbefen.mv510.TestApp;
import com.obbefen.mv510.activity.view.RealTimeChildFreq;
import com.obbefen.mv510.activity.view.RealTimeChildInput;
import com.obbefen.mv510.activity.view.RealTimeChildMotor;
import com.obbefen.mv510.activity.view.RealTimeChildOutput;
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
        return tv == null ? null : tv.getText().toString();
    }

    @Test
    public void showsAndRefreshesLiveValues() throws Exception {
        assertTrue(TestApp.waitFor(() -> "6000V".equals(text(R.id.other_voltage_a_value_tv))
                && "83℃".equals(text(R.id.temp_winding_1_value_tv))
                && "2.1".equals(text(R.id.vibr_x_axis_value_tv)), 20000));

        setValue(3, "input_voltage_a", "6120");
        setValue(1, "Velocity 1-X", "2.6");
        try {
            assertTrue(TestApp.waitFor(() -> "6120V".equals(text(R.id.other_voltage_a_value_tv))
                    && "2.6".equals(text(R.id.vibr_x_axis_value_tv)), 20000));
        } finally {
            setValue(3, "input_voltage_a", "6000");
            setValue(1, "Velocity 1-X", "2.1");
        }
    }

    @Test
    public void parameterTableListsGroupsAndAGroupsParameters() throws Exception {
        activity.findViewById(R.id.param_table_page_btn).performClick();
        ExpandableListView table = activity.findViewById(R.id.param_table_list_view);
        assertTrue(TestApp.waitFor(() -> shows(table, "MV-6K-500") && shows(table, "2.Basic")
                && shows(table, "3.Motor") && shows(table, "4.Protection"), 20000));

        int position = table.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1));
        table.performItemClick(table.getChildAt(position - table.getFirstVisiblePosition()), position, 1);
        assertTrue(TestApp.waitFor(() -> shows(table, "P00.00") && shows(table, "50.00"), 20000));
    }

    @Test
    public void eachSectionLeadsWhereItsCodeSays() throws Exception {
        RecyclerView rms = activity.findViewById(R.id.real_time_rms_view);
        assertTrue(TestApp.waitFor(() -> rms.getChildCount() > 0, 20000));
        View input = find(activity.getWindow().getDecorView(), RealTimeChildInput.class);
        View output = find(activity.getWindow().getDecorView(), RealTimeChildOutput.class);
        leads(input.findViewById(R.id.other_param_a_layout), InverterChartsActivity.class, "KeyParamNamesType", 1, 3);
        leads(input.findViewById(R.id.other_param_power_layout), InverterChartsActivity.class, "KeyParamNamesType", 2, 3);
        leads(output.findViewById(R.id.other_param_b_layout), InverterChartsActivity.class, "KeyParamNamesType", 3, 3);
        leads(output.findViewById(R.id.other_param_power_layout), InverterChartsActivity.class, "KeyParamNamesType", 4, 3);
        leads(find(activity.getWindow().getDecorView(), RealTimeChildMotor.class), InverterChartsActivity.class, "KeyParamNamesType", 5, 3);
        leads(find(activity.getWindow().getDecorView(), RealTimeChildFreq.class), InverterChartsActivity.class, "KeyParamNamesType", 6, 3);
        leads(activity.findViewById(R.id.other_temperature_a_layout), InverterChartsActivity.class, "KeyParamNamesType", 7, 3);
        leads(activity.findViewById(R.id.other_wind_speed_layout), InverterChartsActivity.class, "KeyParamNamesType", 8, 3);
        leads(activity.findViewById(R.id.cumulative_work_time_layout), HVRecordsActivity.class, "KeyHVRecordsType", 4, 3);
        leads(activity.findViewById(R.id.this_time_work_time_layout), HVRecordsActivity.class, "KeyHVRecordsType", 5, 3);
        Intent vibr = leads(rms.getChildAt(0), VibrChartsActivity.class, null, 0, 1);
        assertEquals(2, vibr.getParcelableArrayListExtra("KeyParaIndexs").size());

        activity.findViewById(R.id.title_title).performClick();
        View menu = shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        leads(menu.findViewById(R.id.real_time_menu_motor_alarm_tv), AlarmHistoryActivity.class, "KeyAlarmHistoryType", 0, 1);
        leads(menu.findViewById(R.id.real_time_menu_inverter_fault_tv), AlarmHistoryActivity.class, "KeyAlarmHistoryType", 1, 3);
        leads(menu.findViewById(R.id.real_time_menu_inverter_alert_tv), AlarmHistoryActivity.class, "KeyAlarmHistoryType", 2, 3);
        leads(menu.findViewById(R.id.real_time_menu_maintenance_tv), MaintenanceActivity.class, null, 0, 3);
        leads(menu.findViewById(R.id.real_time_menu_fae_contact_tv), ContactsActivity.class, null, 0, 3);
    }

    @Test
    public void hvRecordsShowTheChosenSidesRecordsAndCounts() throws Exception {
        assertTrue(TestApp.waitFor(() -> activity.findViewById(R.id.cumulative_work_time_layout) != null, 20000));
        activity.findViewById(R.id.cumulative_work_time_layout).performClick();
        assertTrue(TestApp.waitFor(() -> TestApp.top() instanceof HVRecordsActivity, 10000));
        Activity hv = TestApp.top();
        RecyclerView records = hv.findViewById(R.id.hv_records_list_view);
        assertTrue(TestApp.waitFor(() -> records.getChildCount() == 3 && shows(records, "2026-12-05 18:22:40")
                && shows(records, "Switch opened") && shows(records, "Switch closed")
                && shows(hv.findViewById(R.id.hv_records_close_tv), "Closed: 2 times")
                && shows(hv.findViewById(R.id.hv_records_open_tv), "Opened: 1 times"), 20000));

        hv.findViewById(R.id.hv_records_inverter_btn).performClick();
        assertTrue(TestApp.waitFor(() -> records.getChildCount() == 2 && shows(records, "2026-12-06 06:59:30")
                && shows(hv.findViewById(R.id.hv_records_close_tv), "Closed: 1 times")
                && shows(hv.findViewById(R.id.hv_records_open_tv), "Opened: 1 times"), 20000));
    }

    /** Taps the view and checks the screen it starts, with the extras that screen reads. */
    private Intent leads(View view, Class<?> screen, String key, int value, int deviceType) {
        assertTrue(view.performClick());
        Intent intent = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(TestApp.GATEWAY_ID, intent.getStringExtra("keyServerAddress"));
        assertEquals(deviceType, ((AG300Response.DeviceDetailInfo) intent.getParcelableExtra("KeyDeviceInfo")).type);
        if (key != null) {
            assertEquals(value, intent.getIntExtra(key, -1));
        }
        return intent;
    }

    private static boolean shows(View view, String text) {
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

    private static View find(View view, Class<?> cls) {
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
        synchronized (data) {
            for (JsonElement d : ((JsonObject) field(data, "data")).getAsJsonArray("devices")) {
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
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
