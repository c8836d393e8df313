/*
 * Tests the day statistics chart pages opened from the real-time sections. Expected values come
 * from stats, which reads the gateway data file directly. They are compared with values, which
 * reads the chart series in entry order. open finds a section in the real-time list, taps it or
 * one of its rows, and returns the chart page. chart waits until a container holds a chart with
 * the expected number of series. back closes the page so the next section can be opened from the
 * same real-time screen. fling sends a timed horizontal swipe to switch between paired pages.
 */
package com.obbefen.mv510.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obbefen.mv510.R;
import com.obbefen.mv510.TestApp;
import com.obbefen.mv510.activity.view.RealTimeChildCabinet;
import com.obbefen.mv510.activity.view.RealTimeChildFreq;
import com.obbefen.mv510.activity.view.RealTimeChildInput;
import com.obbefen.mv510.activity.view.RealTimeChildMotor;
import com.obbefen.mv510.activity.view.RealTimeChildOutput;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The day statistics pages opened from the real-time sections, against the stand-in gateway and
 * its data file.
 */
@RunWith(RobolectricTestRunner.class)
public class InverterChartsActivityTest {

    @After
    public void end() throws Exception {
        // Only teardown is declared here; each test starts with AlarmSteps.openRealTime.
        TestApp.end();
    }

    /** The data file's values of a parameter of a device type for a period type. */
    static List<Float> stats(int deviceType, String name, String period) throws Exception {
        // The file is parsed again on every call, from a path relative to the working directory.
        JsonObject data = new JsonParser().parse(new FileReader("stubs/longtooth-server/gateway.json")).getAsJsonObject();
        List<Float> values = new ArrayList<>();
        for (JsonElement device : data.getAsJsonArray("devices")) {
            for (JsonElement p : device.getAsJsonObject().getAsJsonArray("params")) {
                JsonObject param = p.getAsJsonObject();
                // Every device and every parameter is scanned, and matching values are appended in
                // file order. If two devices of the same type had the same parameter, both lists
                // would be joined. If nothing matches, the list is empty. For example, stats(3,
                // "output_power", "1") returns the "1" array of output_power under type 3.
                if (device.getAsJsonObject().get("type").getAsInt() == deviceType && param.get("name").getAsString().equals(name)) {
                    for (JsonElement v : param.getAsJsonObject("statistics").getAsJsonArray(period)) {
                        values.add(v.getAsFloat());
                    }
                }
            }
        }
        return values;
    }

    /** The values a chart series holds. */
    static List<Float> values(ILineDataSet series) {
        List<Float> values = new ArrayList<>();
        // Reads only Y values, in index order, so equality with stats also checks the count and
        // the order of the points.
        for (int i = 0; i < series.getEntryCount(); i++) {
            values.add(series.getEntryForIndex(i).getY());
        }
        return values;
    }

    /** Waits until the chart in the container holds the given number of series and returns its data. */
    static LineData chart(View activity, int containerId, int series) throws Exception {
        ViewGroup container = activity.findViewById(containerId);
        assertTrue("chart of " + series + " series", TestApp.waitFor(() -> {
            View chart = container.findViewById(R.id.chart_id);
            // findViewById also searches nested views, so the parent check requires the chart to
            // be a direct child of the container. The data set count must equal series exactly. A
            // call for 2 series therefore keeps waiting while 3 are shown.
            return chart instanceof LineChart && chart.getParent() == container && ((LineChart) chart).getData() != null
                    && ((LineChart) chart).getData().getDataSetCount() == series;
        }, 15000));
        return ((LineChart) container.findViewById(R.id.chart_id)).getData();
    }

    /** The real-time section of the given class, as the real-time list builds it. */
    private static View section(RealTimeActivity activity, Class<?> type) {
        ExpandableListView list = activity.findViewById(R.id.real_time_list_view);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int group = 0; group < adapter.getGroupCount(); group++) {
            // Child 0 of each group is built by the adapter with no view to reuse. The first view
            // that is an instance of the requested class is returned. If no group matches, the
            // test fails with that class's simple name.
            View view = adapter.getChildView(group, 0, true, null, list);
            if (type.isInstance(view)) {
                return view;
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    /** Taps a row of the section (0: the section itself) and returns the chart page it opens. */
    private static InverterChartsActivity open(RealTimeActivity realTime, Class<?> section, int rowId) throws Exception {
        // The adapter is only set once the real-time data has loaded, so the section lookup must
        // wait for it.
        assertTrue(TestApp.waitFor(() -> ((ExpandableListView) realTime.findViewById(R.id.real_time_list_view))
                .getExpandableListAdapter() != null, 10000));
        // A rowId of 0 clicks the section view itself, and any other value clicks that row inside
        // it.
        View view = section(realTime, section);
        (rowId == 0 ? view : view.findViewById(rowId)).performClick();
        assertTrue(TestApp.waitFor(() -> TestApp.top() instanceof InverterChartsActivity, 5000));
        return (InverterChartsActivity) TestApp.top();
    }

    private static View page(InverterChartsActivity charts) {
        // The decor view lets chart search the whole window of the page.
        return charts.getWindow().getDecorView();
    }

    private static void back(InverterChartsActivity charts) throws Exception {
        // Finishing returns to the same real-time screen, which is reused to open the next
        // section.
        charts.finish();
        assertTrue(TestApp.waitFor(() -> TestApp.top() instanceof RealTimeActivity, 5000));
    }

    @Test
    public void eachSectionOpensItsDayStatistics() throws Exception {
        RealTimeActivity realTime = AlarmSteps.openRealTime();

        InverterChartsActivity charts = open(realTime, RealTimeChildInput.class, R.id.other_param_a_layout);
        // The input page has three series per chart, and index 0 of the voltage chart and index 2
        // matched against phases a and c. All of them use device type 3 and period "1".
        LineData top = chart(page(charts), R.id.voltage_charts_layout, 3);
        LineData bottom = chart(page(charts), R.id.current_charts_layout, 3);
        assertEquals(stats(3, "input_voltage_a", "1"), values(top.getDataSetByIndex(0)));
        assertEquals(stats(3, "input_voltage_c", "1"), values(top.getDataSetByIndex(2)));
        assertEquals(stats(3, "input_current_b", "1"), values(bottom.getDataSetByIndex(1)));
        // the value list under the charts: one row per parameter of the page
        RecyclerView params = charts.findViewById(R.id.common_charts_params_list_view);
        // Six parameter rows are expected, and the first value must read "6000V". The check polls
        // for 10 seconds, since the texts fill in after the rows appear.
        assertTrue(TestApp.waitFor(() -> params.getAdapter().getItemCount() == 6 && params.getChildCount() > 0
                && ((TextView) params.getChildAt(0).findViewById(R.id.layout_inverter_param_value_tv)).getText().toString().equals("6000V"), 10000));
        back(charts);

        charts = open(realTime, RealTimeChildOutput.class, R.id.other_param_power_layout);
        assertEquals(stats(3, "output_power", "1"), values(chart(page(charts), R.id.voltage_charts_layout, 1).getDataSetByIndex(0)));
        assertEquals(stats(3, "output_power_factor", "1"), values(chart(page(charts), R.id.current_charts_layout, 1).getDataSetByIndex(0)));
        back(charts);

        // A rowId of 0 taps the motor section itself. Its temperature chart holds 8 series, and
        // the last one, index 7, is bearing 2.
        charts = open(realTime, RealTimeChildMotor.class, 0);
        assertEquals(stats(3, "motor_bearing_2_temperature", "1"),
                values(chart(page(charts), R.id.temperature_charts_layout, 8).getDataSetByIndex(7)));
        back(charts);

        charts = open(realTime, RealTimeChildFreq.class, 0);
        assertEquals(stats(3, "output_frequency", "1"), values(chart(page(charts), R.id.frequency_charts_layout, 2).getDataSetByIndex(1)));
        back(charts);

        // The cabinet page shows three charts with one series each, filled from wind speed, cell
        // temperature and cell humidity.
        charts = open(realTime, RealTimeChildCabinet.class, R.id.other_humidity_layout);
        assertEquals(stats(3, "wind_speed", "1"), values(chart(page(charts), R.id.temperature_charts_layout, 1).getDataSetByIndex(0)));
        assertEquals(stats(3, "cell_cabinet_temperature", "1"),
                values(chart(page(charts), R.id.cell_temperature_charts_layout, 1).getDataSetByIndex(0)));
        assertEquals(stats(3, "cell_cabinet_humidity", "1"),
                values(chart(page(charts), R.id.cell_humidity_charts_layout, 1).getDataSetByIndex(0)));
        back(charts);
    }

    @Test
    public void aSeriesBoxShowsAndHidesItsSeries() throws Exception {
        InverterChartsActivity charts = open(AlarmSteps.openRealTime(), RealTimeChildCabinet.class, R.id.other_temperature_a_layout);
        chart(page(charts), R.id.temperature_charts_layout, 3);

        // Unticking B leaves two series, A at index 0 and C at index 1. Ticking it again brings
        // back three series, with B last at index 2 rather than in its original place.
        charts.findViewById(R.id.charts_transformer_temp_b_cb).performClick();
        LineData top = chart(page(charts), R.id.temperature_charts_layout, 2);
        assertEquals(stats(3, "transformer_temperature_a", "1"), values(top.getDataSetByIndex(0)));
        assertEquals(stats(3, "transformer_temperature_c", "1"), values(top.getDataSetByIndex(1)));

        charts.findViewById(R.id.charts_transformer_temp_b_cb).performClick();
        top = chart(page(charts), R.id.temperature_charts_layout, 3);
        assertEquals(stats(3, "transformer_temperature_b", "1"), values(top.getDataSetByIndex(2)));
    }

    @Test
    public void aFlingSwitchesToThePairedPage() throws Exception {
        InverterChartsActivity charts = open(AlarmSteps.openRealTime(), RealTimeChildInput.class, R.id.other_param_b_layout);
        chart(page(charts), R.id.voltage_charts_layout, 3);

        // right to left over the title row (the chart takes its own touches): the next page, input
        // power and power factor
        fling(charts.findViewById(R.id.inverter_charts_layout), true);
        assertEquals(charts.getString(R.string.common_charts_input_power_label),
                ((TextView) charts.findViewById(R.id.voltage_charts_top_title)).getText().toString());
        assertEquals(stats(3, "input_power", "1"), values(chart(page(charts), R.id.voltage_charts_layout, 1).getDataSetByIndex(0)));
        assertEquals(stats(3, "input_power_factor", "1"), values(chart(page(charts), R.id.current_charts_layout, 1).getDataSetByIndex(0)));

        // left to right: back to the phase page
        fling(charts.findViewById(R.id.inverter_charts_layout), false);
        // The left-to-right fling brings back the three-phase page, with current phase a at index
        // 0.
        assertEquals(stats(3, "input_current_a", "1"), values(chart(page(charts), R.id.current_charts_layout, 3).getDataSetByIndex(0)));
    }

    /** A quick horizontal swipe across the top of the view, right to left or left to right. */
    static void fling(View view, boolean toLeft) {
        // the swipe's 50 ms lie after any earlier swipe
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The times are shifted 50 ms into the past, so the up event's time equals the current
        // clock.
        long t = SystemClock.uptimeMillis() - 50;
        // With a width of 1000, a leftward fling starts at x=900 and ends at x=100. The y
        // coordinate stays at 2, near the top of the view.
        float from = view.getWidth() * (toLeft ? .9f : .1f), to = view.getWidth() * (toLeft ? .1f : .9f);
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 2, 0));
        for (int i = 1; i <= 4; i++) {
            // The move events fall at 1/5 to 4/5 of the distance, 10 ms apart. For the example
            // above, they are at x=740, 580, 420 and 260, about 800 px in 50 ms in total.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, from + (to - from) * i / 5, 2, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, to, 2, 0));
    }
}
