/*
 * Tests the vibration charts screen reached from the real-time screen's RMS carousel. open keeps
 * tapping the first carousel row inside one waitFor until VibrChartsActivity is in front, and
 * subType picks an entry from the title's popup. Chart checks compare every dataset with the lists
 * that InverterChartsActivityTest.stats returns for a device type, a parameter name and a third
 * argument, which the comments pair with the period ("0" for real time, "3" for day). Dial checks
 * read the final angle of a needle's rotation with DashBoardAnimUtilsTest.endAngle, and the @After
 * ends the session for every test.
 */
package com.obbefen.mv510.activity;

import static com.obbefen.mv510.activity.InverterChartsActivityTest.stats;
import static com.obbefen.mv510.activity.InverterChartsActivityTest.values;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.obbefen.mv510.R;
import com.obbefen.mv510.TestApp;
import com.obbefen.mv510.chart.DashBoardAnimUtilsTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * The motor vibration charts, opened from the real-time screen's vibration carousel, against the
 * stand-in gateway and its data file (two measuring-point groups of three axes).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class VibrChartsActivityTest {

    @After
    public void end() throws Exception {
        TestApp.end();
    }

    /** Taps the first group of the real-time screen's vibration carousel. */
    static VibrChartsActivity open() throws Exception {
        RealTimeActivity realTime = AlarmSteps.openRealTime();
        // The tap sits inside the polled condition, so it repeats on each poll until the chart
        // screen is in front; this also covers carousel rows that are not laid out yet.
        assertTrue(TestApp.waitFor(() -> {
            if (TestApp.top() instanceof VibrChartsActivity) {
                return true;
            }
            RecyclerView groups = realTime.findViewById(R.id.real_time_rms_view);
            if (groups != null && groups.getChildCount() > 0) {
                groups.getChildAt(0).performClick();
            }
            return false;
        }, 20000));
        return (VibrChartsActivity) TestApp.top();
    }

    private static String text(View page, int id) {
        // Unlike RealTimeActivityTest.text, this has no null check, so a missing id throws a
        // NullPointerException instead of returning false.
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Chooses a sub-type in the title's drop-down. */
    static void subType(VibrChartsActivity vibr, int buttonId) {
        // Tapping the title shows the popup, and the latest popup is the one just opened, so the
        // button is looked up in it.
        vibr.findViewById(R.id.title_title).performClick();
        shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(buttonId).performClick();
    }

    /** Whether the chart holds exactly these series. */
    @SafeVarargs
    private static boolean shows(VibrChartsActivity vibr, List<Float>... series) {
        View chart = vibr.findViewById(R.id.common_charts_layout).findViewById(R.id.chart_id);
        // Before the chart is inflated or filled, chart or data is null and the method returns
        // false, so waitFor keeps polling.
        LineData data = chart == null ? null : ((LineChart) chart).getData();
        // The count must match exactly and the datasets must come in argument order, so after
        // hiding X the Y series has to sit at index 0.
        if (data == null || data.getDataSetCount() != series.length) {
            return false;
        }
        for (int i = 0; i < series.length; i++) {
            if (!values(data.getDataSetByIndex(i)).equals(series[i])) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void showsEachGroupsValuesForThePeriodAndAxes() throws Exception {
        VibrChartsActivity vibr = open();
        View page = vibr.getWindow().getDecorView();
        TabLayout tabs = vibr.findViewById(R.id.vibr_charts_tab);
        // There is one tab per measuring-point group in the data, and the first tab starts out
        // selected.
        assertEquals(2, tabs.getTabCount());
        assertEquals(0, tabs.getSelectedTabPosition());

        // speed RMS, real time, the three axes of group 1
        List<Float> x = stats(1, "Velocity 1-X", "0"), y = stats(1, "Velocity 1-Y", "0"), z = stats(1, "Velocity 1-Z", "0");
        // The dial text and the chart come from the same real-time data, so both are polled
        // together.
        assertTrue(TestApp.waitFor(() -> shows(vibr, x, y, z) && text(page, R.id.vibr_y_axis_value_tv).equals("2.52"), 10000));

        // day, then without the X axis
        vibr.findViewById(R.id.common_charts_right_rbtn).performClick();
        List<Float> dayX = stats(1, "Velocity 1-X", "3"), dayY = stats(1, "Velocity 1-Y", "3"), dayZ = stats(1, "Velocity 1-Z", "3");
        assertTrue(TestApp.waitFor(() -> shows(vibr, dayX, dayY, dayZ), 10000));
        // The result is asserted right after the click without waitFor, so the X series must
        // disappear at once, with no new read needed.
        vibr.findViewById(R.id.common_charts_x_axis_cb).performClick();
        assertTrue(shows(vibr, dayY, dayZ));

        // the second group's tab: real time again, all its axes
        tabs.getTabAt(1).select();
        List<Float> x2 = stats(1, "Velocity 2-X", "0"), y2 = stats(1, "Velocity 2-Y", "0"), z2 = stats(1, "Velocity 2-Z", "0");
        assertTrue(TestApp.waitFor(() -> shows(vibr, x2, y2, z2) && text(page, R.id.vibr_x_axis_value_tv).equals("2.31"), 10000));
    }

    @Test
    public void showsKurtosisOnItsDials() throws Exception {
        VibrChartsActivity vibr = open();
        // The kurtosis sub-type swaps the speed dials for the kurtosis layout, which must be
        // visible.
        subType(vibr, R.id.vibr_subtype_kurtosis_btn);
        View page = vibr.getWindow().getDecorView();
        assertEquals(View.VISIBLE, vibr.findViewById(R.id.common_charts_kurtosis_layout).getVisibility());
        assertTrue(TestApp.waitFor(() -> text(page, R.id.kurtosis_x_axis_value_tv).equals("3.1")
                && text(page, R.id.kurtosis_z_axis_value_tv).equals("4.34"), 10000));
        List<Float> x = stats(1, "Kurtosis 1-X", "1"), y = stats(1, "Kurtosis 1-Y", "1"), z = stats(1, "Kurtosis 1-Z", "1");
        assertTrue(TestApp.waitFor(() -> shows(vibr, x, y, z), 10000));
        // the needles turn to 180° x kurtosis / 7
        assertEquals(180 * 3.1 / 7, needle(page, R.id.kurtosis_x_axis_line_iv), 0.01);
        assertEquals(180 * 4.34 / 7, needle(page, R.id.kurtosis_z_axis_line_iv), 0.01);
    }

    @Test
    public void withoutTheDeviceShowsNoDataAndStaysOpen() throws Exception {
        TestApp.begin();
        // The intent carries no device info, so the screen has nothing to read and must fall back
        // to "No data" without finishing.
        VibrChartsActivity vibr = TestApp.start(new Intent(RuntimeEnvironment.getApplication(), VibrChartsActivity.class));
        // A condition that is never true just waits the full 500 ms, and its false result is
        // ignored.
        TestApp.waitFor(() -> false, 500);
        assertTrue(TestApp.texts(vibr.getWindow().getDecorView()).contains("No data"));
        assertFalse(vibr.isFinishing());
    }

    private static double needle(View page, int id) {
        // Takes the needle's current animation, so the dial must have started one; a null
        // animation would throw inside endAngle.
        return DashBoardAnimUtilsTest.endAngle(page.findViewById(id).getAnimation());
    }

}
