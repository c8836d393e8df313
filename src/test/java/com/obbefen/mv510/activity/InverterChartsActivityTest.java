package com.obbefen.mv510.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.obbefen.mv510.R;
import com.obbefen.mv510.TestApp;
import com.obbefen.mv510.activity.view.RealTimeChildCabinet;
import com.obbefen.mv510.activity.view.RealTimeChildFreq;
import com.obbefen.mv510.activity.view.RealTimeChildInput;
import com.obbefen.mv510.activity.view.RealTimeChildMotor;
import com.obbefen.mv510.activity.view.RealTimeChildOutput;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The day statistics pages opened from the real-time sections, against the stand-in gateway's
 * data file (stubs/longtooth-server/gateway.json: 24 hourly values per inverter parameter).
 */
@RunWith(RobolectricTestRunner.class)
public class InverterChartsActivityTest {

    /** Logs the data file's gateway account in, taps its row and returns the real-time screen. */
    static RealTimeActivity realTime() throws Exception {
        TestApp.begin();
        LoginActivityTest.fill(LoginActivityTest.openLogin(), TestApp.USER, TestApp.PASSWORD, TestApp.GATEWAY_ID, "Plant");
        assertTrue("real-time screen", TestApp.waitFor(() -> {
            RecyclerView rows = TestApp.top().findViewById(R.id.recycler_view);
            if (rows != null && rows.getChildCount() > 0) {
                rows.getChildAt(0).performClick();
            }
            return TestApp.top() instanceof RealTimeActivity;
        }, 30000));
        return (RealTimeActivity) TestApp.top();
    }

    /** The real-time section of the given class, as its list builds it. */
    static View section(RealTimeActivity activity, Class<?> type) throws Exception {
        ExpandableListView list = activity.findViewById(R.id.real_time_list_view);
        assertTrue(TestApp.waitFor(() -> list.getExpandableListAdapter() != null, 5000));
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int group = 0; group < adapter.getGroupCount(); group++) {
            View view = adapter.getChildView(group, 0, true, null, list);
            if (type.isInstance(view)) {
                return view;
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    /** Taps the view (or the section itself) and waits for the chart page it opens. */
    private static InverterChartsActivity open(View section, int rowId) throws Exception {
        (rowId == 0 ? section : section.findViewById(rowId)).performClick();
        assertTrue(TestApp.waitFor(() -> TestApp.top() instanceof InverterChartsActivity, 5000));
        return (InverterChartsActivity) TestApp.top();
    }

    private static LineData chart(InverterChartsActivity activity, int containerId, int series) throws Exception {
        ViewGroup container = activity.findViewById(containerId);
        assertTrue("chart of " + series + " series", TestApp.waitFor(() -> {
            View chart = container.findViewById(R.id.chart_id);
            return chart instanceof LineChart && ((LineChart) chart).getData() != null
                    && ((LineChart) chart).getData().getDataSetCount() == series;
        }, 10000));
        return ((LineChart) container.findViewById(R.id.chart_id)).getData();
    }

    private static void back(InverterChartsActivity activity) throws Exception {
        activity.finish();
        assertTrue(TestApp.waitFor(() -> TestApp.top() instanceof RealTimeActivity, 5000));
    }

    @Test
    public void eachSectionOpensItsDayStatistics() throws Exception {
        RealTimeActivity realTime = realTime();

        // input phases: three voltages on top, three currents below, 24 hourly values each
        InverterChartsActivity charts = open(section(realTime, RealTimeChildInput.class), R.id.other_param_a_layout);
        LineData voltages = chart(charts, R.id.voltage_charts_layout, 3);
        assertEquals(24, voltages.getDataSetByIndex(0).getEntryCount());
        assertEquals(6034f, voltages.getDataSetByIndex(0).getEntryForIndex(0).getY(), 0f);
        assertEquals(5973f, voltages.getDataSetByIndex(2 - 1).getEntryForIndex(23).getY(), 0f);
        assertEquals(55.2f, chart(charts, R.id.current_charts_layout, 3).getDataSetByIndex(0).getEntryForIndex(23).getY(), 0f);
        RecyclerView params = charts.findViewById(R.id.common_charts_params_list_view);
        assertTrue(TestApp.waitFor(() -> params.getAdapter().getItemCount() == 6, 5000));
        back(charts);

        charts = open(section(realTime, RealTimeChildOutput.class), R.id.other_param_power_layout);
        assertEquals(1, chart(charts, R.id.voltage_charts_layout, 1).getDataSetByIndex(0).getEntryCount() / 24);
        assertEquals(1, chart(charts, R.id.current_charts_layout, 1).getDataSetCount());
        back(charts);

        charts = open(section(realTime, RealTimeChildMotor.class), 0);
        assertEquals(8, chart(charts, R.id.temperature_charts_layout, 8).getDataSetCount());
        back(charts);

        charts = open(section(realTime, RealTimeChildFreq.class), 0);
        assertEquals(2, chart(charts, R.id.frequency_charts_layout, 2).getDataSetCount());
        back(charts);

        charts = open(section(realTime, RealTimeChildCabinet.class), R.id.other_humidity_layout);
        chart(charts, R.id.temperature_charts_layout, 1);
        chart(charts, R.id.cell_temperature_charts_layout, 1);
        assertEquals(45f, chart(charts, R.id.cell_humidity_charts_layout, 1).getDataSetByIndex(0).getYMax(), 10f);
        back(charts);
    }
}
