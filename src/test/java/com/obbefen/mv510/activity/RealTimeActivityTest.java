package com.obbefen.mv510.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obbefen.mv510.R;
import com.obbefen.mv510.TestApp;
import com.obbefen.mv510.utils.AccountUtils;
import com.ralrarel.sdk.beans.SimpleAccount;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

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
        AccountUtils.saveAccount(new SimpleAccount(TestApp.USER, TestApp.PASSWORD, TestApp.GATEWAY_ID, "Plant"));
        Activity list = TestApp.launcher();
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        assertTrue("opened", TestApp.waitFor(() -> {
            if (rows.getChildCount() > 0) {
                rows.getChildAt(0).performClick();
            }
            return TestApp.top() instanceof RealTimeActivity;
        }, 30000));
        activity = (RealTimeActivity) TestApp.top();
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
        assertTrue(TestApp.waitFor(() -> "6120V".equals(text(R.id.other_voltage_a_value_tv))
                && "2.6".equals(text(R.id.vibr_x_axis_value_tv)), 20000));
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
