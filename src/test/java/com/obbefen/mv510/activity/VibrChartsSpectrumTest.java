/*
 * Switches the vibration screen to its FFT sub-types and checks the one spectrum series that each
 * shows. spectrum builds the expected series as zeros of the chart's own length and places each
 * given value at index round(hz / 2.5), so any nonzero point elsewhere fails. It reuses
 * VibrChartsActivityTest's open and subType to reach the screen.
 */
package com.obbefen.mv510.activity;

import static com.obbefen.mv510.activity.InverterChartsActivityTest.values;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.view.View;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.obbefen.mv510.R;
import com.obbefen.mv510.TestApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The vibration screen's spectrum sub-types.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class VibrChartsSpectrumTest {

    @After
    public void end() throws Exception {
        TestApp.end();
    }

    /**
     * Each frequency maps to index hz / 2.5: 25 Hz goes to 10 and 987.5 Hz goes to 395.
     */
    private static final float[] SPEED_HZ = { 25, 50, 100, 150, 300 }, ACCELE_HZ = { 25, 150, 450, 900, 987.5f };

    @Test
    public void fftSubTypesShowTheSpectrum() throws Exception {
        VibrChartsActivity vibr = VibrChartsActivityTest.open();
        VibrChartsActivityTest.subType(vibr, R.id.vibr_subtype_speed_fft_btn);
        // only group 1 has spectra; the Z axis is asked first
        assertEquals(1, ((TabLayout) vibr.findViewById(R.id.vibr_charts_tab)).getTabCount());
        assertTrue(TestApp.waitFor(() -> spectrum(vibr, SPEED_HZ, 1.4f, .6f, .45f, .12f, .08f), 15000));

        vibr.findViewById(R.id.common_charts_x_axis_cb).performClick();
        // After unticking X, the values expected at 25 and 100 Hz change (1.4 to 1.2, .45 to .35)
        // and the other three stay the same.
        assertTrue(TestApp.waitFor(() -> spectrum(vibr, SPEED_HZ, 1.2f, .6f, .35f, .12f, .08f), 15000));

        VibrChartsActivityTest.subType(vibr, R.id.vibr_subtype_accele_fft_btn);
        assertTrue(TestApp.waitFor(() -> spectrum(vibr, ACCELE_HZ, .4f, 1.2f, 1.6f, .5f, .2f), 15000));
    }

    /**
     * Whether the chart shows one spectrum with these values at 25, 50, 100, 150 and 300 Hz (the
     * data file's speed spectra; acceleration ones at 25, 150, 450, 900 and 987.5 Hz) and nothing
     * else, the points being 2.5 Hz apart.
     */
    private static boolean spectrum(VibrChartsActivity vibr, float[] hz, float... values) {
        View chart = vibr.findViewById(R.id.common_charts_layout).findViewById(R.id.chart_id);
        LineData data = chart == null ? null : ((LineChart) chart).getData();
        if (data == null || data.getDataSetCount() != 1) {
            return false;
        }
        // The length is taken from the chart itself, and the nCopies list is copied into an
        // ArrayList because nCopies is immutable and set would throw.
        List<Float> expected = new ArrayList<>(Collections.nCopies(data.getDataSetByIndex(0).getEntryCount(), 0f));
        for (int i = 0; i < hz.length; i++) {
            // An index beyond the chart's length throws; 987.5 Hz needs at least 396 points.
            expected.set(Math.round(hz[i] / 2.5f), values[i]);
        }
        return values(data.getDataSetByIndex(0)).equals(expected);
    }
}
